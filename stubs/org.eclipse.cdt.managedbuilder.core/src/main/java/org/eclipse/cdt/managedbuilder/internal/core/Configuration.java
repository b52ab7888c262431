// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.Configuration: a build configuration read from a project type's definition or made for a project, keeping its tool-chain, artifact, build steps and per-resource settings.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Keeps a configuration's settings, asks its root folder info for the tool-chain and tools, and
 * keeps per-path resource infos in insertion order; the artifact, build-step and source-entry
 * setters raise the rebuild flag, which setRebuildState(false) clears together with the
 * resource-change state and each tool's flag.
 */
public class Configuration extends BuildObject implements IConfiguration {
	private IConfiguration parent;
	private ProjectType projectType;
	private ManagedProject managedProject;
	private final FolderInfo rootFolderInfo;
	private final Map<IPath, IResourceInfo> resourceInfos = new LinkedHashMap<IPath, IResourceInfo>();
	private String artifactName;
	private String artifactExtension;
	private String prebuildStep;
	private String postbuildStep;
	private String preannouncebuildStep;
	private String postannouncebuildStep;
	private String description;
	private String errorParsers;
	private ICSourceEntry[] sourceEntries;
	private boolean rebuildState;
	private boolean dirty;
	/** Non-zero while resources changed since the last build. */
	private int resourceChangeState;

	/** A configuration of a project type, read from its build definition. */
	public Configuration(ProjectType projectType, IManagedConfigElement element, String managedBuildRevision) {
		this.projectType = projectType;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.artifactName = element.getAttribute("artifactName"); //$NON-NLS-1$
		this.artifactExtension = element.getAttribute("artifactExtension"); //$NON-NLS-1$
		this.prebuildStep = element.getAttribute("prebuildStep"); //$NON-NLS-1$
		this.postbuildStep = element.getAttribute("postbuildStep"); //$NON-NLS-1$
		this.preannouncebuildStep = element.getAttribute("preannouncebuildStep"); //$NON-NLS-1$
		this.postannouncebuildStep = element.getAttribute("postannouncebuildStep"); //$NON-NLS-1$
		this.description = element.getAttribute("description"); //$NON-NLS-1$
		this.errorParsers = element.getAttribute("errorParsers"); //$NON-NLS-1$
		String parentId = element.getAttribute("parent"); //$NON-NLS-1$
		if (parentId != null) {
			this.parent = ManagedBuildManager.getExtensionConfiguration(parentId);
		}
		rootFolderInfo = new FolderInfo(this, Path.EMPTY, id + "."); //$NON-NLS-1$
		// Only toolChain children of the definition are read here, a later one replacing an
		// earlier; CDT's Configuration also loads the resource configurations a definition holds.
		for (IManagedConfigElement child : element.getChildren("toolChain")) { //$NON-NLS-1$
			rootFolderInfo.toolChain = new ToolChain(rootFolderInfo, child, managedBuildRevision);
		}
		ManagedBuildManager.addExtensionConfiguration(this);
	}

	/**
	 * A project's configuration made from another one: from an extension configuration it gets a
	 * tool-chain derived from the parent's; as a clone it gets copies of the parent's settings.
	 */
	public Configuration(ManagedProject managedProject, IConfiguration parent, String id, boolean clone) {
		this.managedProject = managedProject;
		this.parent = parent;
		this.id = id;
		this.name = parent.getName();
		this.projectType = (ProjectType) parent.getProjectType();
		this.artifactName = parent.getArtifactName();
		this.artifactExtension = parent.getArtifactExtension();
		this.prebuildStep = parent.getPrebuildStep();
		this.postbuildStep = parent.getPostbuildStep();
		this.preannouncebuildStep = parent.getPreannouncebuildStep();
		this.postannouncebuildStep = parent.getPostannouncebuildStep();
		this.description = parent.getDescription();
		this.errorParsers = parent.getErrorParserIds();
		this.rebuildState = true;
		rootFolderInfo = new FolderInfo(this, Path.EMPTY, id + "."); //$NON-NLS-1$
		IToolChain tc = parent.getToolChain();
		if (clone && tc instanceof ToolChain && !((ToolChain) tc).isExtensionElement()) {
			rootFolderInfo.toolChain = new ToolChain(rootFolderInfo, (ToolChain) tc);
		} else if (tc != null) {
			rootFolderInfo.toolChain = new ToolChain(rootFolderInfo, tc, ManagedBuildManager.calculateChildId(tc.getId(), null),
					tc.getName());
		}
		if (clone) {
			ICSourceEntry[] entries = parent.getSourceEntries();
			this.sourceEntries = entries != null ? entries.clone() : null;
			for (IResourceInfo info : parent.getResourceInfos()) {
				if (info instanceof FileInfo) {
					FileInfo from = (FileInfo) info;
					FileInfo copy = new FileInfo(this, from.getPath(), ManagedBuildManager.calculateChildId(id, from.getPath().toString()));
					copy.setRcbsApplicability(from.getRcbsApplicability());
					copy.setExclude(from.isExcluded());
					for (Tool t : from.tools) {
						copy.tools.add(new Tool(copy, t));
					}
					resourceInfos.put(copy.getPath(), copy);
				} else if (info instanceof FolderInfo && info != parent.getRootFolderInfo()) {
					FolderInfo copy = new FolderInfo(this, info.getPath(), ManagedBuildManager.calculateChildId(id, info.getPath().toString()));
					copy.setExclude(info.isExcluded());
					resourceInfos.put(copy.getPath(), copy);
				}
			}
		}
	}

	public void resolveReferences() {
		if (rootFolderInfo.toolChain != null) {
			rootFolderInfo.toolChain.resolveReferences();
		}
	}

	@Override
	protected IBuildObject getSuperObject() {
		return parent;
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	@Override
	public IResource getOwner() {
		return managedProject != null ? managedProject.getOwner() : null;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		dirty = true;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public IToolChain getToolChain() {
		return rootFolderInfo.getToolChain();
	}

	@Override
	public IBuilder getBuilder() {
		IToolChain tc = getToolChain();
		return tc != null ? tc.getBuilder() : null;
	}

	@Override
	public IBuilder getEditableBuilder() {
		IToolChain tc = getToolChain();
		if (tc instanceof ToolChain && !isExtensionElement) {
			return ((ToolChain) tc).getEditableBuilder();
		}
		return getBuilder();
	}

	@Override
	public ITool[] getTools() {
		return rootFolderInfo.getTools();
	}

	@Override
	public ITool[] getFilteredTools() {
		return rootFolderInfo.getFilteredTools();
	}

	@Override
	public ITool getTool(String toolId) {
		return rootFolderInfo.getTool(toolId);
	}

	@Override
	public ITool[] getToolsBySuperClassId(String toolId) {
		IToolChain tc = getToolChain();
		return tc != null ? tc.getToolsBySuperClassId(toolId) : new ITool[0];
	}

	@Override
	public IToolChain createToolChain(IToolChain superClass, String tcId, String tcName, boolean isExtension) {
		IBuilder oldBuilder = rootFolderInfo.toolChain != null ? rootFolderInfo.toolChain.getBuilder() : null;
		rootFolderInfo.toolChain = new ToolChain(rootFolderInfo, superClass, tcId, tcName);
		// a tool-chain that brings no make program keeps the one of the tool-chain it replaces
		if (rootFolderInfo.toolChain.getBuilder() == null && oldBuilder != null) {
			IBuilder base = oldBuilder.isExtensionElement() || oldBuilder.getSuperClass() == null ? oldBuilder
					: oldBuilder.getSuperClass();
			Builder builder = rootFolderInfo.toolChain.createBuilder(base,
					ManagedBuildManager.calculateChildId(base.getId(), null), base.getName(), false);
			if (oldBuilder != base && oldBuilder instanceof Builder) {
				builder.copySettings((Builder) oldBuilder, true);
			}
		}
		rebuildState = true;
		return rootFolderInfo.toolChain;
	}

	@Override
	public String[] getLibs(String extension) {
		List<String> libs = new ArrayList<String>();
		for (ITool t : getFilteredTools()) {
			boolean makesExtension = false;
			for (org.eclipse.cdt.managedbuilder.core.IOutputType out : t.getOutputTypes()) {
				makesExtension |= out.isOutputExtension(extension);
			}
			if (!makesExtension) {
				continue;
			}
			for (org.eclipse.cdt.managedbuilder.core.IOption o : t.getOptions()) {
				try {
					if (o.getValueType() == org.eclipse.cdt.managedbuilder.core.IOption.LIBRARIES) {
						String command = o.getCommand() != null ? o.getCommand() : ""; //$NON-NLS-1$
						for (String lib : o.getStringListValue()) {
							libs.add(((Tool) t).evaluateCommand(command, lib));
						}
					}
				} catch (org.eclipse.cdt.managedbuilder.core.BuildException e) {
					ManagedBuilderCorePlugin.log(e);
				}
			}
		}
		return libs.toArray(new String[libs.size()]);
	}

	@Override
	public String getArtifactName() {
		if (artifactName == null || artifactName.length() == 0) {
			if (managedProject != null) {
				return managedProject.getDefaultArtifactName();
			}
			return ""; //$NON-NLS-1$
		}
		return artifactName;
	}

	@Override
	public void setArtifactName(String name) {
		this.artifactName = name;
		rebuildState = true;
	}

	@Override
	public String getArtifactExtension() {
		return artifactExtension != null ? artifactExtension : ""; //$NON-NLS-1$
	}

	@Override
	public void setArtifactExtension(String extension) {
		this.artifactExtension = extension;
		rebuildState = true;
	}

	@Override
	public String getPrebuildStep() {
		return prebuildStep != null ? prebuildStep : ""; //$NON-NLS-1$
	}

	@Override
	public void setPrebuildStep(String step) {
		this.prebuildStep = step;
		rebuildState = true;
	}

	@Override
	public String getPostbuildStep() {
		return postbuildStep != null ? postbuildStep : ""; //$NON-NLS-1$
	}

	@Override
	public void setPostbuildStep(String step) {
		this.postbuildStep = step;
		rebuildState = true;
	}

	@Override
	public String getPreannouncebuildStep() {
		return preannouncebuildStep != null ? preannouncebuildStep : ""; //$NON-NLS-1$
	}

	@Override
	public void setPreannouncebuildStep(String announceStep) {
		this.preannouncebuildStep = announceStep;
		rebuildState = true;
	}

	@Override
	public String getPostannouncebuildStep() {
		return postannouncebuildStep != null ? postannouncebuildStep : ""; //$NON-NLS-1$
	}

	@Override
	public void setPostannouncebuildStep(String announceStep) {
		this.postannouncebuildStep = announceStep;
		rebuildState = true;
	}

	@Override
	public String getErrorParserIds() {
		if (errorParsers != null) {
			return errorParsers;
		}
		IToolChain tc = getToolChain();
		return tc != null ? tc.getErrorParserIds() : null;
	}

	@Override
	public boolean buildsFileType(String extension) {
		for (ITool t : getFilteredTools()) {
			if (t.buildsFileType(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		return rootFolderInfo;
	}

	@Override
	public IResourceInfo[] getResourceInfos() {
		List<IResourceInfo> all = new ArrayList<IResourceInfo>();
		all.add(rootFolderInfo);
		all.addAll(resourceInfos.values());
		return all.toArray(new IResourceInfo[all.size()]);
	}

	@Override
	public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
		IPath p = path.makeRelative();
		while (true) {
			if (p.isEmpty()) {
				return exactPath && !path.makeRelative().isEmpty() ? null : rootFolderInfo;
			}
			IResourceInfo info = resourceInfos.get(p);
			if (info != null) {
				return info;
			}
			if (exactPath) {
				return null;
			}
			p = p.removeLastSegments(1);
		}
	}

	@Override
	public IResourceConfiguration[] getResourceConfigurations() {
		List<IResourceConfiguration> files = new ArrayList<IResourceConfiguration>();
		for (IResourceInfo info : resourceInfos.values()) {
			if (info instanceof IResourceConfiguration) {
				files.add((IResourceConfiguration) info);
			}
		}
		return files.toArray(new IResourceConfiguration[files.size()]);
	}

	@Override
	public IResourceConfiguration getResourceConfiguration(String resPath) {
		for (IResourceConfiguration rc : getResourceConfigurations()) {
			if (rc.getResourcePath().equals(resPath)) {
				return rc;
			}
		}
		return null;
	}

	@Override
	public IResourceConfiguration createResourceConfiguration(IFile file) {
		return createFileInfo(file.getProjectRelativePath());
	}

	@Override
	public IFileInfo createFileInfo(IPath path) {
		IPath p = path.makeRelative();
		IResourceInfo existing = resourceInfos.get(p);
		if (existing instanceof IFileInfo) {
			return (IFileInfo) existing;
		}
		FileInfo info = new FileInfo(this, p, ManagedBuildManager.calculateChildId(id, p.toString()));
		info.copyBuildingTools();
		resourceInfos.put(p, info);
		dirty = true;
		return info;
	}

	@Override
	public IFolderInfo createFolderInfo(IPath path) {
		IPath p = path.makeRelative();
		if (p.isEmpty()) {
			return rootFolderInfo;
		}
		IResourceInfo existing = resourceInfos.get(p);
		if (existing instanceof IFolderInfo) {
			return (IFolderInfo) existing;
		}
		FolderInfo info = new FolderInfo(this, p, ManagedBuildManager.calculateChildId(id, p.toString()));
		resourceInfos.put(p, info);
		dirty = true;
		return info;
	}

	@Override
	public void removeResourceInfo(IPath path) {
		resourceInfos.remove(path.makeRelative());
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		if (sourceEntries == null) {
			return new ICSourceEntry[] { new CSourceEntry(Path.EMPTY, null,
					ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED) };
		}
		return sourceEntries.clone();
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		this.sourceEntries = entries != null ? entries.clone() : null;
		rebuildState = true;
	}

	@Override
	public boolean isManagedBuildOn() {
		IBuilder b = getBuilder();
		return b == null || b.isManagedBuildOn();
	}

	@Override
	public boolean needsRebuild() {
		if (rebuildState || resourceChangeState != 0) {
			return true;
		}
		for (ITool t : getTools()) {
			if (t.needsRebuild()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean needsFullRebuild() {
		return rebuildState;
	}

	@Override
	public void setRebuildState(boolean rebuild) {
		this.rebuildState = rebuild;
		if (!rebuild) {
			resourceChangeState = 0;
			for (ITool t : getTools()) {
				t.setRebuildState(false);
			}
		}
	}

	/** Notes that resources of the project changed since the last build. */
	public void resourceChanged() {
		resourceChangeState = 1;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
