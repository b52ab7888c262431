package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.envvar.EnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.core.runtime.IPath;

/**
 * Supplies build environment variables from a subclass and from plugin delegates. Unlike the macro
 * supplier, it is consulted even when the project does not exist.
 */
public class CTIConfigurationEnvironmentSupplier implements IConfigurationEnvironmentVariableSupplier {
	public static class CTIEnvVar extends EnvironmentVariable implements IBuildEnvironmentVariable {
		/**
		 * Path values are stored in operating system form through toOSString, unlike the build
		 * macros.
		 */
		public CTIEnvVar(String name, IPath path) {
			super(name, path.toOSString());
		}
		
		public CTIEnvVar(String name, String value) {
			super(name, value);
		}
		
		public CTIEnvVar(String name, String value, int op, String delimiter) {
			super(name, value, op, delimiter);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Invoked even when the project associated with the configuration does NOT exist.
	 */
	@Override
	public final IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
		// Never returns null. Order follows a HashMap and so is unspecified.
		Collection<IBuildEnvironmentVariable> vars = internalGetAllVariables(configuration).values();
		return vars.toArray(new IBuildEnvironmentVariable[vars.size()]);
	}

	/**
	 * {@inheritDoc} 
	 * <p>
	 * Invoked even when the project associated with the configuration does NOT exist.
	 */
	@Override
	public final IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, IEnvironmentVariableProvider provider) {
		return internalGetAllVariables(configuration).get(variableName);
	}
	
	private Map<String, IBuildEnvironmentVariable> internalGetAllVariables(IConfiguration configuration) {
		Map<String, IBuildEnvironmentVariable> allMacros = new HashMap<String, IBuildEnvironmentVariable>();
		
		// Subclass variables go in first, so delegates applied afterwards replace any of the same
		// name. Null maps are skipped.
		Map<String, IBuildEnvironmentVariable> subclassMacros = getAllVariables(configuration);
		if(subclassMacros != null) {
			allMacros.putAll(subclassMacros);
		}
		
		for(IConfigurationEnvironmentSupplierDelegate d : CommonProjectCorePlugin.getDefault().getConfigurationEnvironmentSupplierDelegates(configuration)) {
			Map<String, IBuildEnvironmentVariable> m = d.getVariables(configuration);
			if(m != null) {
				allMacros.putAll(m);
			}
		}
		
		return allMacros;
	}
	
	
	/**
	 * Subclasses should override this to supply any environment variables.
	 * <p>
	 * Note: Although a specific configuration is provided, it is not valid to assume that all its
	 * information is available nor should this method do anything which is intended to affect it. 
	 * This method may be called for a configuration that doesn't even have a project
	 * associated with it or there may be more information available to CDT than is available to you.
	 * So, really, this method should only make decisions based on simple information,
	 * like what is the build's artifact name and resource type.
	 */
	protected Map<String, IBuildEnvironmentVariable> getAllVariables(IConfiguration configuration) {
		return new HashMap<String, IBuildEnvironmentVariable>();
	}
	
	public static void registerVar(Map<String, IBuildEnvironmentVariable> registry, String varName, IPath varValue) {
		registry.put(varName, new CTIEnvVar(varName, varValue));
	}
	
	public static void registerVar(Map<String, IBuildEnvironmentVariable> registry, String varName, String varValue) {
		registry.put(varName, new CTIEnvVar(varName, varValue));
	}
	
	public static void registerVar(Map<String, IBuildEnvironmentVariable> registry, String varName, String varValue, int op, String delimiter) {
		registry.put(varName, new CTIEnvVar(varName, varValue, op, delimiter));
	}
}
