// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.buildmodel.IConfigurationBuildState: what was built of a configuration last time (handed through to a build description).
package org.eclipse.cdt.managedbuilder.internal.buildmodel;

public interface IConfigurationBuildState {
}
