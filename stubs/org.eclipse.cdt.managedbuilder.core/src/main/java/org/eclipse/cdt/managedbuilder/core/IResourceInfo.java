// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IResourceInfo: a configuration's settings for a folder or file.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IResourceInfo extends IBuildObject {
	IConfiguration getParent();

	/** The project-relative path of the folder or file. */
	IPath getPath();

	ITool[] getTools();

	ITool getTool(String id);

	boolean isExcluded();

	void setExclude(boolean excluded);
}
