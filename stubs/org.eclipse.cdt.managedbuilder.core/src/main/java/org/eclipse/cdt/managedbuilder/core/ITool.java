// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.ITool: a build tool with its command, options, input and output types.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface ITool extends IHoldsOptions {
	IBuildObject getParent();

	IResourceInfo getParentResourceInfo();

	ITool getSuperClass();

	boolean isExtensionElement();

	String getToolCommand();

	void setToolCommand(String command);

	String getCommandLinePattern();

	void setCommandLinePattern(String pattern);

	IManagedCommandLineGenerator getCommandLineGenerator();

	/** The flags of the options used on the command line, macros resolved for the given files. */
	String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;

	String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;

	String getOutputFlag();

	String getOutputPrefix();

	void setOutputPrefixForPrimaryOutput(String prefix);

	/** The extension of the output made from an input with the given extension, or null. */
	String getOutputExtension(String inputExtension);

	boolean buildsFileType(String extension);

	IInputType[] getInputTypes();

	IInputType createInputType(IInputType superClass, String id, String name, boolean isExtensionElement);

	IOutputType[] getOutputTypes();

	IOutputType createOutputType(IOutputType superClass, String id, String name, boolean isExtensionElement);

	IOptionCategory getTopOptionCategory();

	boolean getCustomBuildStep();

	void setCustomBuildStep(boolean customBuildStep);

	boolean needsRebuild();

	void setRebuildState(boolean rebuild);
}
