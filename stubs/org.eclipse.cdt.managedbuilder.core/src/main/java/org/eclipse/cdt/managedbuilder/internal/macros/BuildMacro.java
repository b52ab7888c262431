// Part of the stand-in for Eclipse CDT managed build's macros: a macro with a text value (org.eclipse.cdt.managedbuilder.macros.IBuildMacro).
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class BuildMacro extends CdtVariable implements IBuildMacro {
	public BuildMacro(String name, int type, String value) {
		super(name, type, value);
	}

	@Override
	public int getMacroValueType() {
		return getValueType();
	}

	@Override
	public String getStringValue() {
		return fStringValue;
	}

	@Override
	public String[] getStringListValue() {
		return fStringListValue != null ? fStringListValue : new String[] { fStringValue };
	}
}
