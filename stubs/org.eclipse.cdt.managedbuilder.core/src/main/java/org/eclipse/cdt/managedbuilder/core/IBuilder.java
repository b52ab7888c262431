// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IBuilder: the make program a configuration builds with.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder extends IBuildObject {
	IToolChain getParent();

	IBuilder getSuperClass();

	String getCommand();

	void setCommand(String command);

	String getArguments();

	void setArguments(String args);

	String getBuildPath();

	void setBuildPath(String path);

	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on);

	String getErrorParserIds();

	boolean isExtensionElement();

	void setBuildAttribute(String name, String value);

	String getBuildAttribute(String name, String defaultValue);
}
