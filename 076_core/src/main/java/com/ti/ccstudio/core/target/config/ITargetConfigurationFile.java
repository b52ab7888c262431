package com.ti.ccstudio.core.target.config;

import org.eclipse.core.runtime.IPath;

/**
 * A target configuration (.ccxml) file, as the views and launches that offer one see it.
 */
public interface ITargetConfigurationFile {

	/**
	 * @return the name shown for the file
	 */
	String getName();

	/**
	 * @return the file's location in the file system
	 */
	IPath getLocation();
}
