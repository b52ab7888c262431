package com.ti.ccstudio.debug.memoryserver;

/**
 * The trace of the memory server and of the views built on it: switches and levels that the
 * clients read, and the output they write to.
 */
public class MemoryServerTrace {

	/** The minimum trace level of the cache view (0 = none). */
	public static int CtrvTraceLevel = 0;

	/** The minimum trace level of the MMU page table view (0 = none). */
	public static int MptvTraceLevel = 0;

	/**
	 * Clients read these switches directly. logString writes nothing unless
	 * IsTraceSentToOutputWindow is set, whatever the other switches say.
	 */
	public static boolean IsTargetNameEnabled = false;
	public static boolean IsTraceErrorsEnabled = true;
	public static boolean IsTraceInfoEnabled = false;
	public static boolean IsTraceObjectLifecycleEnabled = false;
	public static boolean IsTraceSentToErrorLog = false;
	public static boolean IsTraceSentToOutputWindow = false;

	private MemoryServerTrace() {
	}

	/**
	 * Writes text as it is to the trace output, when trace goes to the output window.
	 */
	public static synchronized void logString(String str) {
		if (IsTraceSentToOutputWindow) {
			// print, not println: callers end their own lines with '\n'.
			System.out.print(str);
		}
	}

	/**
	 * Writes "MEMORY SERVER INFO: sender: message" when info trace is on and trace goes to the
	 * output window.
	 */
	public static void logInfo(String strMessage, String strSenderName, Object targetInfo) {
		if (IsTraceInfoEnabled) {
			logString("MEMORY SERVER INFO: " + strSenderName + ": " + strMessage + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void logLifecycle(String strMessage, String strSenderName, Object targetInfo) {
		if (IsTraceObjectLifecycleEnabled) {
			logString("MEMORY SERVER LIFECYCLE: " + strSenderName + ": " + strMessage + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void logException(String strMessage, String strSenderName, Exception ex, Object targetInfo) {
		if (IsTraceErrorsEnabled) {
			// With a null exception only the message is written; otherwise the exception's message
			// follows after a space.
			logString("MEMORY SERVER Exception: " + strSenderName + ": " + strMessage //$NON-NLS-1$ //$NON-NLS-2$
					+ (ex != null ? " " + ex.getMessage() : "") + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
