// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo: the source a dependency calculation is for.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public interface IManagedDependencyInfo {
	IPath getSource();

	IBuildObject getBuildContext();

	ITool getTool();

	IPath getTopBuildDirectory();
}
