/*
 * Presents crash dump files from a "dmp" directory next to the temporary file directory as a
 * support activity, and only on win32. getDSDumpFiles scans that directory once for names ending
 * in ".dmp" and caches the array, so canEmailLog and getEmailAttachments see the same set for the
 * life of the object. The directory itself is the log location. getAdapter returns this activity
 * as its own ILogOpener, and openLogFile passes the location to the explorer command.
 */
package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.support.AbstractSupportActivity;
import com.ti.ccstudio.ui.support.ILogOpener;
import com.ti.utility.filesystem.DirectoryService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class DebugServerDumpFileSupportActivity extends AbstractSupportActivity implements ILogOpener
{
	/**
	 * Cache filled by the first getDSDumpFiles call and never rescanned, so dumps written later
	 * are not seen by this instance.
	 */
	private File					dumpFiles[];

	/**
	 * Evaluated once per instance and used as the answer for both isEnabled and canViewLog.
	 */
	private boolean					SUPPORTED_OS			= "win32".equals(Platform.getOS()); //$NON-NLS-1$

	public Object getAdapter(Class adapter)
	{
		if (adapter.equals(ILogOpener.class))
			return this;
		return super.getAdapter(adapter);
	}

	public void openLogFile(IPath logFile)
	{
		try
		{
			Runtime.getRuntime().exec("explorer " + logFile.toOSString()); //$NON-NLS-1$
		}
		catch (IOException x)
		{
			CCStudioPlugin.log(x);
		}
	}

	@Override
	public String getName()
	{
		return CCStudioUIMessages.Support_activity_label_debug_server_dump;
	}

	@Override
	public boolean canViewLog()
	{
		return SUPPORTED_OS;
	}

	public String getLogLocation()
	{
		return getDumpFileDir();
	}

	@Override
	public boolean isEnabled()
	{
		return SUPPORTED_OS;
	}

	@Override
	public boolean canEmailLog()
	{
		if (getDSDumpFiles().length > 0)
			return true;
		return false;
	}

	@Override
	public File[] getEmailAttachments()
	{
		return getDSDumpFiles();
	}

	private String getDumpFileDir()
	{
		// Path collapses the ".." segment, so a temporary directory of /a/tmp yields /a/dmp.
		return new Path(DirectoryService.instance().getTemporaryFileDir() + File.separator + ".." + File.separator + "dmp")
				.toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private File[] getDSDumpFiles()
	{
		if (dumpFiles == null)
		{
			String dumpFilePath = getDumpFileDir();
			dumpFiles = new File(dumpFilePath).listFiles(new FileFilter()
			{
				public boolean accept(File pathname)
				{
					return pathname.getName().endsWith(".dmp"); //$NON-NLS-1$
				}
			});
			// listFiles returns null when the directory is missing or unreadable, so an empty
			// array is cached instead, which lets canEmailLog check the length.
			if (dumpFiles == null)
				dumpFiles = new File[0];
		}
		return dumpFiles;
	}
}
