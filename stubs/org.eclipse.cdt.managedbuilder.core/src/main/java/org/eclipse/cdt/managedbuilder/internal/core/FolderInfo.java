// Part of the stand-in for Eclipse CDT managed build's model: a configuration's settings for a folder (org.eclipse.cdt.managedbuilder.core.IFolderInfo); the root folder holds the tool-chain.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;

public class FolderInfo extends BuildObject implements IFolderInfo {
	private final Configuration parent;
	private final IPath path;
	ToolChain toolChain;
	private boolean excluded;

	public FolderInfo(Configuration parent, IPath path, String id) {
		this.parent = parent;
		this.path = path;
		this.id = id;
		this.name = path.toString();
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public IToolChain getToolChain() {
		if (toolChain == null && !path.isEmpty()) {
			return parent.getRootFolderInfo().getToolChain();
		}
		return toolChain;
	}

	@Override
	public ITool[] getTools() {
		IToolChain tc = getToolChain();
		return tc != null ? tc.getTools() : new ITool[0];
	}

	@Override
	public ITool getTool(String toolId) {
		IToolChain tc = getToolChain();
		return tc != null ? tc.getTool(toolId) : null;
	}

	@Override
	public ITool[] getFilteredTools() {
		// In this stub every tool of the tool-chain is returned unfiltered, unlike CDT, which
		// filters the tools against the C or C++ nature of the owning project.
		return getTools();
	}

	@Override
	public boolean isExcluded() {
		return excluded;
	}

	@Override
	public void setExclude(boolean excluded) {
		this.excluded = excluded;
	}
}
