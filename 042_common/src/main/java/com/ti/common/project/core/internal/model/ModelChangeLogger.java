/*
 * Writes error, warning, note and plain messages about project model changes to a log file in the
 * project's directory, opening it lazily in append mode on first use. Messages are deduplicated
 * per context, either a tool or a shared root context, so the same text is written at most once
 * per context for the lifetime of this object. Tool-scoped messages are grouped under a tool
 * header, preceded by a timestamped configuration header whenever the tool's configuration differs
 * from the last one written. dispose closes the file, and problemsFound reports whether any error
 * or warning was logged.
 */
package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;

public class ModelChangeLogger
{
	/**
	 * Constants.
	 */
	
	public static final String LOG_FILE_NAME = "project.log";
	
	private static final String ROOT_CONTEXT = "ROOT";
	
	/**
	 * Formats.
	 */
	
	private static final String FMT__ERROR         = "!ERROR: {0}";
	private static final String FMT__WARNING       = "!WARNING: {0}";
	private static final String FMT__NOTE          = "!NOTE: {0}";
	private static final String FMT__CONFIGURATION = "!CONFIGURATION: ''{0}'' [{1}]";
	private static final String FMT__TOOL          = "\t!TOOL: ''{0}''";
	
	/**
	 * Strings
	 */
	
	private static final String STR_EMPTY   = "";
	private static final String STR_NEWLINE = "\n";
	private static final String STR_TAB     = "\t";
	
	/**
	 * Privates
	 */
	
	private final IProject project;
	private IConfiguration currentConfiguration;
	private ITool currentTool;
	/**
	 * Maps each context, an ITool or ROOT_CONTEXT, to the message texts already seen in it.
	 */
	private Map<Object, Set<String>> messageCache = new HashMap<Object, Set<String>>();
	/**
	 * Set only by errors and warnings, never by notes or plain messages.
	 */
	private boolean problemsFound;
	private PrintWriter log;
	
	/**
	 * Constructor
	 */
	
	public ModelChangeLogger(IProject project)
	{
		this.project = project;
	}
	
	/**
	 * public 
	 */
	
	public void dispose()
	{
		if (log != null)
		{
			log.close();
			log = null;
		}
	}
	
	public boolean problemsFound()
	{
		return problemsFound;
	}
	
	public void logError(Throwable t)
	{
		// Stack traces bypass the message cache, so the same throwable logged twice is written
		// twice.
		logError(t, getLogWriter());
	}
	
	public void logError(String msg)
	{
		if (!cacheContains(msg))
		{
			logError(msg, getLogWriter());
		}
	}
	
	public void logWarning(String msg)
	{
		if (!cacheContains(msg))
		{
			logWarning(msg, getLogWriter());
		}
	}
	
	public void logNote(String msg)
	{
		if (!cacheContains(msg))
		{
			logNote(msg, getLogWriter());
		}
	}
	
	public void logMessage(String msg)
	{
		if (!cacheContains(msg))
		{
			logMessage(msg, getLogWriter());
		}
	}
	
	public void logError(ITool tool, Throwable t)
	{
		logError(t, getLogWriter(tool));
	}
	
	public void logError(ITool tool, String msg)
	{
		if (!cacheContains(msg, tool))
		{
			logError(msg, getLogWriter(tool));
		}
	}
	
	public void logWarning(ITool tool, String msg)
	{
		if (!cacheContains(msg, tool))
		{
			logWarning(msg, getLogWriter(tool));
		}
	}
	
	public void logNote(ITool tool, String msg)
	{
		if (!cacheContains(msg, tool))
		{
			logNote(msg, getLogWriter(tool));
		}
	}
	
	public void logMessage(ITool tool, String msg)
	{
		if (!cacheContains(msg, tool))
		{
			logMessage(msg, getLogWriter(tool));
		}
	}
	
	/*
	 * private
	 */
	
	private void logError(Throwable t, PrintWriter w)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		logError(sw.toString(), w);
	}
	
	private void logError(String msg, PrintWriter w)
	{
		logText(MessageFormat.format(FMT__ERROR, msg), w);
		problemsFound = true;
	}
	
	private void logWarning(String msg, PrintWriter w)
	{
		logText(MessageFormat.format(FMT__WARNING, msg), w);
		problemsFound = true;
	}
	
	private void logNote(String msg, PrintWriter w)
	{
		logText(MessageFormat.format(FMT__NOTE, msg), w);
	}
	
	private void logMessage(String msg, PrintWriter w)
	{
		logText(msg, w);
	}
	
	private void logText(String text, PrintWriter w)
	{
		if (w == null)
		{
			return;
		}
		
		String prefix = STR_EMPTY;

		// currentTool is never cleared, so once a tool section has started, messages logged
		// without a tool are also indented by two tabs.
		if (currentTool != null)
		{
			prefix = STR_TAB + STR_TAB;
		}
		
		// Line endings are normalised to \n and every line after the first gets the prefix; with a
		// tool set, 'a\r\nb' becomes two lines each starting with two tabs.
		text = text.replaceAll("\\n\\r", STR_NEWLINE);
		text = text.replaceAll("\\r\\n", STR_NEWLINE);
		text = text.replaceAll("\\n", STR_NEWLINE + prefix);
		
		w.println(prefix + text);
		w.println();
	}
	
	private PrintWriter getLogWriter(ITool tool)
	{
		log = getLogWriter();
		
		if (log == null)
		{
			return null;
		}
		
		// Headers are written only when the tool differs from the previous one, so consecutive
		// messages for one tool share a single header.
		if (tool != currentTool)
		{
			IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
			
			if (configuration != currentConfiguration)
			{
				log.println();
				log.println(MessageFormat.format(FMT__CONFIGURATION, configuration.getId(), GregorianCalendar.getInstance().getTime().toString()));
				log.println();
				currentConfiguration = configuration;
			}
			
			log.println(MessageFormat.format(FMT__TOOL, tool.getId()));
			log.println();
			currentTool = tool;
		}
		
		return log;
	}
	
	private PrintWriter getLogWriter()
	{
		if (log == null)
		{
			try
			{
				File logFile = new File(project.getLocation().toString(), LOG_FILE_NAME);
				
				if (!logFile.exists())
				{
					logFile.createNewFile();
				}
				
				// Append mode keeps output from earlier sessions, and autoflush pushes each
				// println to the file.
				log = new PrintWriter(new FileWriter(logFile, true), true);
			}
			catch (Exception x)
			{
				// On failure log stays null, so the message is dropped and the next call tries to
				// open the file again.
				CommonProjectCorePlugin.log(x);
			}
		}
		
		return log;
	}
	
	private boolean cacheContains(String msg)
	{
		return cacheContains(msg, ROOT_CONTEXT);
	}
	
	private boolean cacheContains(String msg, Object context)
	{
		Set<String> msgs = messageCache.get(context);
		if (msgs == null)
		{
			messageCache.put(context, msgs = new HashSet<String>());
		}
		
		// The message is recorded as seen before any writer is fetched, so a message dropped
		// because the file could not be opened is not written later either.
		if (msgs.contains(msg))
		{
			return true;
		}
		
		msgs.add(msg);
		return false;
	}
}
