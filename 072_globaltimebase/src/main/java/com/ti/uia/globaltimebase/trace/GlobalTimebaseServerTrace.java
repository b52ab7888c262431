package com.ti.uia.globaltimebase.trace;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GlobalTimebaseServerTrace
{
	//-- Trace flags that can be safely modified at any time
	
	/// <summary>
	/// HaltTraceOnError - true if we should stop sending trace to the output window
	/// once an error is logged; false otherwise.
	/// </summary>
	public static boolean IsHaltTraceOnError = false;

	/// <summary>
	/// HaltTraceOnWarning - true if we should stop sending trace to the output window
	/// once a warning is logged; false otherwise.
	/// </summary>
	public static boolean IsHaltTraceOnWarning = false;

	/// <summary>
	/// TraceSentToOutputWindow - true if we should send debugging messages to the output window;
	///  false otherwise.
	/// </summary>
	public static boolean IsTraceSentToOutputWindow = false;

	/// <summary>
	/// If true, log messages will be sent to the Eclipse Error Log window.
	/// </summary>
	public static boolean IsTraceSentToErrorLog = false;

	/// <summary>
	/// TimestampEnabled - true if we should prepend the trace with time stamps
	/// </summary>
	public static boolean IsTimestampEnabled = false;

	/// <summary>
	/// TargetNameEnabled - true if we should include the target name in the trace
	/// </summary>
	public static boolean IsTargetNameEnabled = false;

	/// <summary>
	/// TraceErrorsEnabled - true if we should display trace messages representing errors;
	/// false otherwise.
	/// </summary>
	public static boolean IsTraceErrorsEnabled = false;
	/// <summary>
	/// TraceWarningsEnabled - true if we should display trace messages representing warnings;
	///  false otherwise.
	/// </summary>
	public static boolean IsTraceWarningsEnabled = false;

	/// <summary>
	/// TraceTransactionsEnabled - true if we should display trace messages representing
	///  transactions with the target; false otherwise.
	/// </summary>
	public static boolean IsTraceTransactionsEnabled = false;
	/// <summary>
	/// TraceEventsEnabled - true if we should display trace messages representing events
	/// </summary>
	public static boolean IsTraceEventsEnabled = false;

	/// <summary>
	/// TraceInfoEnabled - true if we should display informational trace messages;
	/// false otherwise.
	/// </summary>
	public static boolean IsTraceInfoEnabled = false;

	/// <summary>
	/// Indicates that verbose trace messages should be displayed
	/// </summary>
	public static boolean IsTraceVerboseEnabled = false;

	/// <summary>
	/// Indicates that Object Lifecycle trace messages should be displayed
	/// </summary>
	public static boolean IsTraceObjectLifecycleEnabled = false;

	/**
	 * Neither address bound is read anywhere in this class.
	 */
	public static long verboseTraceMaxAdrs = -8;
	public static long verboseTraceMinAdrs = -1;

	public static int prevTimeInMs = 0; // for computing elapsed time
	
	public static int CtrvTraceLevel = 0;
	public static int MptvTraceLevel = 0;
	
	/// <summary>
	/// LogFileName - Filename of the log file in which to write trace messages
	/// </summary>
	public static String LogFileName = "";

	/// <summary>
	/// logFileOutputStream - FileWriter object for writing to a log file.
	/// </summary>
	public static FileWriter logFileOutputStream = null;
	
	private static ILog PluginLog = null;

	/// <summary>
	/// Returns true if any trace messages are enabled.
	/// </summary>
	public static boolean IsTracingEnabled()
	{
		// Transactions and events are not counted here, so a configuration with only those flags
		// reports tracing as disabled.
		boolean result = IsTraceErrorsEnabled |
				IsTraceWarningsEnabled | 
				IsTraceInfoEnabled | 
				IsTraceVerboseEnabled |
				IsTraceObjectLifecycleEnabled;

		return result;
	}

	private static boolean isTraceOptionEnabled(EnumTraceLevel traceLevel)
	{
		boolean result = false;
		switch (traceLevel)
		{
			case NONE:
				break;
			case ERRORS:
				result = IsTraceErrorsEnabled;
				break;
			case WARNINGS:
				result = IsTraceWarningsEnabled;
				break;
			case TRANSACTIONS:
				result = IsTraceTransactionsEnabled;
				break;
			case EVENTS:
				result = IsTraceEventsEnabled;
				break;
			case INFO:
				result = IsTraceInfoEnabled;
				break;
			case VERBOSE:
				result = IsTraceVerboseEnabled;
				break;
			case OBJECT_LIFECYCLE:
				result = IsTraceObjectLifecycleEnabled;
				break;
			default:
				break;
		}
		
		return result;			
	}
	
    public static void setLog(ILog value)
    {
    	PluginLog = value;
    }

	/**
	 * Sets the six level flags cumulatively: the given level and every lower one are on, and every
	 * higher one is off. For example, EVENTS turns on events, transactions, warnings and errors.
	 * OBJECT_LIFECYCLE matches no branch and changes nothing; its flag is never touched here.
	 */
	public static void setMinTraceLevel(EnumTraceLevel traceLevel)
	{
		if (traceLevel.compareTo(EnumTraceLevel.VERBOSE) == 0 )
		{
			IsTraceVerboseEnabled = true;
			IsTraceInfoEnabled = true;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.INFO) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = true;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.EVENTS) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.TRANSACTIONS) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.WARNINGS) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.ERRORS) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = false;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.NONE) == 0 )
		{
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = false;
			IsTraceErrorsEnabled = false;
		}
	}

	public static void logException(String strMessage, String strSenderName, Exception ex)
	{
		String strTargetDescription = ""; 
		// The empty target description means no "[target]" prefix is added.
		log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, ex, strTargetDescription);
		// Only console output stops. File and error-log output continue.
		if (IsHaltTraceOnError)
			IsTraceSentToOutputWindow = false;
	}

	public static void logError(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, null, strTargetDescription);
		if (IsHaltTraceOnError)
			IsTraceSentToOutputWindow = false;
	}

	public static void logWarning(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.WARNINGS, true, strMessage, strSenderName, null, strTargetDescription);
		if (IsHaltTraceOnWarning)
			IsTraceSentToOutputWindow = false;
	}

	public static void logTransaction(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.TRANSACTIONS, true, strMessage, strSenderName, null, strTargetDescription);
	}

	public static void logEvent(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.EVENTS, true, strMessage, strSenderName, null, strTargetDescription);
	}

	public static void logInfo(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.INFO, false, strMessage, strSenderName, null, strTargetDescription);
	}

	public static void logVerbose(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.VERBOSE, false, strMessage, strSenderName, null, strTargetDescription);
	}

	public static void logLifecycle(String strMessage, String strSenderName)
	{
		String strTargetDescription = ""; 
		log(false, EnumTraceLevel.OBJECT_LIFECYCLE, false, strMessage, strSenderName, null, strTargetDescription);
	}

	public static void drawLineOfDashes()
	{
		logString("-------------------------------------------------------------------");
	}
	
	/// <summary>
	/// General method for formatting and displaying trace messages.
	/// </summary>
	/// <param name="raiseAssert">Indicates whether an assertion failure should be raised
	/// (when assertions are enabled) or the trace message simply written (false)</param>
	/// <param name="strMessage">Message to display</param>
	public static void log(boolean raiseAssert, EnumTraceLevel traceLevel, boolean drawLineOfDashes, String strMessage, String strSenderName, Exception ex, String strTargetDescription)
	{
		// Only the single flag for this level is consulted. VERBOSE does not imply INFO here; the
		// cumulative behaviour comes from setMinTraceLevel.
		if (!isTraceOptionEnabled(traceLevel)) return;

		if (LogFileName.length() > 0)
		{
		    try
		    {
		        // The file is opened lazily on the first enabled message and kept open until
		        // closeLogs(). If opening fails, the stream stays null and the next message tries
		        // again.
		        if (null == logFileOutputStream)
		        {
		            //-- Open up the log file
		    	logFileOutputStream = new FileWriter(LogFileName);
		        }
		    }
		    catch (Exception e)
		    {
		        // Called before any file is open, so this note reaches standard output only when
		        // output-window trace is on.
		        logString("GlobalTimebase: Error opening log file " + LogFileName + " [" + e.getMessage() + "]");
		    }
		}

		String strTargetName = "";
		if (strTargetDescription.length() > 0)
		{
			strTargetName = "[" + strTargetDescription + "] ";
		}
		
		// With assertions enabled (-ea), an error message fails here before anything is written.
		// Without them, both asserts do nothing.
		assert !raiseAssert;

		if (drawLineOfDashes)
			logString("-------------------------------------------------------------------\n");
		logString(traceLevel, strTargetName, strSenderName, strMessage, ex);
		assert !raiseAssert : strMessage;
	}

	/// <summary>
	/// General method for formatting and displaying trace messages for the common library modules.
	/// </summary>
	/// <param name="strSenderName">Name of the calling module</param>
	/// <param name="strMessage">Message string</param>
	public static void logString(EnumTraceLevel traceLevel, String strTargetName, String strSenderName, String strMessage, Exception ex)
	{
		int logTraceLevel = 0;
		String strEvent = "";

		if (IsTargetNameEnabled)
			strEvent += strTargetName;
		strEvent += strSenderName + ": " + strMessage;

		// INFO and VERBOSE print no prefix. OBJECT_LIFECYCLE and NONE fall to the default and keep
		// severity 0, the same value as IStatus.OK.
		switch (traceLevel)
		{
			case  ERRORS:
				logString("---ERROR-----" + strTargetName + "------------------------------------------------------\n");
				logString("ERROR: ");
				logTraceLevel = IStatus.ERROR;
				break;
			case WARNINGS:
				logString("WARNING: ");
				logTraceLevel = IStatus.WARNING;
				break;
			case TRANSACTIONS:
				logString("TRANSACTION: ");
				logTraceLevel = IStatus.INFO;
				break;
			case EVENTS:
				logString("EVENT: ");
				logTraceLevel = IStatus.INFO;
				break;
			case INFO:
				logTraceLevel = IStatus.OK;
				break;
			case VERBOSE:
				logTraceLevel = IStatus.OK;
				break;
			default:
				break;
		}

		if (ex != null)
		{
			// The stack trace goes to the standard error stream, not to the log file.
			logString("Exception: " + ex.getMessage() + "\n");
			ex.printStackTrace();
		}

		// The Eclipse log receives only the bare event text. The timestamp, the level banner and
		// the dashes go to the console and file only.
		if (IsTraceSentToErrorLog && PluginLog != null)
		{
			if (traceLevel == EnumTraceLevel.VERBOSE)
			{
				// VERBOSE shares the OK severity with INFO, so the "v " prefix is what tells them
				// apart in the error log.
				strEvent = "v " + strEvent;
			}
			IStatus status = new Status(logTraceLevel, "com.ti.uia.globaltimebase", IStatus.OK, strEvent, ex);
			PluginLog.log(status);
		}
			
		logString(strEvent + "\n");
	}

	/**
	 * Writes one raw string with no level check; every formatted message ends up here. It goes to
	 * standard output only when IsTraceSentToOutputWindow is set, and to the log file only once
	 * log() has opened it.
	 */
	public static void logString(String str)
	{
		String strEvent = "";

		if (IsTimestampEnabled)
		{
		    // Keeps the low 31 bits of the epoch milliseconds so the value fits a non-negative
		    // int. The first delta is measured from zero, and a delta turns negative when those 31
		    // bits wrap, roughly every 24.8 days.
		    int timeInMs = (int) (0x7fffffff & System.currentTimeMillis());
		    int deltaTime = timeInMs-prevTimeInMs;
		    prevTimeInMs = timeInMs;
			
			strEvent = Integer.toString(deltaTime) + " ms; " + Integer.toString(timeInMs) + " ms :";
		}
		str = strEvent + str;
		
		if (IsTraceSentToOutputWindow)
		{
			System.out.print(str);
		}

		if (logFileOutputStream != null)
		{
			try {
				logFileOutputStream.write(str);
			} catch (IOException e) {
				System.out.print("Exception writing to log output file:" + e.getMessage() + "\n");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing LogFileName as well stops the next log() call from reopening the file.
	 */
	public static void closeLogs()
	{
		if (logFileOutputStream != null)
		{
			try {
				logFileOutputStream.close();
			} catch (IOException e) {
				System.out.print("Exception closing log output file:" + e.getMessage() + "\n");
				e.printStackTrace();
			}
		}
		logFileOutputStream = null;
		LogFileName = "";
	}

}
