/*
 * Static tracing facility: public flags choose which severities are emitted and where, and every
 * log* wrapper funnels into log(). log() filters by severity, optionally writes a dashed
 * separator, then calls logString(level, ...), which writes a severity header and any exception
 * message and forwards the line to the Eclipse ILog when enabled. Everything ends in
 * logString(String), the single sink that adds an optional timestamp and writes to standard output
 * and the open FileWriter. All state is static and unsynchronized, so a settings change affects
 * every caller at once.
 */
package com.ti.uia.autostart;

import com.ti.uia.autostart.enums.EnumTraceLevel;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("pmd:UnusedPrivateField")
public class ASTrace {

    /**
     * Gates console printing in logString(String); the error and warning wrappers clear it when a
     * halt flag is set, muting the console for all later lines.
     */
    public static boolean IsTraceSentToOutputWindow = true;

    /**
     * Takes effect only after setLog has supplied an ILog; each emitted message is then also
     * logged as an IStatus.
     */
    public static boolean IsTraceSentToErrorLog = false;

    public static boolean IsTimestampEnabled = false;

    public static boolean IsTargetNameEnabled = false;

    public static boolean IsTraceSettingsSetByXmlFile = false;

    public static boolean IsHaltTraceOnError = false;

    public static boolean IsHaltTraceOnWarning = false;

    public static boolean IsTraceErrorsEnabled = false;

    public static boolean IsTraceWarningsEnabled = false;

    public static boolean IsTraceTransactionsEnabled = false;

    public static boolean IsTraceEventsEnabled = false;

    public static boolean IsTraceInfoEnabled = false;

    public static boolean IsTraceVerboseEnabled = false;

    public static boolean IsTraceObjectLifecycleEnabled = false;

    public static long verboseTraceMaxAdrs = 0x00E02844;

    public static long verboseTraceMinAdrs = 0x00E02840;

    /**
     * Previous masked clock value; it starts at 0, so the first delta equals the absolute value.
     */
    public static int prevTimeInMs = 0;

    public static void setLog(ILog value) {
        ASTrace.PluginLog = value;
    }

    public static String LogFileName = "";

    public static void refreshTraceSettings() {
    }

    /**
     * Optional file sink; while null, only the console and error log receive output.
     */
    public static FileWriter logFileOutputStream = null;

    /**
     * True when any of the errors, warnings, info, verbose or lifecycle flags is set; the
     * transactions and events flags are not consulted.
     */
    public static boolean IsTracingEnabled() {
        boolean result = IsTraceErrorsEnabled | IsTraceWarningsEnabled | IsTraceInfoEnabled | IsTraceVerboseEnabled
                | IsTraceObjectLifecycleEnabled;
        return result;
    }

    /**
     * A level with no case here, such as NONE, yields false, so messages at that level are never
     * emitted.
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
     * Each level enables itself and every more severe level and disables the rest, in the order
     * VERBOSE, INFO, EVENTS, TRANSACTIONS, WARNINGS, ERRORS, NONE. For example, TRANSACTIONS turns
     * transactions, warnings and errors on and events, info and verbose off. The object-lifecycle
     * flag is never touched, and a level with no branch leaves every flag unchanged.
     */
    public static void setMinTraceLevel(EnumTraceLevel traceLevel) {
        if (traceLevel.compareTo(EnumTraceLevel.VERBOSE) == 0) { // enum class dependency
            IsTraceVerboseEnabled = true;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.INFO) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.EVENTS) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.TRANSACTIONS) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.WARNINGS) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.ERRORS) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = true;
        }
        if (traceLevel.compareTo(EnumTraceLevel.NONE) == 0) { // enum class dependency
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = false;
        }
    }

    /**
     * targetInfo is ignored and the description passed on is always empty. With IsHaltTraceOnError
     * set, console output stops after this message, while file and error-log output continue.
     */
    public static void logException(String strMessage, final String strSenderName, Exception ex, final Object targetInfo) {
        String strTargetDescription = "";
        log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, ex, strTargetDescription);
        if (IsHaltTraceOnError) {
            IsTraceSentToOutputWindow = false;
        }
    }

    public static void logError(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, null, strTargetDescription);
        if (IsHaltTraceOnError) {
            IsTraceSentToOutputWindow = false;
        }

    }

    /**
     * IsHaltTraceOnWarning mutes the console afterwards in the same way as the error wrappers.
     */
    public static void logWarning(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.WARNINGS, true, strMessage, strSenderName, null, strTargetDescription);
        if (IsHaltTraceOnWarning) {
            IsTraceSentToOutputWindow = false;
        }

    }

    /**
     * The transaction and event wrappers draw the separator line; the info, verbose and lifecycle
     * wrappers do not.
     */
    public static void logTransaction(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.TRANSACTIONS, true, strMessage, strSenderName, null, strTargetDescription);
    }

    public static void logEvent(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.EVENTS, true, strMessage, strSenderName, null, strTargetDescription);
    }

    public static void logInfo(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.INFO, false, strMessage, strSenderName, null, strTargetDescription);
    }

    public static void logVerbose(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.VERBOSE, false, strMessage, strSenderName, null, strTargetDescription);
    }

    public static void logLifecycle(String strMessage, final String strSenderName, final Object targetInfo) {
        String strTargetDescription = "";
        log(false, EnumTraceLevel.OBJECT_LIFECYCLE, false, strMessage, strSenderName, null, strTargetDescription);
    }

    /**
     * Prints straight to System.out, bypassing the level filters, the timestamp and the log file.
     */
    public static void drawLineOfDashes() {
        System.out.println("-------------------------------------------------------------------");
    }

    /**
     * The filter runs first, so disabled levels cost no formatting. A non-empty description
     * becomes a "[description] " prefix.
     */
    protected static void log(boolean raiseAssert, EnumTraceLevel traceLevel, boolean drawLineOfDashes, String strMessage, final String strSenderName,
            Exception ex, String strTargetDescription) {
        if (!isTraceOptionEnabled(traceLevel)) {
            return;
        }
        String strTargetName = "";
        if (strTargetDescription.length() > 0) {
            strTargetName = "[" + strTargetDescription + "] ";
        }

        // With JVM assertions enabled, an error-level call (raiseAssert true) throws
        // AssertionError here, before anything is written. With assertions disabled, this has no
        // effect.
        assert (!raiseAssert);

        if (drawLineOfDashes)
            logString("-------------------------------------------------------------------\n");

        logString(traceLevel, strTargetName, strSenderName, strMessage, ex);

        assert (!raiseAssert) : strMessage;
    }

    /**
     * Example: with prevTimeInMs at 1000 and a masked clock of 1250, the prefix is "250 ms; 1250
     * ms :". The console gets the text as given, while the file gets an extra "\n". A header such
     * as "AUTOSTART ERROR: " therefore shares a line with its message on the console but sits on
     * its own line in the file.
     */
    public static void logString(String str) {
        String strEvent = "";
        if (IsTimestampEnabled) {
            int timeInMs = (int) (System.currentTimeMillis() & 0x7fffffff);
            int deltaTime = timeInMs - prevTimeInMs;
            prevTimeInMs = timeInMs;
            strEvent = Integer.toString(deltaTime) + " ms; " + Integer.toString(timeInMs) + " ms :";
        }
        strEvent += str;
        if (IsTraceSentToOutputWindow) {
            System.out.print(strEvent);
        }
        if (logFileOutputStream != null) {
            try {
                logFileOutputStream.write(strEvent + "\n");
            } catch (IOException e) {
                System.out.print("Exception writing to log output file:" + e.getMessage() + "\n");
                e.printStackTrace();
            }
        }
    }

    /**
     * The level is rechecked because this overload is public and can be called directly. strEvent
     * is "target sender: message"; the severity header is written first as a separate logString
     * call.
     */
    public static void logString(EnumTraceLevel traceLevel, String strTargetName, final String strSenderName, String str, Exception ex) {
        if (!isTraceOptionEnabled(traceLevel)) {
            return;
        }
        int logTraceLevel = 0;
        String strEvent = "";
        strEvent += strTargetName;
        strEvent += strSenderName + ": " + str;
        // Errors, warnings, transactions and events map to ERROR, WARNING, INFO and INFO. Info,
        // verbose and lifecycle fall to the default, get no header and keep 0, which is
        // IStatus.OK.
        switch (traceLevel) {
        case ERRORS:
            logTraceLevel = IStatus.ERROR;
            ASTrace.logString("---AUTOSTART ERROR-----" + strTargetName + "------------------------------------------------------\n");
            ASTrace.logString("AUTOSTART ERROR: ");
            break;
        case WARNINGS:
            logTraceLevel = IStatus.WARNING;
            ASTrace.logString("AUTOSTART WARNING: ");
            break;

        case TRANSACTIONS:
            logTraceLevel = IStatus.INFO;
            ASTrace.logString("AUTOSTART TRANSACTION: ");
            break;

        case EVENTS:
            logTraceLevel = IStatus.INFO;
            ASTrace.logString("AUTOSTART EVENT: ");
            break;

        default:
            break;
        }

        // printStackTrace writes to standard error regardless of the console flag.
        if (ex != null) {
            ASTrace.logString("AUTOSTART Exception: " + ex.getMessage() + "\n");
            ex.printStackTrace();
        }
        // The status carries the event text without the header, plus the exception for its stack
        // trace.
        if (IsTraceSentToErrorLog && PluginLog != null) {
            IStatus status = new Status(logTraceLevel, "com.ti.uia.autostart", IStatus.OK, strEvent, ex);
            PluginLog.log(status);
        }

        ASTrace.logString(strEvent + "\n");
    }

    /**
     * Set by setLog. While it is null, the error-log branch is skipped.
     */
    private static ILog PluginLog = null;
}
