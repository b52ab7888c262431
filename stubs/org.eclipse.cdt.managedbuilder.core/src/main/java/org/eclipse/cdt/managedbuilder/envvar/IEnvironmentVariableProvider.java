// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider: the build environment of a configuration.
package org.eclipse.cdt.managedbuilder.envvar;

public interface IEnvironmentVariableProvider {
	/** The variable at the level (a configuration, or null for the process environment). */
	IBuildEnvironmentVariable getVariable(String variableName, Object level, boolean includeParentLevels,
			boolean resolveMacros);

	IBuildEnvironmentVariable[] getVariables(Object level, boolean includeParentLevels, boolean resolveMacros);
}
