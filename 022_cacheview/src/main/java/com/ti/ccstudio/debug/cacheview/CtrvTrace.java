package com.ti.ccstudio.debug.cacheview;

import com.ti.ccstudio.debug.cacheview.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Manages trace information for the cache-view tool.
 * 
 */
public class CtrvTrace
{
    /**
     * <b>IsTraceSettingsSetByXmlFile</b> -- When true, refreshTraceSettings() sets the trace
     * levels from MemoryServerTrace.CtrvTraceLevel.
     */
    static public boolean IsTraceSettingsSetByXmlFile = true;

    /**
     * <b>IsHaltTraceOnError</b> -- If true, then trace to the output window will be turned off at
     * the first logError / logException.
     */
    static public boolean IsHaltTraceOnError = false;

    /**
     * <b>IsHaltTraceOnWarning</b> -- If true, then trace to the output window will be turned off
     * at the first logWarning.
     */
    static public boolean IsHaltTraceOnWarning = false;

    /**
     * <b>IsTraceErrorsEnabled</b> -- Turns 'CTRV Error' trace messages on or off.
     */
    static public boolean IsTraceErrorsEnabled = false;

    /**
     * <b>IsTraceWarningsEnabled</b> -- Turns 'CTRV Warning' trace messages on or off.
     */
    static public boolean IsTraceWarningsEnabled = false;

    /**
     * <b>IsTraceTransactionsEnabled</b> -- Turns 'CTRV Transaction' trace messages on or off.
     */
    static public boolean IsTraceTransactionsEnabled = false;

    /**
     * <b>IsTraceEventsEnabled</b> -- Turns 'CTRV Event' trace messages on or off.
     */
    static public boolean IsTraceEventsEnabled = false;

    /**
     * <b>IsTraceInfoEnabled</b> -- Turns 'CTRV Info' trace messages on or off.
     */
    static public boolean IsTraceInfoEnabled = false;

    /**
     * <b>IsTraceVerboseEnabled</b> -- Turns 'CTRV Verbose' trace messages on or off.
     */
    static public boolean IsTraceVerboseEnabled = false;

    /**
     * <b>IsTraceObjectLifecycleEnabled</b> -- Turns 'CTRV ObjectLifecycle' trace messages on or
     * off.
     */
    static public boolean IsTraceObjectLifecycleEnabled = false;

    /**
     * The upper address bound used for 'CTRV Verbose' trace when tracing MemoryRead and
     * MemoryWrite commands.
     */
    static public long verboseTraceMaxAdrs = 0L;

    /**
     * The lower address bound used for 'CTRV Verbose' trace when tracing MemoryRead and
     * MemoryWrite commands.
     */
    static public long verboseTraceMinAdrs = 0L;

    /**
     * For example, 0xE02844 - 4 gives 0xE02840 as the lower bound, so the verbose window spans
     * four bytes below the upper bound.
     */
    static
    {
        verboseTraceMaxAdrs = 0xE02844L;
        verboseTraceMinAdrs = verboseTraceMaxAdrs - 4;
    }

    /**
     * A default static instance of the LogService
     */
    private static ILog PluginLog = null;

    /**
     * A null value turns off writing to the plug-in log in logString.
     */
    static public void setLog( ILog value )
    {
    	PluginLog = value;
    }

    static public boolean IsTracingEnabled( )
    {
        // Only these five flags are combined here, so transaction and event tracing alone do not
        // make this return true.
        boolean result =
            IsTraceErrorsEnabled | IsTraceWarningsEnabled | IsTraceInfoEnabled
                | IsTraceVerboseEnabled | IsTraceObjectLifecycleEnabled;
        return result;
    }

    /**
     * The IsTraceOptionEnabled method is used in logString() to determine if tracing for the
     * supplied EnumTraceLevel (traceLevel) is enabled or disabled.
     * 
     * @param traceLevel Used in a Select statement to return the TRUE/FALSE enable/disable status
     * @return If a trace level entry (e.g., CTRV Error messages) is disabled the result value is
     *         FALSE, otherwise the value is TRUE
     */
    private static boolean isTraceOptionEnabled( com.ti.ccstudio.debug.cacheview.enums.EnumTraceLevel traceLevel )
    {
        boolean result = false;

        // A level with no case leaves the result false, so that level is never traced.
        switch( traceLevel )
        {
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
        }
        return result;
    }

    /**
     * The setMinTraceLevel method enables the given trace level and all levels above it, and
     * disables the levels below it.
     * 
     * @param traceLevel an enumerated type that defines the minimum trace level
     */
    static public void setMinTraceLevel( com.ti.ccstudio.debug.cacheview.enums.EnumTraceLevel traceLevel )
    {

        // Each branch sets six flags, so the order of the branches does not matter.
        // OBJECT_LIFECYCLE is never touched here and keeps whatever it was set to elsewhere.
        if( traceLevel.compareTo( EnumTraceLevel.VERBOSE ) == 0 )
        {
            IsTraceVerboseEnabled = true;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if( traceLevel.compareTo( EnumTraceLevel.INFO ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = true;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if( traceLevel.compareTo( EnumTraceLevel.EVENTS ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = true;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if( traceLevel.compareTo( EnumTraceLevel.TRANSACTIONS ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = true;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if( traceLevel.compareTo( EnumTraceLevel.WARNINGS ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = true;
            IsTraceErrorsEnabled = true;
        }
        if( traceLevel.compareTo( EnumTraceLevel.ERRORS ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = true;
        }
        // NONE switches off all six flags that this method sets.
        if( traceLevel.compareTo( EnumTraceLevel.NONE ) == 0 )
        {
            IsTraceVerboseEnabled = false;
            IsTraceInfoEnabled = false;
            IsTraceEventsEnabled = false;
            IsTraceTransactionsEnabled = false;
            IsTraceWarningsEnabled = false;
            IsTraceErrorsEnabled = false;
        }
    }

    static public void logException( String strMessage, String strSenderName, Exception ex,
        ITargetDeviceInfo targetInfo )
    {
        // A null targetInfo gives an empty description, which log() turns into no target prefix.
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, ex,
            strTargetDescription );

        // Only errors and exceptions halt the output window when IsHaltTraceOnError is set. The
        // halt happens after the message has been logged, so the triggering message still appears.
        if( IsHaltTraceOnError )
            MemoryServerTrace.IsTraceSentToOutputWindow = false;
    }

    static public void logError( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( true, EnumTraceLevel.ERRORS, true, strMessage, strSenderName, null,
            strTargetDescription );

        if( IsHaltTraceOnError )
            MemoryServerTrace.IsTraceSentToOutputWindow = false;
    }

    static public void logWarning( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( false, EnumTraceLevel.WARNINGS, true, strMessage, strSenderName, null,
            strTargetDescription );

        // Warnings halt output only under their own flag, after this warning has been written.
        if( IsHaltTraceOnWarning )
            MemoryServerTrace.IsTraceSentToOutputWindow = false;
    }

    static public void logTransaction( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( false, EnumTraceLevel.TRANSACTIONS, true, strMessage, strSenderName, null,
            strTargetDescription );
    }

    static public void logEvent( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( false, EnumTraceLevel.EVENTS, true, strMessage, strSenderName, null,
            strTargetDescription );
    }

    static public void logInfo( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        // Info, verbose and lifecycle entries skip the dashed separator to keep high-volume output
        // compact.
        log( false, EnumTraceLevel.INFO, false, strMessage, strSenderName, null, strTargetDescription );
    }

    static public void logVerbose( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( false, EnumTraceLevel.VERBOSE, false, strMessage, strSenderName, null,
            strTargetDescription );
    }

    public static void logLifecycle( String strMessage, String strSenderName, ITargetDeviceInfo targetInfo )
    {
        String strTargetDescription = ""; //$NON-NLS-1$
        if( targetInfo != null )
            strTargetDescription = targetInfo.getStrCoreId();

        log( false, EnumTraceLevel.OBJECT_LIFECYCLE, false, strMessage, strSenderName, null,
            strTargetDescription );

    }

    static public void drawLineOfDashes( )
    {
        System.out.println( "-------------------------------------------------------------------" ); //$NON-NLS-1$
    }

    /**
     * The log method is a gateway that receives information from other logging methods in order to
     * prepare the information for formatting by the logString() method.
     * 
     * @param raiseAssert Set to true to cause an "AssertionError" to be thrown when assertions
     *            are enabled
     * @param traceLevel An enumerated type that defines the trace level
     * @param drawLineOfDashes If true, a line of dashes is logged before the message
     * @param strMessage Text string containing a message to be logged
     * @param strSenderName Name of the object instance sending the request to log a message
     * @param ex An object instance encapsulating an exception
     * @param strTargetDescription Text string containing a target description
     */
    protected static void log( boolean raiseAssert, EnumTraceLevel traceLevel,
        boolean drawLineOfDashes, String strMessage, String strSenderName, Exception ex,
        String strTargetDescription )
    {
        // The level is checked first, so a disabled level costs only this lookup, and no strings
        // are built or written.
        if( !isTraceOptionEnabled( traceLevel ) )
            return;

        // The target prefix is built only for a non-empty description, so callers pass "" rather
        // than null when there is no target.
        String strTargetName = ""; //$NON-NLS-1$
        if( strTargetDescription.length() > 0 )
            strTargetName = "[" + strTargetDescription + "] "; //$NON-NLS-1$ //$NON-NLS-2$

        // With assertions enabled and raiseAssert true, this throws before the dashes or the
        // message are written.
        assert !raiseAssert;

        // The separator goes straight to MemoryServerTrace, so it appears even when the message
        // itself is filtered out later.
        if( drawLineOfDashes )
            MemoryServerTrace.logString( "-------------------------------------------------------------------\n" ); //$NON-NLS-1$

        logString( traceLevel, strTargetName, strSenderName, strMessage, ex );

        assert !raiseAssert : strMessage;

    }

    /**
     * The logString method is responsible for the formatting and printing of debug information to
     * the IDE's output window. Requests for a trace level that is not enabled are ignored,
     * resulting in nothing being displayed.
     * <p>
     * When trace is sent to the error log and a log is set, messages are also written to the
     * plug-in's log.
     * 
     * @param traceLevel An enumerated type that defines the trace level
     * @param strTargetName Formatted target name, prefixed to the message when target names are
     *            enabled
     * @param strSenderName Name of the object instance sending the request to log a message
     * @param strMessage Text string containing a message to be logged
     * @param ex An object instance encapsulating an exception
     */
    public static void logString( EnumTraceLevel traceLevel, String strTargetName,
        String strSenderName, String strMessage, Exception ex )
    {
        // The level is checked again because logString is public and can be called directly,
        // bypassing log().
        if( !isTraceOptionEnabled( traceLevel ) )
            return;

        // INFO, VERBOSE and OBJECT_LIFECYCLE have no case below, so they reach the error log with
        // status OK and get no printed label.
        int logTraceLevel = IStatus.OK;
        String strEvent = ""; //$NON-NLS-1$

        // The target name is added to the logged event text only when MemoryServerTrace enables
        // it. The ERRORS banner below always includes it.
        if( MemoryServerTrace.IsTargetNameEnabled )
            strEvent += strTargetName;

        strEvent += strSenderName + ": " + strMessage; //$NON-NLS-1$
        switch( traceLevel )
        {
            case ERRORS:
                MemoryServerTrace.logString( "---CTRV ERROR-----" + strTargetName + "------------------------------------------------------\n" ); //$NON-NLS-1$ //$NON-NLS-2$
                MemoryServerTrace.logString( "CTRV ERROR: " ); //$NON-NLS-1$
                logTraceLevel = IStatus.ERROR;
                break;
            case WARNINGS:
                MemoryServerTrace.logString( "CTRV WARNING: " ); //$NON-NLS-1$
                logTraceLevel = IStatus.WARNING;
                break;
            case TRANSACTIONS:
                MemoryServerTrace.logString( "CTRV TRANSACTION: " ); //$NON-NLS-1$
                logTraceLevel = IStatus.INFO;
                break;
            case EVENTS:
                MemoryServerTrace.logString( "CTRV EVENT: " ); //$NON-NLS-1$
                logTraceLevel = IStatus.INFO;
                break;
        }
        // The exception's message goes to the trace output, and its stack trace goes to standard
        // error.
        if( ex != null )
        {
            MemoryServerTrace.logString( "CTRV Exception: " + ex.getMessage() + '\n' ); //$NON-NLS-1$
            ex.printStackTrace();
        }

        // The error log is written only when MemoryServerTrace routes trace there and setLog has
        // supplied a log. Otherwise the message is only traced.
        if( MemoryServerTrace.IsTraceSentToErrorLog && PluginLog != null )
        {
            IStatus status = new Status( logTraceLevel, CacheViewPlugin.PLUGIN_ID, IStatus.OK,
                strEvent, ex );
            PluginLog.log( status );
        }
        MemoryServerTrace.logString( strEvent + '\n' );
    }

    static public void refreshTraceSettings( )
    {
        /*
         * When IsTraceSettingsSetByXmlFile is true, take the minimum trace level from the
         * memory-server's CtrvTraceLevel setting.
         */
        if( IsTraceSettingsSetByXmlFile )
        {
            // The memory-server's integer level is mapped to an EnumTraceLevel and applied through
            // setMinTraceLevel, which overwrites every level flag except OBJECT_LIFECYCLE.
            setMinTraceLevel( EnumTraceLevel.fromInt( MemoryServerTrace.CtrvTraceLevel ) );
        }
    }

} // end class CtrvTrace
