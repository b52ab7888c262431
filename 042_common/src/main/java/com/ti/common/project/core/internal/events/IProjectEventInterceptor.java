package com.ti.common.project.core.internal.events;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Called before an import completes, so the project can be prepared first; the returned path is
 * where the project ends up locally.
 */
public interface IProjectEventInterceptor {

    /**
     * Perform any operations on the project that is about to be imported.
     * 
     * @param project the project that is about to be imported.
     * @throws CoreException if there was a problem with project preparation operations.
     * @return the local path of the resulting project.
     */
    public String onProjectImportIntercepted(IProject project) throws CoreException;
}
