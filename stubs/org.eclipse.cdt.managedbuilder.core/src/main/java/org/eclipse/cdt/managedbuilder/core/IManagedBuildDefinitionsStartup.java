// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup: told when the build definitions are loaded and resolved.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildDefinitionsStartup {
	String BUILD_DEFINITION_STARTUP = "buildDefinitionStartup"; //$NON-NLS-1$
	String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	void buildDefsLoaded();

	void buildDefsResolved();
}
