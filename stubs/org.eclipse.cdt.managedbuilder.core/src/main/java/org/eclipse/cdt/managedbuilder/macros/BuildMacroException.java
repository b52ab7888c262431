// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.macros.BuildMacroException: a failure while resolving build macros.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.core.runtime.IStatus;

public class BuildMacroException extends CdtVariableException {
	private static final long serialVersionUID = 1L;

	public BuildMacroException(IStatus status) {
		super(status);
	}

	public BuildMacroException(CdtVariableException e) {
		super(e.getStatus());
	}
}
