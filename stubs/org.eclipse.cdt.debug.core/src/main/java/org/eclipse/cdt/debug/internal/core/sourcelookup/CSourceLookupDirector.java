// Stand-in for CDT's CSourceLookupDirector: a source lookup director for C/C++ programs that accepts the
// platform's file-system and workspace source containers.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class CSourceLookupDirector extends AbstractSourceLookupDirector {

	/**
	 * The stub accepts only the platform's workspace, project, folder, directory and
	 * external-archive container types. CDT's own director also accepts CDT container types, among
	 * them the C/C++ project type (CProjectSourceContainer.TYPE_ID) and the mapping type
	 * (MappingSourceContainer.TYPE_ID), which this stub rejects.
	 */
	private static final Set<String> SUPPORTED_TYPES = new HashSet<String>(Arrays.asList(
			"org.eclipse.debug.core.containerType.workspace", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.project", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.folder", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.directory", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.externalArchive")); //$NON-NLS-1$

	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new CSourceLookupParticipant() });
	}

	@Override
	public boolean supportsSourceContainerType(ISourceContainerType type) {
		return SUPPORTED_TYPES.contains(type.getId());
	}

	/**
	 * @return whether one of the director's source containers holds the file at the absolute path
	 */
	public boolean contains(String source) {
		IPath path = new Path(source);
		for (ISourceContainer container : getSourceContainers()) {
			if (contains(container, path)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(ISourceContainer container, IPath path) {
		if (container instanceof DirectorySourceContainer) {
			IPath dir = new Path(((DirectorySourceContainer) container).getDirectory().getPath());
			return dir.isPrefixOf(path)
					&& (container.isComposite() || dir.segmentCount() + 1 == path.segmentCount());
		}
		if (container instanceof ProjectSourceContainer || container instanceof FolderSourceContainer) {
			IContainer c = container instanceof ProjectSourceContainer ? ((ProjectSourceContainer) container).getProject()
					: ((FolderSourceContainer) container).getContainer();
			return c.getLocation() != null && c.getLocation().isPrefixOf(path);
		}
		if (container instanceof WorkspaceSourceContainer) {
			return ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI()).length > 0;
		}
		try {
			if (container.isComposite()) {
				for (ISourceContainer c : container.getSourceContainers()) {
					if (contains(c, path)) {
						return true;
					}
				}
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}
}
