/*
 * Provides blocking helpers that run one command on a thread context (loading or verifying a
 * program, removing or adding symbols) inside the debug session's DSF executor and report the
 * outcome as a string. Each helper wraps the call in a DSF Query, finds the session's executor
 * from the context's session id, submits the query and blocks on its result. A null return means
 * success, a message means failure, and NO_SESSION is returned when the session no longer exists.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Abstracted debug handler for the modules view.
 */
public abstract class AbstractedModulesViewDebugHandler extends
        AbstractDebugHandler {

    /**
     * Returned instead of running the command when the context's session id no longer maps to a
     * live session.
     */
    private static String NO_SESSION = "Debug session is terminated.";

    /**
     * Looks up the session by the context's session id and returns null once the session has
     * ended, which every caller reports as NO_SESSION.
     */
    private static DsfExecutor getExecutor(final IDMContext dmc) {
        final DsfSession session = DsfSession.getSession(dmc.getSessionId());
        if (session != null) {
            return session.getExecutor();
        }
        return null;
    }

    /**
     * Blocks the calling thread until the load completes, so it must not be called on the DSF
     * executor thread, where get would wait for work that thread can never run.
     */
    protected String loadProgram(final ThreadDMContext threadDmc,
            final String programFile) {
        Query<Object> query = new Query<Object>() {
            @Override
            protected void execute(DataRequestMonitor<Object> rm) {
                threadDmc.loadProgram(programFile, rm);
            }
        };
        DsfExecutor executor = getExecutor(threadDmc);
        if (executor != null) {
            executor.execute(query);
            try {
                query.get();
            } catch (Exception e) {
                // Query.get wraps a failure reported through the request monitor in an
                // ExecutionException, so the cause carries the message from the target.
                return e.getCause().getMessage();
            }
            // Reaching here means the request monitor completed without error.
            return null;
        }
        return NO_SESSION;
    }

    protected String verifyProgram(final ThreadDMContext threadDmc,
            final String programFile) {
        Query<Object> query = new Query<Object>() {
            @Override
            protected void execute(DataRequestMonitor<Object> rm) {
                threadDmc.verifyProgram(programFile, rm);
            }
        };
        DsfExecutor executor = getExecutor(threadDmc);
        if (executor != null) {
            executor.execute(query);
            try {
                query.get();
            } catch (Exception e) {
                return e.getCause().getMessage();
            }
            return null;
        }
        return NO_SESSION;
    }

    protected String removeSymbols(final ThreadDMContext threadDmc,
            final String symbolFile) {
        Query<Object> query = new Query<Object>() {
            @Override
            protected void execute(DataRequestMonitor<Object> rm) {
                threadDmc.removeSymbols(symbolFile, rm);
            }
        };
        DsfExecutor executor = getExecutor(threadDmc);
        if (executor != null) {
            executor.execute(query);
            try {
                query.get();
            } catch (Exception e) {
                // Unlike loadProgram and verifyProgram, this returns the message of the exception
                // thrown by get itself rather than that of its cause.
                return e.getMessage();
            }
            return null;
        }
        return NO_SESSION;
    }

    /**
     * The code and data offsets are passed to addSymbol unchanged, and the result follows the same
     * null-on-success convention as the other helpers.
     */
    protected String addSymbols(final ThreadDMContext threadDmc,
            final String symbolFile, final long codeOffset,
            final long dataOffset) {
        Query<Object> query = new Query<Object>() {
            @Override
            protected void execute(DataRequestMonitor<Object> rm) {
                threadDmc.addSymbol(symbolFile, codeOffset, dataOffset, rm);
            }
        };
        DsfExecutor executor = getExecutor(threadDmc);
        if (executor != null) {
            executor.execute(query);
            try {
                query.get();
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }
        return NO_SESSION;
    }
}
