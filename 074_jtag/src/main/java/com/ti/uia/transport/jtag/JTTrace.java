package com.ti.uia.transport.jtag;

import com.ti.uia.transport.jtag.enums.EnumTraceLevel;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * JTTrace - trace logging for the JTAGTransport
 * 
 */
public class JTTrace {

	public static boolean IsTraceSentToOutputWindow = false;
	public static boolean IsTraceSentToErrorLog = false;
	public static boolean IsTimestampEnabled = false;
	public static boolean IsTargetNameEnabled = false;
	public static boolean IsTraceSettingsSetByXmlFile = false;
	public static boolean IsHaltTraceOnError = false;
	public static boolean IsHaltTraceOnWarning = false;

	/************** Trace Levels ***************/
	public static boolean IsTraceErrorsEnabled = false;
	public static boolean IsTraceWarningsEnabled = false;
	public static boolean IsTraceTransactionsEnabled = false;
	public static boolean IsTraceEventsEnabled = false;

	public static boolean IsTraceInfoEnabled = false;
	public static boolean IsTraceVerboseEnabled = false;
	public static boolean IsTraceObjectLifecycleEnabled = false;

	/**
	 * Both bounds are public and mutable and are not read in this class.
	 */
	public static long verboseTraceMaxAdrs = 0xE02844;
	public static long verboseTraceMinAdrs = 0xE02840;

	public static int prevTimeInMs = 0;
	public static String LogFileName = "";
	public static FileWriter logFileOutputStream = null;
	public static boolean isRaiseAssertOnException = false;

	/**
	 * This reflects whether the JVM was started with assertions enabled for this class, for
	 * example with -ea.
	 */
	private static final boolean assertionsOff = !JTTrace.class.desiredAssertionStatus();
	private static ILog PluginLog = null;

	public static void setLog(ILog value) {
		PluginLog = value;
	}

	public static void refreshTraceSettings() {
	}

	public static boolean IsTracingEnabled() {
		// Transaction and event tracing are not included, so this returns false when only those
		// levels are enabled.
		boolean result = IsTraceErrorsEnabled | IsTraceWarningsEnabled
				| IsTraceInfoEnabled | IsTraceVerboseEnabled
				| IsTraceObjectLifecycleEnabled;

		return result;
	}

	/**
	 * isTraceOptionEnabled - checks static options to see if tracing is enabled for the specified
	 * option.
	 * 
	 * @param traceLevel
	 * @return true if tracing is enabled for the specified option
	 */
	private static boolean isTraceOptionEnabled(EnumTraceLevel traceLevel) {
		boolean result = false;

		switch (traceLevel) {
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

	/**
	 * setMinTraceLevel - set the minimum trace level entry supported. This routine turns on all of
	 * the "higher-level" traces
	 * 
	 * As such, if Verbose tracing is desired (VERBOSE), than all trace levels are turned on. As the
	 * trace level becomes more higher-level, only those traces of higher level continue to be
	 * active
	 * 
	 * @param traceLevel
	 */
	public static void setMinTraceLevel(EnumTraceLevel traceLevel) {
		// Each level enables itself and all coarser levels. OBJECT_LIFECYCLE is never changed here
		// and keeps its own setting.
		if (traceLevel.compareTo(EnumTraceLevel.VERBOSE) == 0) {
			/**
			 * Since VERBOSE is all-encompassing, then set all trace options to true
			 */
			IsTraceVerboseEnabled = true;
			IsTraceInfoEnabled = true;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		// The checks are independent ifs comparing by enum order; exactly one branch matches, and
		// any other value leaves the flags unchanged.
		if (traceLevel.compareTo(EnumTraceLevel.INFO) == 0) {
			/**
			 * INFO Trace Level was specified, so turn off VERBOSE ONLY
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = true;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.EVENTS) == 0) {
			/**
			 * EVENTS Trace Level was specified, so turn off VERBOSE and INFO
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = true;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.TRANSACTIONS) == 0) {
			/**
			 * TRANSACTIONS Trace Level was specified, so turn off VERBOSE, INFO, and EVENTS
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = true;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.WARNINGS) == 0) {
			/**
			 * WARNINGS Trace Level was specified, so turn off VERBOSE, INFO, TRANSACTIONS and
			 * EVENTS
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = true;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.ERRORS) == 0) {
			/**
			 * ERRORS Trace Level was specified, so turn on ERRORS and turn off all others
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = false;
			IsTraceErrorsEnabled = true;
		}
		if (traceLevel.compareTo(EnumTraceLevel.NONE) == 0) {
			/**
			 * NONE Trace Level was specified, turn off ALL
			 */
			IsTraceVerboseEnabled = false;
			IsTraceInfoEnabled = false;
			IsTraceEventsEnabled = false;
			IsTraceTransactionsEnabled = false;
			IsTraceWarningsEnabled = false;
			IsTraceErrorsEnabled = false;
		}

	}

	/**
	 * logException - logs specified exception information
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param ex
	 * @param targetInfo
	 */
	public static void logException(String strMessage, String strSenderName, Exception ex,
			Object targetInfo) {
		String strTargetDescription = "";

		// This runs at ERRORS level; with isRaiseAssertOnException set and assertions enabled, it
		// throws AssertionError.
		log(isRaiseAssertOnException, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, ex,
				strTargetDescription);
		if (IsHaltTraceOnError) // useful when attempting to find first Error
								// that was generated...
			IsTraceSentToOutputWindow = false;
	}

	/**
	 * logError - logs specified error
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logError(String strMessage, String strSenderName, Object targetInfo) {

		String strTargetDescription = "";

		log(isRaiseAssertOnException, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, null,
				strTargetDescription);
		if (IsHaltTraceOnError) // useful when attempting to find first Error
								// that was generated...
			IsTraceSentToOutputWindow = false;
	}

	/**
	 * logWarning - logs specified warning
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logWarning(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.WARNINGS, true, strMessage, strSenderName, null,
				strTargetDescription);
		if (IsHaltTraceOnWarning) // useful when attempting to find first
									// warning that was generated...
			IsTraceSentToOutputWindow = false;
	}

	/**
	 * logTransaction - logs specified Transaction
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logTransaction(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.TRANSACTIONS, true, strMessage, strSenderName, null,
				strTargetDescription);
	}

	/**
	 * logEvent - logs specified Event
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logEvent(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.EVENTS, true, strMessage, strSenderName, null,
				strTargetDescription);
	}

	/**
	 * logInfo - logs a simple message. The message is sent to the output stream as specified by
	 * the value of IsTraceSentToOutputWindow.
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logInfo(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.INFO, false, strMessage, strSenderName, null,
				strTargetDescription);
	}

	/**
	 * logVerbose - logs a simple message. The message is sent to the output stream as specified by
	 * the value of IsTraceSentToOutputWindow.
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logVerbose(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.VERBOSE, false, strMessage, strSenderName, null,
				strTargetDescription);
	}

	/**
	 * logLifeCycle - logs a simple message. The message is sent to the output stream as specified
	 * by the value of IsTraceSentToOutputWindow.
	 * 
	 * @param strMessage
	 * @param strSenderName
	 * @param targetInfo
	 */
	public static void logLifecycle(String strMessage, String strSenderName, Object targetInfo) {
		String strTargetDescription = "";

		log(false, EnumTraceLevel.OBJECT_LIFECYCLE, false, strMessage, strSenderName, null,
				strTargetDescription);
	}

	/**
	 * drawLineOfDashes - convenience routine
	 */
	public static void drawLineOfDashes() {
		System.out.println("-------------------------------------------------------------------");
	}

	/**
	 * log - Logs specified error message
	 * 
	 * NOTE: if raiseAssert is true and assertions are enabled, an AssertionError is thrown.
	 * 
	 * @param raiseAssert
	 * @param traceLevel
	 * @param drawLineOfDashes
	 * @param strMessage
	 * @param strSenderName
	 * @param ex
	 * @param strTargetDescription
	 */

	protected static void log(boolean raiseAssert, EnumTraceLevel traceLevel,
			boolean drawLineOfDashes, String strMessage, String strSenderName, Exception ex,
			String strTargetDescription) {
		// A disabled level returns before anything else runs, so no assertion is raised either.
		if (!isTraceOptionEnabled(traceLevel))
			return;

		String strTargetName = "";
		if (strTargetDescription.length() > 0) {
			strTargetName = "[" + strTargetDescription + "] ";
		}
		
		/*
		 * An assert is an awkward way to exit out of a process - but this
		 * is pretty handy when trying to find an error condition in the
		 * target code 
		 */
		if (raiseAssert && !assertionsOff) {
			// This throws before the message is written, so the second throw below can only be
			// reached if this one is removed.
			throw new java.lang.AssertionError();
		}

		if (drawLineOfDashes)
			logString("-------------------------------------------------------------------\n");

		logString(traceLevel, strTargetName, strSenderName, strMessage, ex);

		/*
		 * An assert is an awkward way to exit out of a process - but this
		 * is pretty handy when trying to find an error condition in the
		 * target code 
		 */
		if (raiseAssert && !assertionsOff) {
			throw new java.lang.AssertionError(strMessage);
		}

	}

	public static void logString(String strMessage) {
		String strEvent = "";
		if (IsTimestampEnabled) {
			// The time is masked to a non-negative int, so it wraps about every 24.8 days. The
			// first delta is measured from 0 and prints as the full masked time.
			int timeInMs = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
			int deltaTime = timeInMs - prevTimeInMs;

			prevTimeInMs = timeInMs;

			strEvent = Integer.toString(deltaTime) + " ms; " + Integer.toString(timeInMs) + " ms :";
		}
		strEvent += strMessage;

		// The static fields are read and written without synchronization, so concurrent callers
		// can interleave output and race on prevTimeInMs.
		if (IsTraceSentToOutputWindow)
			System.out.print(strEvent);

		if (logFileOutputStream != null) {
			try {
				// The writer is never flushed here, so buffered lines can be lost unless the owner
				// flushes or closes it.
				logFileOutputStream.write(strEvent + "\n");
			} catch (IOException e) {
				System.out.print("Exception writing to log output file:" + e.getMessage() + "\n");
				e.printStackTrace();
			}
		}
	}

	/**
	 * logString - logs a string by sending it to the output window and/or the plugin error log, as
	 * appropriate
	 * 
	 * @param traceLevel
	 * @param strTargetName
	 * @param strSenderName
	 * @param strMessage
	 * @param ex
	 */
	public static void logString(EnumTraceLevel traceLevel, String strTargetName,
			String strSenderName, String strMessage, Exception ex) {
		// This check repeats the one in log() so that direct callers of this public method are
		// filtered too.
		if (!isTraceOptionEnabled(traceLevel))
			return;

		int logTraceLevel = IStatus.OK;
		String strEvent = "";

		strEvent += strTargetName;

		strEvent += strSenderName + ": " + strMessage;
		switch (traceLevel) {
		case ERRORS:
			// For ERRORS a header is written on top of the dashed line that log() already drew.
			logString("---JTAGTRANSPORT ERROR-----" + strTargetName
					+ "------------------------------------------------------\n");
			// Each prefix goes through logString(String), which adds a newline only to the file
			// copy; on the console the message follows on the same line.
			logString("JTAGTRANSPORT ERROR: ");
			logTraceLevel = IStatus.ERROR;
			break;
		case WARNINGS:
			logString("JTAGTRANSPORT WARNING: ");
			logTraceLevel = IStatus.WARNING;
			break;
		case TRANSACTIONS:
			logString("JTAGTRANSPORT TRANSACTION: ");
			logTraceLevel = IStatus.INFO;
			break;
		case EVENTS:
			logString("JTAGTRANSPORT EVENT: ");
			logTraceLevel = IStatus.INFO;
			break;
		default:
			break;
		}

		if (ex != null) {
			// The stack trace goes only to stderr, not to the log file.
			logString("JTAGTRANSPORT Exception: " + ex.getMessage() + "\n");
			ex.printStackTrace();
		}

		if (IsTraceSentToErrorLog && (PluginLog != null)) {
			IStatus status = null;
			// INFO, VERBOSE and OBJECT_LIFECYCLE entries are logged with IStatus.OK severity.
			status = new Status(logTraceLevel, "com.ti.uia.transport.jtag", 0, strEvent, ex);

			PluginLog.log(status);
		}

		logString(strEvent + "\n");
	}

}
