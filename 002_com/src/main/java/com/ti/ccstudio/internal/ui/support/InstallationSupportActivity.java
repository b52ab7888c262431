/*
 * Support activity for installer logs whose locations are read from ccs.properties in the Eclipse
 * install location. getMainInstallationLogFile takes the value after "ij_logfile", and
 * getInstallationLogFiles takes the value after "ij_logdir" and lists every file under it. Each
 * result is cached on first use. If anything fails while reading, the result is a File named
 * "none" or an empty array, so callers never receive null.
 */
package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.support.AbstractSupportActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;

public class InstallationSupportActivity extends AbstractSupportActivity
{
	/**
	 * Never null after the first getLogLocation call, because getMainInstallationLogFile returns
	 * the "none" File on failure.
	 */
	private File	mainLogFile;
	private File[]	allLogFiles;

	public InstallationSupportActivity()
	{
	}

	public String getName()
	{
		return CCStudioUIMessages.Support_activity_label_installation;
	}

	public String getLogLocation()
	{
		if (mainLogFile == null)
		{
			mainLogFile = getMainInstallationLogFile();
		}
		// The result is never null, so canViewLog always returns true.
		return mainLogFile.getPath();
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean canEmailLog()
	{
		return true;
	}

	public File[] getEmailAttachments()
	{
		if (allLogFiles == null)
		{
			allLogFiles = getInstallationLogFiles();
		}
		return allLogFiles;
	}

	public boolean canViewLog()
	{
		if (getLogLocation() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private File[] getInstallationLogFiles()
	{
		File installLog = new File(Platform.getInstallLocation().getURL().getPath() + File.separator + "ccs.properties"); //$NON-NLS-1$
		try
		{
			InputStreamReader is = new InputStreamReader(new FileInputStream(installLog));
			String content = ""; //$NON-NLS-1$
			int ch = 0;
			// Reads one char at a time in the default charset, building up the whole file content.
			while ((ch = is.read()) != -1)
			{
				content += (char) ch;
			}
			StringTokenizer st = new StringTokenizer(content, "\n\r"); //$NON-NLS-1$
			while (st.hasMoreTokens())
			{
				String line = st.nextToken().trim();
				// The first line starting with the key is used, and any later matches are ignored.
				if (line.startsWith("ij_logdir")) //$NON-NLS-1$
				{
					line = line.replaceFirst("ij_logdir", ""); //$NON-NLS-1$ //$NON-NLS-2$
					line = line.trim();
					// Drops the key and the one character after it. For example
					// "ij_logdir=C:/logs" becomes "=C:/logs" and then "C:/logs".
					File file = new File(line.substring(1));
					// The ".*" pattern asks getAllFiles for every file in the log directory.
					return getAllFiles(file, ".*", true).toArray(new File[0]); //$NON-NLS-1$
				}
			}
		}
		catch (Exception e)
		{
		}
		// A missing file, an unreadable file or the absence of an ij_logdir line all end here with
		// no attachments.
		return new File[0];
	}

	private File getMainInstallationLogFile()
	{
		File installLog = new File(Platform.getInstallLocation().getURL().getPath() + File.separator + "ccs.properties"); //$NON-NLS-1$
		try
		{
			InputStreamReader is = new InputStreamReader(new FileInputStream(installLog));
			String content = ""; //$NON-NLS-1$
			int ch = 0;
			while ((ch = is.read()) != -1)
			{
				content += (char) ch;
			}
			StringTokenizer st = new StringTokenizer(content, "\n\r"); //$NON-NLS-1$
			while (st.hasMoreTokens())
			{
				String line = st.nextToken().trim();
				if (line.startsWith("ij_logfile")) //$NON-NLS-1$
				{
					line = line.replaceFirst("ij_logfile", ""); //$NON-NLS-1$ //$NON-NLS-2$
					line = line.trim();
					// Same parsing as the ij_logdir case: "ij_logfile=/tmp/i.log" yields the File
					// /tmp/i.log.
					return new File(line.substring(1));
				}
			}
		}
		catch (Exception e)
		{
		}
		// The placeholder name keeps getLogLocation from failing when no log file is known.
		return new File("none"); //$NON-NLS-1$
	}
}
