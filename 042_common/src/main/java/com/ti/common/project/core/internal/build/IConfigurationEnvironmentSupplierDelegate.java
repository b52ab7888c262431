/*
 * Contributes environment variables for a configuration; the environment supplier merges each
 * delegate's map over the subclass's variables.
 */
package com.ti.common.project.core.internal.build;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

public interface IConfigurationEnvironmentSupplierDelegate {
	public Map<String, IBuildEnvironmentVariable> getVariables(IConfiguration configuration);
}
