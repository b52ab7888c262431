// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IFolderInfo: a configuration's settings for a folder (the root one holds the tool-chain).
package org.eclipse.cdt.managedbuilder.core;

public interface IFolderInfo extends IResourceInfo {
	IToolChain getToolChain();

	/** The tools that apply: those of the tool-chain that are not filtered out. */
	ITool[] getFilteredTools();
}
