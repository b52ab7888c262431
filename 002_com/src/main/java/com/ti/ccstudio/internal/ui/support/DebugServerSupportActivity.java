/*
 * Wraps the debug server log kept by DSLogger as a support activity. The log location is the
 * logger configuration's file as a string, or an empty string if no file is set, and that string
 * decides canEmailLog, canViewLog, canClearLog and the single attachment. clearLog points the
 * logger at a scratch file in the temp directory, truncates the real file with clearFile, then
 * points the logger back. onProperties shows a dialog seeded with the current state and applies
 * only the location or enabled flag that changed.
 */
package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.internal.ui.support.dialog.DebugServerPropertiesDialog;
import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.support.AbstractSupportActivity;
import com.ti.logger.impl.DSLogger;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class DebugServerSupportActivity extends AbstractSupportActivity
{
	@Override
	public String getName()
	{
		return CCStudioUIMessages.Support_activity_label_debug_server;
	}

	@Override
	public String getLogLocation()
	{
		File logFile = DSLogger.getLoggerConfiguration().getLogFile();
		if (logFile != null)
			return logFile.toString();
		// Returns an empty string rather than null, so callers must test the length; the null
		// checks in the other methods never match this result.
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isEnabled()
	{
		return DSLogger.getLogger().isEnabled();
	}

	@Override
	public boolean canEmailLog()
	{
		if (getLogLocation() == null || getLogLocation().length() <= 0)
		{
			return false;
		}
		return true;
	}

	@Override
	public File[] getEmailAttachments()
	{
		String logLocation = getLogLocation();
		if (logLocation.length() > 0)
		{
			return new File[]
			{ new File(logLocation) };
		}
		return new File[0];
	}

	@Override
	public boolean canViewLog()
	{
		String log = getLogLocation();
		if (log == null || log.length() <= 0)
			return false;
		return true;
	}

	@Override
	public boolean canClearLog()
	{
		String location = getLogLocation();
		// Unlike canViewLog and canEmailLog, this check trims first, so a whitespace-only location
		// counts as no log.
		if (location == null || location.trim().length() <= 0)
			return false;
		return true;
	}

	@Override
	public void clearLog()
	{
		String logLocation = getLogLocation();
		if (logLocation == null || logLocation.trim().length() <= 0)
		{
			// Nothing to do
		}
		else
		{
			try
			{
				File logFile = DSLogger.getLoggerConfiguration().getLogFile();
				File tmpFile = null;
				// Point the logger at a temporary file while the log is cleared
				if (logFile != null && logFile.getPath().length() > 0)
					tmpFile = new File(getTempDir(), "ds.log"); //$NON-NLS-1$
				// A scratch file exists only when the configured log file has a non-empty path;
				// otherwise the logger keeps its file while it is cleared.
				if (tmpFile != null)
					DSLogger.getLoggerConfiguration().setLogFile(tmpFile);
				// Truncates the path taken from getLogLocation, which is the same file the logger
				// was just moved off.
				clearFile(new File(logLocation));
				// Set the logger back...
				DSLogger.getLoggerConfiguration().setLogFile(logFile);
				// The scratch file is deleted only after the logger has been set back, so the
				// logger no longer targets it.
				if (tmpFile != null)
					tmpFile.delete();
			}
			catch (IOException x)
			{
				CCStudioUIPlugin.log("Failed to clear log file.", x); //$NON-NLS-1$
			}
		}
	}

	@Override
	public boolean hasProperties()
	{
		return true;
	}

	@Override
	public void onProperties(Shell parent)
	{
		DebugServerPropertiesDialog dlg = new DebugServerPropertiesDialog(parent, isEnabled(), getLogLocation());
		if (dlg.open() == Window.OK)
		{
			try
			{
				String location = dlg.getLocation();
				boolean enabled = dlg.getEnabled();

				// Setters are called only for real changes, so pressing OK with nothing edited
				// leaves the logger configuration untouched.
				if (!getLogLocation().equals(location))
				{
					DSLogger.getLoggerConfiguration().setLogFile(new File(location));
				}
				if (isEnabled() != enabled)
				{
					DSLogger.getLoggerConfiguration().enable(enabled);
				}
			}
			catch (IOException e)
			{
				// An IOException from either setter is shown to the user; if the location was
				// already applied and enabling then fails, the new location stays in effect.
				MessageDialog.openError(parent, CCStudioUIMessages.Support_dialog_error_dialog_title, e.getMessage());
			}
		}
	}
}
