// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands: the commands and options that make a source's dependency files.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.core.runtime.IPath;

public interface IManagedDependencyCommands extends IManagedDependencyInfo {
	IPath[] getDependencyFiles();

	String[] getPreToolDependencyCommands();

	String[] getDependencyCommandOptions();

	String[] getPostToolDependencyCommands();

	boolean areCommandsGeneric();
}
