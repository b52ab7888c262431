// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier: a tool-chain's supplier of configuration macros.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IConfigurationBuildMacroSupplier {
	IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider);

	IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
