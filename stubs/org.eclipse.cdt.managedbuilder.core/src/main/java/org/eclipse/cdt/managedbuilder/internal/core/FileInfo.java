// Part of the stand-in for Eclipse CDT managed build's model: a configuration's settings for a single file, with its own copies of the tools that build it (org.eclipse.cdt.managedbuilder.core.IFileInfo).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public class FileInfo extends BuildObject implements IFileInfo {
	private final Configuration parent;
	private final IPath path;
	final List<Tool> tools = new ArrayList<Tool>();
	private int rcbsApplicability = KIND_DISABLE_RCBS_TOOL;
	private boolean excluded;

	public FileInfo(Configuration parent, IPath path, String id) {
		this.parent = parent;
		this.path = path;
		this.id = id;
		this.name = path.lastSegment();
	}

	/** A file's settings with a copy of each tool of the configuration that builds it. */
	void copyBuildingTools() {
		String ext = path.getFileExtension();
		if (ext == null) {
			return;
		}
		for (ITool t : parent.getRootFolderInfo().getTools()) {
			if (t.buildsFileType(ext)) {
				if (t instanceof Tool && !((Tool) t).isExtensionElement()) {
					tools.add(new Tool(this, (Tool) t));
				} else {
					tools.add(new Tool(this, t, org.eclipse.cdt.managedbuilder.core.ManagedBuildManager.calculateChildId(t.getId(), null), t.getName(), false));
				}
			}
		}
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
	public String getResourcePath() {
		IPath full = parent.getOwner() != null ? parent.getOwner().getFullPath().append(path) : path;
		return full.toString();
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[tools.size()]);
	}

	@Override
	public ITool getTool(String toolId) {
		for (Tool t : tools) {
			if (t.getId().equals(toolId)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public ITool[] getToolsToInvoke() {
		List<ITool> custom = new ArrayList<ITool>();
		List<ITool> normal = new ArrayList<ITool>();
		for (Tool t : tools) {
			(t.getCustomBuildStep() ? custom : normal).add(t);
		}
		List<ITool> result = new ArrayList<ITool>();
		switch (rcbsApplicability) {
		case KIND_APPLY_RCBS_TOOL_AS_OVERRIDE:
			result.addAll(custom.isEmpty() ? normal : custom);
			break;
		case KIND_APPLY_RCBS_TOOL_BEFORE:
			result.addAll(custom);
			result.addAll(normal);
			break;
		case KIND_APPLY_RCBS_TOOL_AFTER:
			result.addAll(normal);
			result.addAll(custom);
			break;
		default:
			result.addAll(normal);
		}
		return result.toArray(new ITool[result.size()]);
	}

	@Override
	public int getRcbsApplicability() {
		return rcbsApplicability;
	}

	@Override
	public void setRcbsApplicability(int value) {
		this.rcbsApplicability = value;
	}

	@Override
	public ITool createTool(ITool superClass, String toolId, String toolName, boolean isExtensionElement) {
		Tool t = new Tool(this, superClass, toolId, toolName, isExtensionElement);
		tools.add(t);
		return t;
	}

	@Override
	public void removeTool(ITool tool) {
		tools.remove(tool);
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
