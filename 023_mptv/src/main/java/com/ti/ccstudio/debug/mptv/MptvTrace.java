package com.ti.ccstudio.debug.mptv;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.mptv.enums.EnumTraceLevel;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class manages the trace for Mptv. The trace level can be set with variables stored in MemoryServerTrace.
 */
public class MptvTrace {
    /**
     * This flag defines whether or not the trace settings will be
     * set by the Shared XML settings file.
     */
    public static boolean IsTraceSettingsSetByXmlFile = true;

    /*
     * These flags are provided to make it easier
     * to enable / disable appropriate levels of tracing, depending
     * on the situation.
     */
    static public boolean IsTraceErrorsEnabled = false;
    /**
     * Every flag is public and static, so it is shared by all MPTV code in the process.
     * setMinTraceLevel or direct assignment can overwrite any of them.
     */
    static public boolean IsTraceWarningsEnabled = false;
    static public boolean IsTraceTransactionsEnabled = false;
    static public boolean IsTraceEventsEnabled = false;
    static public boolean IsTraceInfoEnabled = false;
    static public boolean IsTraceVerboseEnabled = false;
    static public boolean IsTraceObjectLifecycleEnabled = false;

    /**
     * These address variables determine the range of addresses that will define verbose tracing.
     */
    static public long verboseTraceMaxAdrs = 0xE02844L;
    /**
     * This range is inclusive of both ends in the sense of a minimum and a maximum, spanning
     * 0xE02840 to 0xE02844. Nothing in this class reads it.
     */
    static public long verboseTraceMinAdrs = 0xE02840L;
    
    /** This flag determines if any tracing should be enabled at all. I.e. This flag determines if any of the above traces are enabled. */
    public static boolean IsTracingEnabled() { 
        // The bitwise OR on booleans evaluates every flag without short-circuiting. The result is
        // the same as a logical OR.
        return (IsTraceErrorsEnabled | IsTraceWarningsEnabled | IsTraceInfoEnabled | IsTraceVerboseEnabled | IsTraceObjectLifecycleEnabled);
    }

    /** The instance of the log object */
    static private ILog PluginLog = null;

    /**
     * Set the instance of the log object
     * @param value
     */
    static public void setLog(ILog value) { PluginLog = value; }

    /**
     * Determine whether or not the tracing option is enabled,
     * given some tracing level value (i.e. IsTraceErrorsEnabled, IsTraceInfoEnabled, ...)
     * @param traceLevel The level for which tracing is being checked
     */
    private static boolean isTraceOptionEnabled(EnumTraceLevel traceLevel)
    {
        boolean retval = false;

        // Any level not listed, such as NONE, leaves the result false, so it is never traced.
        switch (traceLevel)
        {
            case ERRORS :
                retval = IsTraceErrorsEnabled;
                break;
            case WARNINGS :
                retval = IsTraceWarningsEnabled;
                break;
            case TRANSACTIONS :
                retval = IsTraceTransactionsEnabled;
                break;
            case EVENTS :
                retval = IsTraceEventsEnabled;
                break;
            case INFO :
                retval = IsTraceInfoEnabled;
                break;
            case VERBOSE :
                retval = IsTraceVerboseEnabled;
                break;
            case OBJECT_LIFECYCLE :
                retval = IsTraceObjectLifecycleEnabled;
                break;
        }
        return retval;
    }

    /**
     * Set the minimum trace level for which logging will occur.
     * @param traceLevel The level at which tracing will begin
     */
    static public void setMinTraceLevel(EnumTraceLevel traceLevel)
    {
        // Exactly one branch matches, since compareTo returns 0 only for equal enum constants.
        // Each branch assigns all six flags, so the result does not depend on the previous state.
        // None of the branches touch IsTraceObjectLifecycleEnabled, so that flag keeps whatever
        // value it already had.
        if (traceLevel.compareTo(EnumTraceLevel.VERBOSE) == 0)
        {
            // all levels of trace enabled
            IsTraceVerboseEnabled = true;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.INFO) == 0)
        {
            // all levels of trace enabled except
            // VERBOSE and OBJECT_LIFECYCLE
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.EVENTS) == 0)
        {
            // all levels of trace enabled except
            // INFO, VERBOSE and OBJECT_LIFECYCLE
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.TRANSACTIONS) == 0)
        {
            // all levels of trace enabled except
            // EVENTS, INFO, VERBOSE and OBJECT_LIFECYCLE
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.WARNINGS) == 0)
        {
            // warnings and errors
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.ERRORS) == 0)
        {
            // errors only
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.NONE) == 0)
        {
            // nothing is enabled
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = false;
        }
    }

    /**
     * Log an error
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     * @param ex The exception
     */
    static public void logException(String strMessage, String strSenderName, Exception ex, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        // An empty description makes log() omit the "[core] " prefix entirely.
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        // Errors raise an assertion when assertions are enabled (-ea), and they draw a dash
        // separator.
        log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, ex, strTargetDescription);
    }

    /**
     * Log an error
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logError(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Log a warning
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logWarning(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(false, EnumTraceLevel.WARNINGS, true, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Log a transaction
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logTransaction(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(false, EnumTraceLevel.TRANSACTIONS, true, strMessage, strSenderName, null, strTargetDescription);
    }
    
    /**
     * Log an event
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logEvent(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(false, EnumTraceLevel.EVENTS, true, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Log some info
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logInfo(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        // Info, verbose and lifecycle messages are written without a dash separator and without
        // raising an assertion.
        log(false, EnumTraceLevel.INFO, false, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Log some verbose information
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logVerbose(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(false, EnumTraceLevel.VERBOSE, false, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Log some object lifecycle information
     * @param strMessage The error message
     * @param strSenderName The name of the object causing the error
     */
    static public void logLifecycle(String strMessage, String strSenderName, ITargetDeviceInfo targetInfo)
    {
        String strTargetDescription = "";
        if (targetInfo != null) strTargetDescription = targetInfo.getStrCoreId();
        log(false, EnumTraceLevel.OBJECT_LIFECYCLE, false, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     *  Draw a line of dashes across the console
     */
    static public void drawLineOfDashes()
    {
        // Unlike the other output here, this goes straight to stdout rather than through
        // MemoryServerTrace.
        System.out.println("-------------------------------------------------------------------");
    }

    //**********************************************************************************************
    // PRIVATE METHODS
    //**********************************************************************************************
    /**
     * Write a event to both the log and the trace (depending on settings)
     * @param raiseAssert Whether or not to raise an assertion when assertions are enabled
     * @param traceLevel The level of this trace statement
     * @param drawLineOfDashes Whether or not to draw a line of dashes at the beginning of the trace statement
     * @param strMessage The message to write
     * @param strSenderName The object which sent the event
     * @param ex The exception thrown
     */
    static protected void log(boolean raiseAssert, EnumTraceLevel traceLevel, boolean drawLineOfDashes, String strMessage, String strSenderName, Exception ex, String strTargetDescription)
    {
        // This is the fastest way to return and do nothing
        // if trace should not occur
        if (!isTraceOptionEnabled(traceLevel)) return;

        // For example, with core "C28xx_CPU1", sender "Mem" and message "read failed", the event
        // becomes "[C28xx_CPU1] Mem: read failed" when target names are enabled.
        String strEvent = "";
        String strTargetName = "";
        // strTargetDescription must not be null, or length() throws. The public helpers always
        // pass at least an empty string.
        if (strTargetDescription.length() > 0) strTargetName = "[" + strTargetDescription + "] ";
        if (MemoryServerTrace.IsTargetNameEnabled) strEvent += strTargetName;
        strEvent += (strSenderName + ": " + strMessage);

        if (raiseAssert)
        {
            // This first assert fires before anything is logged. With -ea, the AssertionError
            // therefore stops execution before the message is written. Without -ea, both asserts
            // are no-ops.
            assert(false);
        }

        if (drawLineOfDashes)
        {
            MemoryServerTrace.logString("-------------------------------------------------------------------\n");
        }

        // logString checks the level again, so it can also be called directly with the same
        // filtering.
        logString(traceLevel, strTargetName, strSenderName, strMessage, ex);

        if (raiseAssert)
        {
            // This assert carries the message text, so it is only useful once logging has already
            // happened.
            assert(false) : strEvent;
        }

    }

    /**
     * Write a event string to the log (depending on settings)
     * @param traceLevel The level of this trace statement
     * @param strMessage The message to write
     * @param strSenderName The object which sent the event
     * @param ex The exception thrown
     */
    static public void logString(EnumTraceLevel traceLevel, String strTargetName, String strSenderName, String str, Exception ex)
    {
        // This is the fastest way to return and do nothing
        // if trace should not occur
        if (!isTraceOptionEnabled(traceLevel)) return;

        // INFO, VERBOSE and OBJECT_LIFECYCLE match no case below, so their Error Log status
        // severity stays 0 (IStatus.OK).
        int logTraceLevel = 0; // Initialize just in case no cases below

        String strEvent = "";
        if (MemoryServerTrace.IsTargetNameEnabled) strEvent += strTargetName;
        strEvent += (strSenderName + ": " + str);

        //-------------------------------------------------------------
        // Log ERROR to Trace
        //-------------------------------------------------------------
        switch (traceLevel)
        {
            case ERRORS:
                // Here the target name is embedded in the separator line regardless of
                // IsTargetNameEnabled.
                MemoryServerTrace.logString("---MPTV ERROR-----" + strTargetName + "------------------------------------------------------\n");
                MemoryServerTrace.logString("MPTV ERROR: ");
                logTraceLevel = IStatus.ERROR;
                break;
            case WARNINGS:
                MemoryServerTrace.logString("MPTV WARNING: ");
                logTraceLevel = IStatus.WARNING;
                break;
            case TRANSACTIONS:
                MemoryServerTrace.logString("MPTV TRANSACTION: ");
                logTraceLevel = IStatus.INFO;
                break;
            case EVENTS:
                MemoryServerTrace.logString("MPTV EVENT: ");
                logTraceLevel = IStatus.INFO;
                break;
        }

        if (ex != null)
        {
            MemoryServerTrace.logString("MPTV Exception: " + ex.getMessage() + "\n");
            // The stack trace goes to stderr, not to the trace output.
            ex.printStackTrace();
        }

        //-------------------------------------------------------------
        // Log ERROR to Error Log
        //-------------------------------------------------------------
        if (MemoryServerTrace.IsTraceSentToErrorLog && (PluginLog != null))
        {
            // The constant PLUGIN_ID is used, not MptvPlugin.getUniqueIdentifier(), so this works
            // before the plugin is started. Nothing is written to the Error Log until setLog has
            // supplied a log.
            IStatus status = new Status(logTraceLevel, MptvPlugin.PLUGIN_ID, 0, strEvent, ex);
            PluginLog.log(status);
        }
        // The event line is written after the level prefix and any exception text, so the prefix
        // and the event appear in that order in the trace.
        MemoryServerTrace.logString(strEvent + "\n");
    }

    /**
     * Refresh the trace status from the initialization file
     */
    static public void refreshTraceSettings()
    {
        if (IsTraceSettingsSetByXmlFile)
        {
            // The numeric level is read from MemoryServerTrace and mapped to an enum, then applied
            // as a minimum. This overwrites any flags set by hand, except the lifecycle flag.
            setMinTraceLevel(EnumTraceLevel.fromInt(MemoryServerTrace.MptvTraceLevel));
        }
    }

}
