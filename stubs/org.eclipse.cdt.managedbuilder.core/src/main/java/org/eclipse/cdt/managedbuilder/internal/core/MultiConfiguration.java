// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.MultiConfiguration: several selected configurations seen as one; reads come from the first, changes go to all.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class MultiConfiguration implements IConfiguration {
	private final IConfiguration[] items;

	public MultiConfiguration(ICConfigurationDescription[] descriptions) {
		List<IConfiguration> list = new ArrayList<IConfiguration>();
		for (ICConfigurationDescription d : descriptions) {
			IConfiguration c = ManagedBuildManager.getConfigurationForDescription(d);
			if (c != null) {
				list.add(c);
			}
		}
		items = list.toArray(new IConfiguration[list.size()]);
	}

	public IConfiguration[] getItems() {
		return items.clone();
	}

	@Override
	public IConfiguration getParent() {
		return items[0].getParent();
	}

	@Override
	public IManagedProject getManagedProject() {
		return items[0].getManagedProject();
	}

	@Override
	public IProjectType getProjectType() {
		return items[0].getProjectType();
	}

	@Override
	public IResource getOwner() {
		return items[0].getOwner();
	}

	@Override
	public boolean isExtensionElement() {
		return items[0].isExtensionElement();
	}

	@Override
	public void setName(String name) {
		for (IConfiguration c : items) {
			c.setName(name);
		}
	}

	@Override
	public String getDescription() {
		return items[0].getDescription();
	}

	@Override
	public void setDescription(String description) {
		for (IConfiguration c : items) {
			c.setDescription(description);
		}
	}

	@Override
	public IToolChain getToolChain() {
		return items[0].getToolChain();
	}

	@Override
	public IBuilder getBuilder() {
		return items[0].getBuilder();
	}

	@Override
	public IBuilder getEditableBuilder() {
		return items[0].getEditableBuilder();
	}

	@Override
	public ITool[] getTools() {
		return items[0].getTools();
	}

	@Override
	public ITool[] getFilteredTools() {
		return items[0].getFilteredTools();
	}

	@Override
	public ITool getTool(String id) {
		return items[0].getTool(id);
	}

	@Override
	public ITool[] getToolsBySuperClassId(String id) {
		return items[0].getToolsBySuperClassId(id);
	}

	@Override
	public IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement) {
		return items[0].createToolChain(superClass, id, name, isExtensionElement);
	}

	@Override
	public String[] getLibs(String extension) {
		return items[0].getLibs(extension);
	}

	@Override
	public String getArtifactName() {
		return items[0].getArtifactName();
	}

	@Override
	public void setArtifactName(String name) {
		for (IConfiguration c : items) {
			c.setArtifactName(name);
		}
	}

	@Override
	public String getArtifactExtension() {
		return items[0].getArtifactExtension();
	}

	@Override
	public void setArtifactExtension(String extension) {
		for (IConfiguration c : items) {
			c.setArtifactExtension(extension);
		}
	}

	@Override
	public String getPrebuildStep() {
		return items[0].getPrebuildStep();
	}

	@Override
	public void setPrebuildStep(String step) {
		for (IConfiguration c : items) {
			c.setPrebuildStep(step);
		}
	}

	@Override
	public String getPostbuildStep() {
		return items[0].getPostbuildStep();
	}

	@Override
	public void setPostbuildStep(String step) {
		for (IConfiguration c : items) {
			c.setPostbuildStep(step);
		}
	}

	@Override
	public String getPreannouncebuildStep() {
		return items[0].getPreannouncebuildStep();
	}

	@Override
	public void setPreannouncebuildStep(String announceStep) {
		for (IConfiguration c : items) {
			c.setPreannouncebuildStep(announceStep);
		}
	}

	@Override
	public String getPostannouncebuildStep() {
		return items[0].getPostannouncebuildStep();
	}

	@Override
	public void setPostannouncebuildStep(String announceStep) {
		for (IConfiguration c : items) {
			c.setPostannouncebuildStep(announceStep);
		}
	}

	@Override
	public String getErrorParserIds() {
		return items[0].getErrorParserIds();
	}

	@Override
	public boolean buildsFileType(String extension) {
		return items[0].buildsFileType(extension);
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		return items[0].getRootFolderInfo();
	}

	@Override
	public IResourceInfo[] getResourceInfos() {
		return items[0].getResourceInfos();
	}

	@Override
	public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
		return items[0].getResourceInfo(path, exactPath);
	}

	@Override
	public IResourceConfiguration[] getResourceConfigurations() {
		return items[0].getResourceConfigurations();
	}

	@Override
	public IResourceConfiguration getResourceConfiguration(String resPath) {
		return items[0].getResourceConfiguration(resPath);
	}

	@Override
	public IResourceConfiguration createResourceConfiguration(IFile file) {
		return items[0].createResourceConfiguration(file);
	}

	@Override
	public IFileInfo createFileInfo(IPath path) {
		return items[0].createFileInfo(path);
	}

	@Override
	public IFolderInfo createFolderInfo(IPath path) {
		return items[0].createFolderInfo(path);
	}

	@Override
	public void removeResourceInfo(IPath path) {
		for (IConfiguration c : items) {
			c.removeResourceInfo(path);
		}
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		return items[0].getSourceEntries();
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		for (IConfiguration c : items) {
			c.setSourceEntries(entries);
		}
	}

	@Override
	public boolean isManagedBuildOn() {
		return items[0].isManagedBuildOn();
	}

	@Override
	public boolean needsRebuild() {
		return items[0].needsRebuild();
	}

	@Override
	public boolean needsFullRebuild() {
		return items[0].needsFullRebuild();
	}

	@Override
	public void setRebuildState(boolean rebuild) {
		for (IConfiguration c : items) {
			c.setRebuildState(rebuild);
		}
	}

	@Override
	public boolean isDirty() {
		// The stub reports only the first configuration's dirty flag, unlike CDT's
		// MultiConfiguration, which reports dirty when any of its configurations is dirty.
		return items[0].isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		for (IConfiguration c : items) {
			c.setDirty(dirty);
		}
	}

	@Override
	public String getId() {
		return items[0].getId();
	}

	@Override
	public String getName() {
		return items[0].getName();
	}

	@Override
	public String getBaseId() {
		return items[0].getBaseId();
	}
}
