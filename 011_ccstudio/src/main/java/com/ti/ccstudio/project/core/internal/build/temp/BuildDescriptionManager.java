// Stands in for the Eclipse CDT managed build class of the same name (org.eclipse.cdt.managedbuilder.internal.buildmodel.BuildDescriptionManager), of which this package holds a private fork.
package com.ti.ccstudio.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.buildmodel.IBuildDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Creates the description of a configuration's build and removes the outputs that must be
 * rebuilt.
 */
public class BuildDescriptionManager {

	/** The description is for a rebuild of the changed resources only */
	public static final int REBUILD = 1;

	private BuildDescriptionManager() {
	}

	/**
	 * @param cfg the configuration to build
	 * @param delta the changes since the last build, or null for a full build
	 * @param flags how the build is done (see {@link #REBUILD})
	 */
	public static IBuildDescription createBuildDescription(IConfiguration cfg, IResourceDelta delta, int flags)
			throws CoreException {
		XBuildDescription description = new XBuildDescription();
		description.init(cfg, null, delta, flags);
		return description;
	}

	/**
	 * Deletes, from the build directory, the object files of the sources that changed or were
	 * removed since the last build, so that they are built again.
	 */
	public static void cleanGeneratedRebuildResources(IBuildDescription des) throws CoreException {
		// Only an XBuildDescription carries the delta and project this needs; any other
		// description is left alone.
		if (!(des instanceof XBuildDescription)) {
			return;
		}
		XBuildDescription description = (XBuildDescription) des;
		IResourceDelta delta = description.getDelta();
		if (delta == null || description.getProject() == null) {
			return;
		}
		// Objects are looked for only in the project folder named after the configuration, so a
		// build path set elsewhere is not cleaned.
		final IFolder buildFolder = description.getProject().getFolder(description.getConfiguration().getName());
		if (!buildFolder.exists()) {
			return;
		}
		delta.accept(new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta child) throws CoreException {
				IResource resource = child.getResource();
				// Folders return true so their files are reached; files inside the build folder
				// are skipped so that build outputs never remove objects.
				if (resource.getType() != IResource.FILE || buildFolder.getFullPath().isPrefixOf(resource.getFullPath())) {
					return true;
				}
				// An added source has no stale object. For src/main.c, the files
				// Debug/src/main.obj and Debug/src/main.o are deleted when the configuration is
				// Debug.
				if (child.getKind() == IResourceDelta.CHANGED || child.getKind() == IResourceDelta.REMOVED) {
					IPath relative = resource.getProjectRelativePath().removeFileExtension();
					for (String objectExtension : new String[] { "obj", "o" }) { //$NON-NLS-1$ //$NON-NLS-2$
						IFile object = buildFolder.getFile(relative.addFileExtension(objectExtension));
						if (object.exists()) {
							// The force flag also deletes an object that is out of sync with the
							// file system.
							object.delete(true, null);
						}
					}
				}
				return true;
			}
		});
	}
}
