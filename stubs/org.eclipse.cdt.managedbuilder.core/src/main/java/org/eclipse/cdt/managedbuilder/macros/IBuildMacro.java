// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.macros.IBuildMacro: a build variable (macro) with a typed value.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

public interface IBuildMacro extends ICdtVariable {
	int getMacroValueType();

	@Override
	String getStringValue() throws BuildMacroException;

	@Override
	String[] getStringListValue() throws BuildMacroException;
}
