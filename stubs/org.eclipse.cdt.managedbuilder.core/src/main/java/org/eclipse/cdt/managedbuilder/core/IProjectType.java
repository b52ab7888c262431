// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IProjectType: a kind of project from the build definitions, with its configurations.
package org.eclipse.cdt.managedbuilder.core;

public interface IProjectType extends IBuildObject {
	IProjectType getSuperClass();

	boolean isAbstract();

	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);
}
