package com.ti.ccstudio.resource.explorer;

import org.eclipse.ui.IWorkbenchPart;

/**
 * This interface provides a way for the Resource Explorer
 * to interoperate with the Web Application View
 */
public interface IWebAppDelegate {
    
    /**
     * Method used by the Resource Explorer to request that a
     * internal web viewer be opened to host a given URL
     * 
     * @param path the URL for the web application to be loaded
     * @param input a JSON string containing parameters to load in the app
     */
    public IWorkbenchPart openApplicationViewer(final String path, final String input);
}
