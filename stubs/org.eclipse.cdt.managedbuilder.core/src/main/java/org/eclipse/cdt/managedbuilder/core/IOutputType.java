// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IOutputType: a kind of output of a tool.
package org.eclipse.cdt.managedbuilder.core;

public interface IOutputType extends IBuildObject {
	ITool getParent();

	IOutputType getSuperClass();

	String[] getOutputExtensions();

	boolean isOutputExtension(String ext);

	String[] getOutputNames();

	void setOutputNames(String names);

	String getOutputPrefix();

	void setOutputPrefix(String prefix);

	boolean getPrimaryOutput();

	String getBuildVariable();

	IManagedOutputNameProvider getNameProvider();
}
