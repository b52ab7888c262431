package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * To support [trace file] [Output to File] debug options,
 * messages must be written out to a file as they arrive
 */
public class MessageLogger implements DsfSession.SessionEndedListener
{
	/**
	 * Created lazily under the class lock in getInstance; gLaunchers is null until then.
	 */
	private static MessageLogger gLogger;
	private static Map<CCSLaunch, OutputStreamWriter> gLaunchers;

	/**
	 * Constructor
	 */
	private MessageLogger()
	{
		// Empty
	}

	/**
	 * @return MessageLogger the one and only instance of this singleton
	 */
	public synchronized static MessageLogger getInstance()
	{
		if (gLogger == null)
		{
			gLogger = new MessageLogger();
			gLaunchers = new HashMap<CCSLaunch, OutputStreamWriter>();
			
			// Register for notifications when each session ends
			DsfSession.addSessionEndedListener(gLogger);
		}
		return gLogger;
	}

	/**
	 * Open a file output stream for the launch
	 * 
	 * @param launch
	 */
	public synchronized void openStream(CCSLaunch launch)
	{
		// If stream already open for this launch, just return
		if (gLaunchers.containsKey(launch))
			return;
		
		// Get launch configuration if there is one
		ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();

		// Read whether to output to a trace file and what filename to use
		String traceFile = null;
		// Append is read only when a capture file is set; otherwise the file is truncated.
		boolean appendToFile = false;
		if (launchConfig != null)
		{
			try
			{
				traceFile = launchConfig.getAttribute("org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", (String)null);
				if (traceFile != null)
				{
					// See if this name is using string variables
					IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
					traceFile = manager.performStringSubstitution(traceFile);			
					appendToFile = launchConfig.getAttribute("org.eclipse.debug.ui.ATTR_APPEND_TO_FILE", false);
				}
			} 
			catch (CoreException e)
			{
			}
		}

		// If no trace file, exit now
		if (traceFile == null || launchConfig == null)
			return;

		// Open a file output stream
		try
		{
			File f = new File(traceFile);
			// File doesn't exist yet? 
			if (!f.exists())
			{
				// Create it
				f.createNewFile();
			}
			// With appendToFile false, existing file contents are truncated on open.
			FileOutputStream fileStream = new FileOutputStream(f, appendToFile);
			OutputStreamWriter fileWriter = new OutputStreamWriter(fileStream); 
			// Save this
			gLaunchers.put(launch, fileWriter);
		}
		catch (IOException e)
		{
			// On failure no writer is stored, so write() calls for this launch do nothing.
			CCSDebugUIPlugin.log(e);
		}
	}

	/**
	 * Close a file output stream for the launch
	 * 
	 * @param launch
	 */
	public synchronized void closeStream(CCSLaunch launch)
	{
		// Remove and close the file if it exists
		OutputStreamWriter fileWriter = gLaunchers.get(launch);
		if (fileWriter != null)
		{
			try
			{
				fileWriter.flush();
				fileWriter.close();
			}
			catch(IOException e)
			{
				CCSDebugUIPlugin.log(e);
			}
			// The entry is removed even when the close fails, so a failing writer is never reused.
			gLaunchers.remove(launch);
		}
	}

	/**
	 * Write a message to the file for the given launch
	 * 
	 * @param launch
	 * @param message
	 */
	public synchronized void write(CCSLaunch launch, String message)
	{
		// Add a message, if open
		OutputStreamWriter fileWriter = gLaunchers.get(launch);
		if (fileWriter != null)
		{
			try
			{
				fileWriter.write(message);
				// The flush after each message keeps the file current if the process ends without
				// closeStream.
				fileWriter.flush();
			}
			catch(IOException e)
			{
				CCSDebugUIPlugin.log(e);
			}
		}
	}
	
	/**
	 * SessionEndedListener implementation
	 * 
	 * @param session
	 * 
	 * @see org.eclipse.cdt.dsf.service.DsfSession.SessionEndedListener#sessionEnded(org.eclipse.cdt.dsf.service.DsfSession)
	 */
	@Override
	public synchronized void sessionEnded(DsfSession session) 
	{
		// Find the launch for this session
		for (CCSLaunch launch : gLaunchers.keySet())
		{
			// closeStream changes gLaunchers, so the loop must break straight away to avoid a
			// ConcurrentModificationException; at most one launch per session is closed.
			if (launch.getSession().equals(session))
			{				
				// Close the stream for launch
				closeStream(launch);
				break;
			}
		}
	}
}
