package com.ti.common.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * IDE services: installation location, base package repository, project 
 * handling and deferred execution, together with IDE wide shared settings.
 * 
 */
public interface IIDEServices extends IIDESettings {
	
	/**
	 * Paths of the IDE installation and of the base package repository.
	 */
	public IPath getInstallLocation();	
	IPath getBasePackageRepository();

	public boolean handlesProject(IProject project);

	/**
	 * Defers the runnable until the IDE reports that it is ready.
	 */
	public void runWhenReady(Runnable runnable);

}
