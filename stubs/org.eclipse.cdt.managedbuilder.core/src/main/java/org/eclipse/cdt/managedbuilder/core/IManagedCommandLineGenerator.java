// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator: builds a tool's command line.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedCommandLineGenerator {
	IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern);
}
