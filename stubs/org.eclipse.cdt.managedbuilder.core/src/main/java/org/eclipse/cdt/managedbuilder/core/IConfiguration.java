// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IConfiguration: a build configuration: tool-chain, builder, artifact, steps and per-resource settings.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IConfiguration extends IBuildObject {
	IConfiguration getParent();

	IManagedProject getManagedProject();

	IProjectType getProjectType();

	IResource getOwner();

	boolean isExtensionElement();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	IToolChain getToolChain();

	IBuilder getBuilder();

	IBuilder getEditableBuilder();

	ITool[] getTools();

	ITool[] getFilteredTools();

	ITool getTool(String id);

	ITool[] getToolsBySuperClassId(String id);

	/** Replaces the tool-chain by a new one derived from superClass. */
	IToolChain createToolChain(IToolChain superClass, String id, String name, boolean isExtensionElement);

	/** The libraries, as command-line arguments, of the tool whose output has the extension. */
	String[] getLibs(String extension);

	String getArtifactName();

	void setArtifactName(String name);

	String getArtifactExtension();

	void setArtifactExtension(String extension);

	String getPrebuildStep();

	void setPrebuildStep(String step);

	String getPostbuildStep();

	void setPostbuildStep(String step);

	String getPreannouncebuildStep();

	void setPreannouncebuildStep(String announceStep);

	String getPostannouncebuildStep();

	void setPostannouncebuildStep(String announceStep);

	String getErrorParserIds();

	boolean buildsFileType(String extension);

	IFolderInfo getRootFolderInfo();

	IResourceInfo[] getResourceInfos();

	/** The settings for the path; with exactPath false the nearest enclosing folder's settings. */
	IResourceInfo getResourceInfo(IPath path, boolean exactPath);

	IResourceConfiguration[] getResourceConfigurations();

	IResourceConfiguration getResourceConfiguration(String resPath);

	IResourceConfiguration createResourceConfiguration(IFile file);

	IFileInfo createFileInfo(IPath path);

	IFolderInfo createFolderInfo(IPath path);

	void removeResourceInfo(IPath path);

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries);

	boolean isManagedBuildOn();

	boolean needsRebuild();

	boolean needsFullRebuild();

	void setRebuildState(boolean rebuild);

	boolean isDirty();

	void setDirty(boolean dirty);
}
