// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator: makes an option's command-line text.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public interface IOptionCommandGenerator {
	String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
