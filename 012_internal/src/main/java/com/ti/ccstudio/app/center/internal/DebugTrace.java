package com.ti.ccstudio.app.center.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * DebugTrace for debugging code on product.
 */
@SuppressWarnings("nls")
public class DebugTrace {
    /**
     * P2 director
     */
    public static final String OPT__P2DIRECTOR     = CCSAppCenter.PLUGIN_ID + "/p2director";

    /**
     * Browser Function
     */
    public static final String OPT__BROWSER_FUNC     = CCSAppCenter.PLUGIN_ID + "/browserFunction";

    /**
     * Browser trace
     */
    public static final String OPT__BROWSER_LOG       = CCSAppCenter.PLUGIN_ID + "/browserTrace";

    /* Stored set of debug options plus current enabled state. */
    private static final Map<String,Boolean> options = new HashMap<String,Boolean>();

    /* Populate default constants in the map */
    static {
        // A missing debug option parses as false, so tracing is off unless set in the debug
        // options.
        options.put(DebugTrace.OPT__P2DIRECTOR,     Boolean.parseBoolean(Platform.getDebugOption(DebugTrace.OPT__P2DIRECTOR)));
        options.put(DebugTrace.OPT__BROWSER_FUNC,   Boolean.parseBoolean(Platform.getDebugOption(DebugTrace.OPT__BROWSER_FUNC)));
        options.put(DebugTrace.OPT__BROWSER_LOG,    Boolean.parseBoolean(Platform.getDebugOption(DebugTrace.OPT__BROWSER_LOG)));
    }

    /**
     * Print out a trace message.
     * 
     * If the passed in option is true then the trace message is emitted to System.out.
     * 
     * All traces are emitted with an Option constant and function name. They can also be
     * configured with a variable number of arguments to display arguments of the function.
     * 
     * @param option option to enable/disable this trace.
     * @param function the name of the function this trace is on.
     * @param args zero or more arguments to print out with the trace.
     */
    public static void trace(final String option, final String function, final String... args) {
        // Options not registered in the map are never traced.
        final Boolean enabled = options.get(option);

        if((enabled != null) && enabled.booleanValue()) {
            String msg = function;

            /* If arguments were passed in.. show them as well. */
            if(args != null) {
                msg += "(";

                for(String arg : args) {
                    msg += arg + ", ";
                }

                // Strips the trailing separator; with no arguments the output is "name()".
                if(msg.endsWith(", ")) {
                    msg = msg.substring(0, msg.length() - 2);
                }

                msg += ")";
            }

            System.out.println(msg);
        }
    }
}
