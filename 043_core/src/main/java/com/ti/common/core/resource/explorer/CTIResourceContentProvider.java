package com.ti.common.core.resource.explorer;

import org.eclipse.core.runtime.IPath;

/**
 * Lets an extension register a resource XML file and report changes so the resource explorer can
 * refresh its content.
 */
public interface CTIResourceContentProvider {

	/**
	 * prefix for the xml file
	 */
	public String ROOT_XMLFILE_PREFIX = "resource_explorer";
	
	/**
	 * allows for an xml file to be registered with the system.  This should be a file
	 * in the resource hierarchy - tipped to the user through the resource explorer
	 * @return the path for the resource xml file.  null if none
	 */
	public IPath getResourceXMLPath();
	
	/**
	 * @return true if the content provided by the extension point changed - used when a search has been executed
	 * on the system - allows for the content to be refreshed
	 */
	public boolean contentChanged();
	
}
