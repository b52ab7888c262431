/*
 * Extends the CDT managed output name provider with a call that returns the output paths of a
 * primary tool for the given input resources.
 */
package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public interface IXManagedOutputNameProvider extends IManagedOutputNameProvider {
	IPath[] getAllOutputNames(ITool primaryTool, IPath[] inputResources);
}
