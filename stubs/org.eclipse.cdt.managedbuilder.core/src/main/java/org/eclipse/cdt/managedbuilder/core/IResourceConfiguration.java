// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IResourceConfiguration: a configuration's settings for a single file.
package org.eclipse.cdt.managedbuilder.core;

public interface IResourceConfiguration extends IResourceInfo {
	int KIND_APPLY_RCBS_TOOL_AS_OVERRIDE = 1;
	int KIND_APPLY_RCBS_TOOL_BEFORE = 2;
	int KIND_APPLY_RCBS_TOOL_AFTER = 3;
	int KIND_DISABLE_RCBS_TOOL = 4;

	/** The workspace-relative path of the file, as a string. */
	String getResourcePath();

	int getRcbsApplicability();

	void setRcbsApplicability(int value);

	ITool[] getToolsToInvoke();

	ITool createTool(ITool superClass, String id, String name, boolean isExtensionElement);

	void removeTool(ITool tool);
}
