/*
 * Builds the list of resource explorer XML locations once, in the constructor, from a
 * semicolon-separated system property, resolving relative entries against the install location.
 * Callers get that fixed list from getResourceXMLPaths; the single-path getter always gives null
 * and content is never reported as changed.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.resource.explorer.IResourceContentProvider2;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * The implementation of IResourceContentProvider that reads the resource explorer
 * XML files listed in the config.ini file.
 *
 */
public class ConfigINIContentProvider implements IResourceContentProvider2
{
	/**
	 * Returned as-is by getResourceXMLPaths, so callers share this list; it stays empty when the
	 * property is unset.
	 */
	private List<IPath> xmlPaths = new ArrayList<IPath>();

	public ConfigINIContentProvider()
	{
		final String folders = System.getProperty(ResourceExplorerPlugin.TIREX_XML_PATHS_PROP);

		if (folders != null)
        {
			IPath installPath = new Path(Platform.getInstallLocation().getURL().getPath());

			StringTokenizer tokens = new StringTokenizer(folders);

			while (tokens.hasMoreTokens())
			{
				// Passing ";" switches the tokenizer's delimiters to semicolons, so entries may
				// contain spaces and empty entries between ";;" are skipped.
				String token = tokens.nextToken(";");

				IPath xmlPath = new Path(token);

				// Example: "xml/a.xml;/opt/b.xml" gives <install>/xml/a.xml and /opt/b.xml.
				if (!xmlPath.isAbsolute())
		        {
		            xmlPath = installPath.append(xmlPath);
		        }

		        xmlPaths.add(xmlPath);
			}
        }
	}

	/**
     * @see com.ti.ccstudio.resource.explorer.IResourceContentProvider2#getResourceXMLPaths()
     */
    @Override
    public List<IPath> getResourceXMLPaths()
    {
        return xmlPaths;
    }

	/**
     * @see com.ti.ccstudio.resource.explorer.IResourceContentProvider#getResourceXMLPath()
     */
    @Override
    public IPath getResourceXMLPath()
    {
        return null;
    }

	/**
     * @see com.ti.ccstudio.resource.explorer.IResourceContentProvider#contentChanged()
     */
    @Override
    public boolean contentChanged()
    {
	    return false;
    }

}
