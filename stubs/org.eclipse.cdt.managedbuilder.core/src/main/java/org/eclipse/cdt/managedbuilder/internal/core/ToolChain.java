// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.ToolChain: a tool-chain read from a build definition or derived from one, holding its tools, builder and options.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public class ToolChain extends HoldsOptions implements IToolChain {
	private IFolderInfo parent;
	private IToolChain superClass;
	private String superClassId;
	private Boolean isAbstract;
	private String targetToolIds;
	private String secondaryOutputIds;
	private String errorParsers;
	private IManagedConfigElement element;
	private IConfigurationBuildMacroSupplier macroSupplier;
	private IConfigurationEnvironmentVariableSupplier envSupplier;
	private IManagedIsToolChainSupported supported;
	private final List<Tool> tools = new ArrayList<Tool>();
	/** The tools made along with the tool-chain, one for each tool of its super-class. */
	private final List<Tool> derivedTools = new ArrayList<Tool>();
	private Builder builder;
	private boolean resolved;

	/** A tool-chain read from a build definition; parent is its configuration's root folder, or null. */
	public ToolChain(IFolderInfo parent, IManagedConfigElement element, String managedBuildRevision) {
		this.parent = parent;
		this.element = element;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		String abs = element.getAttribute("isAbstract"); //$NON-NLS-1$
		if (abs != null) {
			isAbstract = Boolean.valueOf(abs);
		}
		this.targetToolIds = element.getAttribute("targetTool"); //$NON-NLS-1$
		this.secondaryOutputIds = element.getAttribute("secondaryOutputs"); //$NON-NLS-1$
		this.errorParsers = element.getAttribute("errorParsers"); //$NON-NLS-1$
		loadOptionChildren(element);
		// Only tool and builder children are loaded in this stub; CDT's ToolChain also loads its
		// targetPlatform child and reads attributes such as osList and archList.
		for (IManagedConfigElement child : element.getChildren()) {
			if ("tool".equals(child.getName())) { //$NON-NLS-1$
				tools.add(new Tool(this, child, managedBuildRevision));
			} else if ("builder".equals(child.getName())) { //$NON-NLS-1$
				builder = new Builder(this, child, managedBuildRevision);
			}
		}
		ManagedBuildManager.addExtensionToolChain(this);
	}

	/** A new tool-chain for a configuration, derived from superClass, with a tool derived from each of its tools. */
	public ToolChain(IFolderInfo parent, IToolChain superClass, String id, String name) {
		this.parent = parent;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		if (superClass != null) {
			for (ITool t : superClass.getTools()) {
				Tool child = new Tool(this, t, ManagedBuildManager.calculateChildId(t.getId(), null), t.getName(), false);
				derivedTools.add(child);
				tools.add(child);
			}
			IBuilder b = superClass.getBuilder();
			if (b != null) {
				builder = new Builder(this, b, ManagedBuildManager.calculateChildId(b.getId(), null), b.getName(), false);
			}
		}
	}

	/** A copy of a non-extension tool-chain for a cloned configuration. */
	public ToolChain(IFolderInfo parent, ToolChain from) {
		this.parent = parent;
		this.superClass = from.superClass;
		this.id = ManagedBuildManager.calculateChildId(from.getBaseId(), null);
		this.name = from.name;
		this.targetToolIds = from.targetToolIds;
		this.secondaryOutputIds = from.secondaryOutputIds;
		this.errorParsers = from.errorParsers;
		copyOptions(from);
		for (Tool t : from.tools) {
			tools.add(new Tool(this, t));
		}
		if (from.builder != null) {
			builder = new Builder(this, from.builder.getSuperClass(), ManagedBuildManager.calculateChildId(from.builder.getBaseId(), null),
					from.builder.getName(), false);
			builder.copySettings(from.builder, true);
		}
	}

	public void resolveReferences() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (superClass == null && superClassId != null) {
			superClass = ManagedBuildManager.getExtensionToolChain(superClassId);
		}
		if (superClass instanceof ToolChain) {
			((ToolChain) superClass).resolveReferences();
		}
		resolveOptions();
		for (Tool t : tools) {
			t.resolveReferences();
		}
		if (builder != null) {
			builder.resolveReferences();
		}
	}

	@Override
	protected HoldsOptions getSuperHolder() {
		return superClass instanceof HoldsOptions ? (HoldsOptions) superClass : null;
	}

	@Override
	public IConfiguration getParent() {
		return parent != null ? parent.getParent() : null;
	}

	@Override
	public IFolderInfo getParentFolderInfo() {
		return parent;
	}

	void setParentFolderInfo(IFolderInfo parent) {
		this.parent = parent;
	}

	@Override
	public IToolChain getSuperClass() {
		return superClass;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract != null && isAbstract.booleanValue();
	}

	@Override
	public ITool[] getTools() {
		List<ITool> all = new ArrayList<ITool>();
		if (superClass != null) {
			for (ITool t : superClass.getTools()) {
				all.add(t);
			}
		}
		for (Tool t : tools) {
			// a tool replaces the inherited tool it derives from
			boolean replaced = false;
			for (ITool s = t.getSuperClass(); s != null && !replaced; s = s.getSuperClass()) {
				int i = all.indexOf(s);
				if (i >= 0) {
					all.set(i, t);
					replaced = true;
				}
			}
			if (!replaced) {
				all.add(t);
			}
		}
		return all.toArray(new ITool[all.size()]);
	}

	@Override
	public ITool getTool(String toolId) {
		for (ITool t : getTools()) {
			if (t.getId().equals(toolId)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public ITool[] getToolsBySuperClassId(String toolId) {
		List<ITool> found = new ArrayList<ITool>();
		if (toolId != null) {
			for (ITool t : getTools()) {
				for (ITool s = t; s != null; s = s.getSuperClass()) {
					if (toolId.equals(s.getId())) {
						found.add(t);
						break;
					}
				}
			}
		}
		return found.toArray(new ITool[found.size()]);
	}

	@Override
	public ITool createTool(ITool superClass, String toolId, String toolName, boolean isExtensionElement) {
		// a tool asked for in place of one made along with the tool-chain replaces it
		for (Tool d : new ArrayList<Tool>(derivedTools)) {
			if (d.getSuperClass() == superClass) {
				derivedTools.remove(d);
				tools.remove(d);
			}
		}
		Tool t = new Tool(this, superClass, toolId, toolName, isExtensionElement);
		tools.add(t);
		return t;
	}

	@Override
	public void removeTool(ITool tool) {
		tools.remove(tool);
	}

	@Override
	public IBuilder getBuilder() {
		if (builder != null) {
			return builder;
		}
		return superClass != null ? superClass.getBuilder() : null;
	}

	/** Gives this tool-chain a builder of its own, derived from the given one. */
	public Builder createBuilder(IBuilder superClass, String builderId, String builderName, boolean isExtensionElement) {
		builder = new Builder(this, superClass, builderId, builderName, isExtensionElement);
		return builder;
	}

	/** The builder of this tool-chain itself, made when it only inherits one. */
	Builder getEditableBuilder() {
		if (builder == null) {
			IBuilder sup = getBuilder();
			builder = new Builder(this, sup, sup != null ? ManagedBuildManager.calculateChildId(sup.getId(), null)
					: ManagedBuildManager.calculateChildId(id + ".builder", null), sup != null ? sup.getName() : null, false); //$NON-NLS-1$
		}
		return builder;
	}

	@Override
	public String getTargetToolIds() {
		if (targetToolIds != null) {
			return targetToolIds;
		}
		return superClass != null ? superClass.getTargetToolIds() : null;
	}

	@Override
	public void setTargetToolIds(String targetToolIds) {
		// This setter and the other setters here only store the value; CDT's ToolChain also marks
		// itself dirty when a value changes.
		this.targetToolIds = targetToolIds;
	}

	@Override
	public String getSecondaryOutputIds() {
		if (secondaryOutputIds != null) {
			return secondaryOutputIds;
		}
		return superClass != null ? superClass.getSecondaryOutputIds() : null;
	}

	@Override
	public void setSecondaryOutputs(String ids) {
		this.secondaryOutputIds = ids;
	}

	@Override
	public String getErrorParserIds() {
		if (errorParsers != null) {
			return errorParsers;
		}
		return superClass != null ? superClass.getErrorParserIds() : null;
	}

	@Override
	public boolean isSupported() {
		if (supported == null && element != null) {
			supported = (IManagedIsToolChainSupported) ManagedBuildManager.createExecutable(element, "isToolChainSupported"); //$NON-NLS-1$
		}
		if (supported != null) {
			return supported.isSupported(this, null, null);
		}
		return superClass == null || superClass.isSupported();
	}

	@Override
	public IConfigurationBuildMacroSupplier getBuildMacroSupplier() {
		if (macroSupplier == null && element != null) {
			macroSupplier = (IConfigurationBuildMacroSupplier) ManagedBuildManager.createExecutable(element,
					"configurationMacroSupplier"); //$NON-NLS-1$
		}
		if (macroSupplier == null && superClass != null) {
			return superClass.getBuildMacroSupplier();
		}
		return macroSupplier;
	}

	@Override
	public IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
		if (envSupplier == null && element != null) {
			envSupplier = (IConfigurationEnvironmentVariableSupplier) ManagedBuildManager.createExecutable(element,
					"configurationEnvironmentSupplier"); //$NON-NLS-1$
		}
		if (envSupplier == null && superClass != null) {
			return superClass.getEnvironmentVariableSupplier();
		}
		return envSupplier;
	}
}
