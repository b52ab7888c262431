// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.IMakeTarget: a make target of a project that can be built.
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IMakeTarget extends IMakeBuilderInfo {
	String BUILD_TARGET = MakeCorePlugin.PLUGIN_ID + ".build.target"; //$NON-NLS-1$

	String getName();

	String getTargetBuilderID();

	IContainer getContainer();

	void build(IProgressMonitor monitor) throws CoreException;
}
