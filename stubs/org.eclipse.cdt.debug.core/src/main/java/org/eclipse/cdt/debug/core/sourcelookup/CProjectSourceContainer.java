// Stand-in for CDT's CProjectSourceContainer: finds source files in a C/C++ project, by relative path or by
// absolute location.
package org.eclipse.cdt.debug.core.sourcelookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;

public class CProjectSourceContainer extends CompositeSourceContainer {

	public static final String TYPE_ID = "org.eclipse.cdt.debug.core.containerType.project"; //$NON-NLS-1$

	private final IProject fProject;
	private final boolean fSearchReferencedProjects;

	public CProjectSourceContainer(IProject project, boolean referencedProjects) {
		fProject = project;
		fSearchReferencedProjects = referencedProjects;
	}

	public IProject getProject() {
		return fProject;
	}

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		List<Object> found = new ArrayList<Object>();
		IPath path = new Path(name);
		if (path.isAbsolute()) {
			for (IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI())) {
				if (file.getProject().equals(fProject) && file.exists()) {
					found.add(file);
				}
			}
		} else {
			IFile file = fProject.getFile(path);
			if (file.exists()) {
				found.add(file);
			}
		}
		if ((found.isEmpty() || isFindDuplicates()) && fSearchReferencedProjects) {
			for (Object o : super.findSourceElements(name)) {
				found.add(o);
			}
		}
		return found.toArray();
	}

	public String getName() {
		return fProject != null ? fProject.getName() : ""; //$NON-NLS-1$
	}

	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

	@Override
	protected ISourceContainer[] createSourceContainers() throws CoreException {
		if (!fSearchReferencedProjects || fProject == null || !fProject.isOpen()) {
			return new ISourceContainer[0];
		}
		List<ISourceContainer> list = new ArrayList<ISourceContainer>();
		for (IProject p : fProject.getReferencedProjects()) {
			if (p.isOpen()) {
				list.add(new CProjectSourceContainer(p, false));
			}
		}
		return list.toArray(new ISourceContainer[0]);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CProjectSourceContainer && ((CProjectSourceContainer) obj).fProject.equals(fProject);
	}

	@Override
	public int hashCode() {
		return fProject.hashCode();
	}
}
