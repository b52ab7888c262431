package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;

/**
 * Singleton used to obtain available project management services.
 * 
 */
public final class ProjectServiceFactory {
	
	/**
	 * Instance of this factory.
	 */
	public static final ProjectServiceFactory INSTANCE = new ProjectServiceFactory();
	

	/**
	 * Returns the current {@link AProjectCreationService instance}.
	 */
	public AProjectCreationService getProjectCreationService() {
		// Looked up on each call, so the plug-in must be active and the result follows any change
		// of delegate factory.
		return CommonProjectCorePlugin.getDefault().getDelegateFactory().getProjectCreationService();
	}

	/**
	 * Returns the current {@link AProjectModificationService instance}.
	 */
	public AProjectModificationService getProjectModificationService() {
		return CommonProjectCorePlugin.getDefault().getDelegateFactory().getProjectModificationService();
	}

	/**
	 * A private constructor keeps INSTANCE as the only instance.
	 */
	private ProjectServiceFactory() {}
}
