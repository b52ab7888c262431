// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo: a generated command line and its parts.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedCommandLineInfo {
	String getCommandLine();

	String getCommandLinePattern();

	String getCommandName();

	String getFlags();

	String getOutputFlag();

	String getOutputPrefix();

	String getOutput();

	String getInputs();
}
