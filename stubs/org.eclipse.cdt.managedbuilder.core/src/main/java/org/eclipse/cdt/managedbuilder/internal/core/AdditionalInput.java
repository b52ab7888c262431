// Part of the stand-in for Eclipse CDT managed build's model: extra inputs or dependencies of an input type (org.eclipse.cdt.managedbuilder.core.IAdditionalInput).
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IInputType;

public class AdditionalInput implements IAdditionalInput {
	private final IInputType parent;
	private String paths;
	private int kind = KIND_ADDITIONAL_INPUT_DEPENDENCY;

	public AdditionalInput(IInputType parent, String paths) {
		this.parent = parent;
		this.paths = paths;
	}

	@Override
	public IInputType getParent() {
		return parent;
	}

	@Override
	public String[] getPaths() {
		if (paths == null || paths.length() == 0) {
			return new String[0];
		}
		return paths.split(";"); //$NON-NLS-1$
	}

	@Override
	public void setPaths(String paths) {
		this.paths = paths;
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public void setKind(int kind) {
		this.kind = kind;
	}
}
