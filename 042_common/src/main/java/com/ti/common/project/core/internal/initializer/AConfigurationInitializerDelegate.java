/*
 * Hooks that the initializer runs after its own step in each phase, with the same source, target
 * and argument map; every method here is a no-op default.
 */
package com.ti.common.project.core.internal.initializer;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public abstract class AConfigurationInitializerDelegate {
	
	public void collectInitializerArguments(IConfiguration s_configuration, Map<String, Object> out_args) {
	}
	
	/**
	 * Returning false stops the remaining delegates' preInitialize calls and makes
	 * initializeFromExisting skip its configuration, build-option and post phases.
	 */
	public boolean preInitialize(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, Object> args, AConfigurationInitializer initializer) {
		return true;
	}

	public void postInitialize(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, ?> args, AConfigurationInitializer initializer) {
	}

	public void initializeConfiguration(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, ?> args, AConfigurationInitializer initializer) {
	}
	
	public void copyBuildOptions(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, ?> args, AConfigurationInitializer initializer) {
	}
	
	public void initializeBuildOptions(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, ?> args, AConfigurationInitializer initializer) {
	}
}
