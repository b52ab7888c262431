// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider: names a tool's outputs from its inputs.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IManagedOutputNameProvider {
	IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames);
}
