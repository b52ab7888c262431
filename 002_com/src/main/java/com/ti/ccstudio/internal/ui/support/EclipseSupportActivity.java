/*
 * Support activity for the Eclipse workspace log. Viewing and clearing act on the platform log
 * file in place. Emailing instead collects files written into the temporary directory: a copy of
 * the workspace log, a system summary from ConfigurationInfo, and a properties file holding the
 * branding bundle's build ids. It adds any files matching "hs.*log" from the install directory and
 * the debug server dmp directory. The hs log list is cached per instance, while the copied and
 * generated files are rewritten on each getEmailAttachments call.
 */
package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.support.AbstractSupportActivity;
import com.ti.utility.filesystem.DirectoryService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.ConfigurationInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EclipseSupportActivity extends AbstractSupportActivity
{
	private static final String		ECLIPSE_CONFIG_FILE	= "EclipseConfig.log";					//$NON-NLS-1$
	private static final String		ECLIPSE_WS_FILE		= "EclipseWS.log";						//$NON-NLS-1$
	private static final String		CCS_PROPERTIES	= "ccs.properties"; //$NON-NLS-1$
	/**
	 * Cache filled on the first getHSLogs call.
	 */
	private File			hsLogs[];

	/**
	 * Get the log file location from the eclipse workspace. If an error occurs while attempting to copy the log
	 * file to the temporary directory, then we will return the logfile location as defined
	 * by the eclipse platform.
	 */
	public static IPath getWSLogFilePath()
	{
		File destFile = new File(getTempDir(), ECLIPSE_WS_FILE);
		File srcFile = Platform.getLogFileLocation().toFile();
		try
		{
			copyFile(srcFile, destFile);
		}
		catch (IOException e)
		{
			// If the copy fails, the live platform log path is returned instead, so a caller still
			// gets a log to attach.
			return Platform.getLogFileLocation();
		}
		return new Path(destFile.getAbsolutePath());
	}

	@Override
	public String getName()
	{
		return CCStudioUIMessages.Support_activity_label_eclipse;
	}

	@Override
	public String getLogLocation()
	{
		// Converts the platform log location to an absolute path in OS separator form.
		return new Path(Platform.getLogFileLocation().toFile().getAbsolutePath()).toOSString();
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean canEmailLog()
	{
		return true;
	}

	@Override
	public File[] getEmailAttachments()
	{
		// Attachments come in a fixed order: workspace log copy, system summary, properties file,
		// then the hs logs.
		File logFile = getWSLogFilePath().toFile();
		File systemSummaryFile = getSystemSummaryFile();
		File ccsPropertiesFile = getCCSPropertiesFile();
		// Get HS logs for main install dir and DS dump dir
		File[] hsLogs = getHSLogs();
		List<File> result = new ArrayList<File>();
		result.add(logFile);
		result.add(systemSummaryFile);
		result.add(ccsPropertiesFile);
		result.addAll(Arrays.asList(hsLogs));
		return result.toArray(new File[0]);
	}

	@Override
	public boolean canViewLog()
	{
		// Needs only a non-null location; it does not check that the file exists.
		if (getLogLocation() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean canClearLog()
	{
		if (getLogLocation() != null)
			return true;
		return false;
	}

	@Override
	public void clearLog()
	{
		String filePath = getLogLocation();
		if (filePath != null)
		{
			File file = new File(filePath);
			clearFile(file);
		}
	}

	public static File getCCSPropertiesFile()
	{
		String tempDir = getTempDir();
		if (tempDir != null)
		{
			String path = new File(tempDir, CCS_PROPERTIES).getPath();
			File file = new File(path);
			try {
				// Empty defaults mean the properties file is still written with blank ids when the
				// branding bundle or its mapping file is missing.
				String productId = ""; //$NON-NLS-1$
				String ideId = ""; //$NON-NLS-1$
				String BT_PLUGIN = "com.ti.ccstudio.branding"; //$NON-NLS-1$
				final String ABOUT_MAPPINGS = "about.mappings";
				final String KEY_PROD_ID = "4";
	
				// Get the plug-in providing the about info.
				Bundle brandingBundle = Platform.getBundle(BT_PLUGIN);
				if (brandingBundle != null)
				{
	
					Version version = brandingBundle.getVersion();
					// The IDE build id is the branding bundle's OSGi version string.
					ideId = version.toString();
					
					URL entry = brandingBundle.getEntry(ABOUT_MAPPINGS);
					if (entry != null) {
						// toFileURL extracts the entry to a local file when the bundle is packed,
						// so that FileInputStream can open it.
						entry = FileLocator.toFileURL(entry);
						File mappingFile = new File(entry.getPath());
						Properties properties = new Properties();
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(mappingFile));
						properties.load(is);
						// The product id is read from the KEY_PROD_ID entry and falls back to an
						// empty string when the entry is absent.
						productId = properties.getProperty(KEY_PROD_ID, ""); //$NON-NLS-1$
						is.close();
					}
				}
				
		        Properties properties = new Properties();
		    	
				// FileOutputStream truncates, so each call replaces the file written by the
				// previous one.
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		        properties.put("product.buildId", productId);
		        properties.put("ide.buildId", ideId);
		        // Properties.store writes the comment line and a timestamp line ahead of the two
		        // entries.
		        properties.store( os, "Code Composer Studio Component version"); //$NON-NLS-1$
		        os.close();
		        
				return file;
			}
			catch (Exception e)
			{
				// Any failure, including an I/O error on either stream, is logged and the method
				// returns null.
				CCStudioUIPlugin.log("Failed to get CCS component version file.", e); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	public static File getSystemSummaryFile()
	{
		String tempDir = getTempDir();
		if (tempDir != null)
		{
			String path = new File(tempDir, ECLIPSE_CONFIG_FILE).getPath();
			File file = new File(path);
			try
			{
				// Uses the Eclipse UI internal ConfigurationInfo class to build the same text the
				// platform shows as its configuration summary.
				String systemSummary = ConfigurationInfo.getSystemSummary();
				// The summary is written in the platform default charset.
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
				writer.write(systemSummary);
				writer.close();
				return file;
			}
			catch (Exception e)
			{
				CCStudioUIPlugin.log("Failed to get system summary file.", e); //$NON-NLS-1$
			}
		}
		return null;
	}

	private File[] getHSLogs()
	{
		if (hsLogs == null)
		{
			// Get files from ccs installation 
			String installDir = DirectoryService.instance().getInstallDir();
			// The last argument is true here, unlike the false used for the dmp directory below.
			List<File> baseLogFiles = Arrays.asList(getAllFiles(new File(installDir), "hs.*log", true).toArray(new File[0])); //$NON-NLS-1$

			// Get hs log files for debug server dumps
			String dsDumpDir = DirectoryService.instance().getTemporaryFileDir() + File.separator + ".." + File.separator + "dmp"; //$NON-NLS-1$ //$NON-NLS-2$
			List<File> dsDumpLogFiles = Arrays.asList(getAllFiles(new File(dsDumpDir), "hs.*log", false).toArray(new File[0])); //$NON-NLS-1$

			List<File> files = new ArrayList<File>();
			files.addAll(baseLogFiles);
			files.addAll(dsDumpLogFiles);

			// Install-directory matches come first, followed by matches from the dmp directory.
			hsLogs = files.toArray(new File[0]);
		}
		return hsLogs;
	}
}
