/*
 * Callback run against a given project; ProjectTemplate holds one as its initializer.
 */
package com.ti.common.project.core.templates;

import org.eclipse.core.resources.IProject;

public interface IProjectInitializer {
	public void run(IProject project);
}
