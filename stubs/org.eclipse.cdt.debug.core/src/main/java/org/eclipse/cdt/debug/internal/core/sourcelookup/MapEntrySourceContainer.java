// Stand-in for CDT's MapEntrySourceContainer: maps a path prefix used by the debugger (backend) to a local one.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

/**
 * Swaps the backend path prefix of a name for the local path, with the device dropped, and returns
 * the result only when it is an existing file; otherwise it returns the empty array.
 */
public class MapEntrySourceContainer extends AbstractSourceContainer {

	public static final String TYPE_ID = "org.eclipse.cdt.debug.core.containerType.mapEntry"; //$NON-NLS-1$

	private IPath fBackendPath;
	private IPath fLocalPath;

	public MapEntrySourceContainer(IPath backendPath, IPath localPath) {
		fBackendPath = backendPath;
		fLocalPath = localPath;
	}

	public IPath getBackendPath() {
		return fBackendPath;
	}

	public IPath getLocalPath() {
		return fLocalPath;
	}

	public Object[] findSourceElements(String name) throws CoreException {
		IPath path = new Path(name);
		if (fBackendPath.isPrefixOf(path)) {
			IPath local = fLocalPath.append(path.removeFirstSegments(fBackendPath.segmentCount()).setDevice(null));
			File file = local.toFile();
			if (file.isFile()) {
				return new Object[] { new LocalFileStorage(file) };
			}
		}
		return EMPTY;
	}

	public String getName() {
		return fBackendPath.toOSString() + " - " + fLocalPath.toOSString(); //$NON-NLS-1$
	}

	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}
}
