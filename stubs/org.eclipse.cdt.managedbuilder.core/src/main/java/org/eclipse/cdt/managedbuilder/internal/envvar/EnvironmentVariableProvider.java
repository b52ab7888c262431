// Part of the stand-in for Eclipse CDT managed build: a configuration's build environment, from the tool-chain's environment supplier over the process environment (org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider).
package org.eclipse.cdt.managedbuilder.internal.envvar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.envvar.EnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

public class EnvironmentVariableProvider implements IEnvironmentVariableProvider {
	private static final EnvironmentVariableProvider instance = new EnvironmentVariableProvider();

	public static EnvironmentVariableProvider getDefault() {
		return instance;
	}

	private static class BuildEnvVar extends EnvironmentVariable implements IBuildEnvironmentVariable {
		BuildEnvVar(String name, String value) {
			super(name, value);
		}
	}

	@Override
	public IBuildEnvironmentVariable getVariable(String variableName, Object level, boolean includeParentLevels,
			boolean resolveMacros) {
		for (IBuildEnvironmentVariable v : getVariables(level, includeParentLevels, resolveMacros)) {
			if (v.getName().equals(variableName)) {
				return v;
			}
		}
		return null;
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(Object level, boolean includeParentLevels, boolean resolveMacros) {
		// Only the process environment and the tool-chain's supplier are merged in this stub;
		// CDT's provider also applies user-defined and workspace environment settings and the
		// project's supplier, and handles levels other than a configuration.
		Map<String, IBuildEnvironmentVariable> vars = new LinkedHashMap<String, IBuildEnvironmentVariable>();
		IConfiguration cfg = level instanceof IConfiguration ? (IConfiguration) level : null;
		if (cfg == null || includeParentLevels) {
			for (Map.Entry<String, String> e : System.getenv().entrySet()) {
				vars.put(e.getKey(), new BuildEnvVar(e.getKey(), e.getValue()));
			}
		}
		IToolChain tc = cfg != null ? cfg.getToolChain() : null;
		IConfigurationEnvironmentVariableSupplier supplier = tc != null ? tc.getEnvironmentVariableSupplier() : null;
		if (supplier != null) {
			IBuildEnvironmentVariable[] supplied = supplier.getVariables(cfg, this);
			if (supplied != null) {
				for (IBuildEnvironmentVariable v : supplied) {
					apply(vars, v);
				}
			}
		}
		List<IBuildEnvironmentVariable> list = new ArrayList<IBuildEnvironmentVariable>();
		for (IBuildEnvironmentVariable v : vars.values()) {
			String value = v.getValue();
			if (resolveMacros && cfg != null && value != null && value.contains("${")) { //$NON-NLS-1$
				try {
					value = BuildMacroProvider.getDefault().resolveValue(value, null, File.pathSeparator,
							IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg);
					v = new BuildEnvVar(v.getName(), value);
				} catch (BuildMacroException e) {
					// the value is kept with its macros
				}
			}
			list.add(v);
		}
		return list.toArray(new IBuildEnvironmentVariable[list.size()]);
	}

	private static void apply(Map<String, IBuildEnvironmentVariable> vars, IBuildEnvironmentVariable v) {
		IBuildEnvironmentVariable old = vars.get(v.getName());
		String delimiter = v.getDelimiter() != null ? v.getDelimiter() : File.pathSeparator;
		switch (v.getOperation()) {
		case IEnvironmentVariable.ENVVAR_REMOVE:
			vars.remove(v.getName());
			break;
		case IEnvironmentVariable.ENVVAR_PREPEND:
			vars.put(v.getName(), new BuildEnvVar(v.getName(),
					old != null && old.getValue() != null ? v.getValue() + delimiter + old.getValue() : v.getValue()));
			break;
		case IEnvironmentVariable.ENVVAR_APPEND:
			vars.put(v.getName(), new BuildEnvVar(v.getName(),
					old != null && old.getValue() != null ? old.getValue() + delimiter + v.getValue() : v.getValue()));
			break;
		default:
			vars.put(v.getName(), v);
		}
	}
}
