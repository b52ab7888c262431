/*
 * Contributes a name-to-macro map for a configuration; the build macro supplier merges the maps of
 * all delegates.
 */
package com.ti.common.project.core.internal.build;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public interface IConfigurationBuildMacroSupplierDelegate {
	public Map<String, IBuildMacro> getMacros(IConfiguration configuration);
}
