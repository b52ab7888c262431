// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IInputType: a kind of input of a tool.
package org.eclipse.cdt.managedbuilder.core;

public interface IInputType extends IBuildObject {
	ITool getParent();

	IInputType getSuperClass();

	String[] getSourceExtensions(ITool tool);

	boolean isSourceExtension(ITool tool, String ext);

	String getBuildVariable();

	void setBuildVariable(String variableName);

	boolean getMultipleOfType();

	void setMultipleOfType(boolean multiple);

	boolean getPrimaryInput();

	IAdditionalInput[] getAdditionalInputs();

	IAdditionalInput createAdditionalInput(String paths);
}
