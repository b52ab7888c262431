package com.ti.ccstudio.resource.explorer;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Extension interface for the resourcecontent provider. This one adds a method that allows
 * you to specify file paths for your rm.xml files. These are in the same format as what would 
 * be sent to the Resource Explorer editor from another application.
 */
public interface IResourceContentProvider2 extends IResourceContentProvider {
	/**
	 * Returns an array of bundle relative paths that you wish to send to the
	 * Resource Explorer editor.
	 * @return the list of bundle relative paths to send to the editor. May return null.
	 */
	public List<IPath> getResourceXMLPaths();
}
