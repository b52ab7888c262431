/*
 * Groups several thread debug contexts into one container, so that connect, load, reset, run and
 * step, breakpoint, profile-clock, halt-on-reset, OS-debugging, realtime and core-grouping
 * requests can be asked of and sent to all of them at once. Most capability queries loop over the
 * thread contexts and answer with "any" or "all", while most commands either loop over the capable
 * contexts or go through one lazily built action group that holds every thread's task. Program and
 * symbol commands are small operation objects that pair a per-thread check with an asynchronous
 * action: checkOperation asks whether any thread passes the check, and performOperation runs the
 * action as DSF queries and blocks until they finish. Connect and disconnect block on a Done
 * latch, which the engine's completion event or the end of the session releases.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.IContainerConnect;
import com.ti.ccstudio.debug.internal.IContainerExecution;
import com.ti.ccstudio.debug.internal.IContainerHaltOnReset;
import com.ti.ccstudio.debug.internal.IContainerOSDebugging;
import com.ti.ccstudio.debug.internal.IContainerProfileClock;
import com.ti.ccstudio.debug.internal.IContainerReset;
import com.ti.ccstudio.debug.internal.IContainerResetDropDownItem;
import com.ti.ccstudio.debug.internal.IContainerStandardExecution;
import com.ti.ccstudio.debug.internal.IContainerSymbol;
import com.ti.ccstudio.debug.internal.IContainerSynchMode;
import com.ti.debug.engine.IActionGroup;
import com.ti.debug.engine.IAdvancedReset;
import com.ti.debug.engine.IAdvancedResets;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IGlobalBreakpoints;
import com.ti.debug.engine.IProfileClockManager;
import com.ti.debug.engine.IResetManager;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;

public class ContainerDMContext extends AbstractCCSDMContext implements
        IContainerConnect, IContainerSymbol, IContainerReset,
        IContainerProfileClock, IContainerExecution,
        IContainerStandardExecution, IContainerHaltOnReset,
        IContainerOSDebugging, IContainerSynchMode {
    /**
     * Capability half of a program or symbol command: given one thread context, it says whether
     * the command could run there, and checkOperation reports true as soon as any thread passes.
     */
    private interface ILoadOperationCheck {
        boolean canExecute(ThreadDMContext ctx);
    }

    /**
     * Adds the asynchronous action to a check; the implementation must complete the request
     * monitor, because performOperation blocks on the query that wraps it.
     */
    private interface ILoadOperation extends ILoadOperationCheck {
        void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm);
    }

    /**
     * Template check that rejects a thread with no full execution context before any subclass test
     * runs, so subclasses can use that context without a null test.
     */
    private abstract class BaseOperationCheck implements ILoadOperationCheck {
        abstract boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext);

        /**
         * Returns false when the thread has no full execution context; otherwise the result comes
         * from the two-argument subclass check.
         */
        @Override
        public boolean canExecute(ThreadDMContext ctx) {

            ICCSFullExecutionDMContext executionDMContext = ctx
                    .getFullExecutionDMContext();

            if (executionDMContext == null) {
                return false;
            }

            return canExecute(ctx, executionDMContext);

        }
    }

    private abstract class BaseOperation extends BaseOperationCheck implements
            ILoadOperation {
        @Override
        abstract public void execute(ThreadDMContext ctx,
                DataRequestMonitor<Object> rm);
    }

    /**
     * Loads a program image onto one thread; canExecute depends only on the thread's own
     * canLoadProgram answer.
     */
    private class LoadProgramOperation extends BaseOperation {

        private String path;

        /**
         * Used only for capability checks through checkOperation and LoadProgramOrSymbolsCheck, so
         * path stays null and execute must not be reached through this instance.
         */
        LoadProgramOperation() {
        }

        LoadProgramOperation(String path) {
            this.path = path;
        }

        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            return ctx.canLoadProgram();
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.loadProgram(path, rm);
        }
    }

    /**
     * Shared state and check for loading or adding symbols: the path and the code and data offsets
     * are handed unchanged to the thread context, and the capability comes from the task's symbol
     * manager.
     */
    private abstract class BaseSymbolsOperation extends BaseOperation {

        String path;
        long codeOffset;
        long dataOffset;

        /**
         * No-argument form for capability checks only; path stays null and both offsets stay 0.
         */
        BaseSymbolsOperation() {
        }

        BaseSymbolsOperation(String path, long codeOffset, long dataOffset) {
            this.path = path;
            this.codeOffset = codeOffset;
            this.dataOffset = dataOffset;
        }

        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            // Because XPCOMException can be caught here and elsewhere around calls that declare no
            // checked exception, it must be unchecked; any such failure while asking the symbol
            // manager is treated as "cannot load".
            try {
                return ctx.getTask().getSymbolManager()
                        .capableProgramOrSymbolLoad();
            } catch (XPCOMException ex) {
                return false;
            }
        }
    }

    /**
     * Replaces a thread's symbols with those from path, shifted by the given code and data
     * offsets.
     */
    private class LoadSymbolsOperation extends BaseSymbolsOperation {

        LoadSymbolsOperation(String path, long codeOffset, long dataOffset) {
            super(path, codeOffset, dataOffset);
        }

        LoadSymbolsOperation() {
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.loadSymbol(path, codeOffset, dataOffset, rm);
        }
    }

    /**
     * Adds symbols from path on top of those already loaded; it shares the symbol-manager check
     * with LoadSymbolsOperation and differs only in the thread call it makes.
     */
    private class AddSymbolsOperation extends BaseSymbolsOperation {

        AddSymbolsOperation(String path, long codeOffset, long dataOffset) {
            super(path, codeOffset, dataOffset);
        }

        AddSymbolsOperation() {
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.addSymbol(path, codeOffset, dataOffset, rm);
        }
    }

    /**
     * Reloads the last program on a thread, gated by the thread's own canReloadProgram.
     */
    private class ReloadProgramOperation extends BaseOperation {
        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            return ctx.canReloadProgram();
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.reloadProgram(rm);
        }
    }

    /**
     * Removes every symbol file from a thread, gated by canRemoveAllSymbols.
     */
    private class RemoveAllSymbolsOperation extends BaseOperation {
        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            return ctx.canRemoveAllSymbols();
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.removeAllSymbols(rm);
        }
    }

    /**
     * Verifies the program at path against a thread, gated by canVerifyProgram; the no-argument
     * form is used for the capability query only.
     */
    private class VerifyProgramOperation extends BaseOperation {

        private String path;

        public VerifyProgramOperation() {
        }

        public VerifyProgramOperation(String path) {
            this.path = path;
        }

        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {
            return ctx.canVerifyProgram();
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.verifyProgram(path, rm);
        }

    }

    /**
     * Reloads the thread's symbols, gated by canReloadSymbol.
     */
    private class ReloadSymbolsOperation extends BaseOperation {
        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            return ctx.canReloadSymbol();
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.reloadSymbol(rm);
        }
    }

    /**
     * Runs a thread to main; it reuses HasLoadedSymbolsCheck, so a thread qualifies only while
     * halted with symbols loaded.
     */
    private class RunToMain extends BaseOperation {
        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            // A new check object is built on each call; it holds no state, so nothing is shared
            // between calls.
            return new HasLoadedSymbolsCheck().canExecute(ctx,
                    executionDMContext);
        }

        @Override
        public void execute(ThreadDMContext ctx, DataRequestMonitor<Object> rm) {
            ctx.runToMain(rm);
        }
    }

    /**
     * Check-only object that passes when the thread can load either a program or symbols.
     */
    private class LoadProgramOrSymbolsCheck extends BaseOperationCheck {

        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            // Both checks get the already fetched execution context, so the null test in
            // BaseOperationCheck is not repeated.
            if (!new LoadProgramOperation().canExecute(ctx, executionDMContext)
                    && !new LoadSymbolsOperation().canExecute(ctx,
                            executionDMContext)) {
                return false;
            }

            return true;
        }

    }

    /**
     * Passes only for a thread that is halted and whose modules context reports a symbol file
     * loaded; an engine exception counts as not passing.
     */
    private class HasLoadedSymbolsCheck extends BaseOperationCheck {

        @Override
        public boolean canExecute(ThreadDMContext ctx,
                ICCSFullExecutionDMContext executionDMContext) {

            try {
                if (executionDMContext.isHalted()
                        && ctx.getModulesDMContext().hasSymbolLoaded()) {
                    return true;
                }

                return false;
            } catch (XPCOMException ex) {
                return false;
            }
        }

    }

    /**
     * This is used to prevent performTargetConnect to indefinitely waiting for
     * target connect done event to fire which would never happen if the session
     * is stopped midway.
     */
    class Done implements DsfSession.SessionEndedListener {
        /**
         * Written and read only under this object's monitor, which setDone and waitUntilNotified
         * hold through their synchronized declarations.
         */
        boolean executed = false;

        /**
         * Registers itself with DSF at construction; only waitUntilNotified unregisters it, so
         * each Done that is created has to be waited on.
         */
        Done() {
            DsfSession.addSessionEndedListener(this);
        }

        @Override
        public void sessionEnded(DsfSession session) {
            // Sessions end globally, so only the end of the session this container belongs to
            // releases the wait.
            if (session.getId().equals(getSessionId())) {
                setDone();
            }
        }

        /**
         * Can be reached from the engine's completion event or from the session-ended callback;
         * whichever comes first releases the waiter, and a second call just sets the flag again.
         */
        synchronized void setDone() {
            executed = true;
            notify();
        }

        /**
         * Blocks the calling thread until setDone runs; the caller must not hold any lock that the
         * completion event or the session shutdown needs.
         */
        synchronized void waitUntilNotified() {
            try {
                while (!executed) { /* loop to guard against spurious wakeups */
                    wait();
                }
            } catch (InterruptedException ex) {
                // An interrupt ends the wait early, so the caller carries on as if the operation
                // had finished.
                CCSDebugPlugin.log("Perform target connect timeout", ex); //$NON-NLS-1$
            }
            // Runs whether the wait ended by notification or by interrupt, so the global listener
            // list does not keep this object.
            DsfSession.removeSessionEndedListener(this);
        }
    }

    /**
     * The threads this container stands for, fixed at construction; the order matters because
     * index 0 supplies the application ancestor, the grouping state and the ISA baseline.
     */
    private final ThreadDMContext[] fThreadDMContexts;
    /**
     * Engine action group holding every thread's task, built on first use by getActionGroup and
     * then reused for group commands such as run, halt, step, reset and connect.
     */
    private IActionGroup fGroup;

    public ContainerDMContext(String sessionId, String id,
            ThreadDMContext[] threadDMContexts) {
        super(sessionId, id);
        // Only checked when assertions are enabled, which is why several methods still guard
        // against an empty array.
        assert (threadDMContexts.length > 0);
        fThreadDMContexts = threadDMContexts;
    }

    /**
     * Builds the action group lazily from the application's engine object and adds each thread's
     * task in array order; later calls return the cached group, so this container's group commands
     * all act on the same task set.
     */
    IActionGroup getActionGroup() throws XPCOMException {
        if (fGroup == null) {
            fGroup = getApplicationDMContext().app.createActionGroup();
            for (ThreadDMContext ctx : fThreadDMContexts) {
                fGroup.add(ctx.getTask());
            }
        }
        return fGroup;
    }

    /**
     * Found as an ancestor of the first thread only; the other threads are taken to share the same
     * application.
     */
    public ApplicationDMContext getApplicationDMContext() {
        return (ApplicationDMContext) DMContexts.getAncestorOfType(
                fThreadDMContexts[0], ApplicationDMContext.class);
    }

    public ThreadDMContext[] getThreadDMContexts() {
        return fThreadDMContexts;
    }

    public ThreadDMContext getThreadDMContext(int i) {
        return fThreadDMContexts[i];
    }

    /**
     * True when at least one thread's target connection supports disconnect and that thread is
     * connected or still connecting; an engine exception just skips that thread.
     */
    @Override
    public boolean canAnyDisconnect() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (ctx.getTask().getTargetConnection()
                        .disconnectCapable()
                        && (ctx.getExecutionDMContext().isConnected() || ctx
                                .getExecutionDMContext().isConnecting())) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    /**
     * Disconnect capability is used here as the connect gate as well, and a thread that is
     * disconnecting is excluded.
     */
    @Override
    public boolean canAnyConnect() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (ctx.getTask().getTargetConnection().disconnectCapable()
                        && !ctx.getExecutionDMContext().isDisconnecting()) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    /**
     * Only the connected flag counts here, so a thread that is still connecting is reported as
     * disconnected.
     */
    @Override
    public boolean isAnyDisconnected() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (!ctx.getExecutionDMContext().isConnected()) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    /**
     * Unlike isAnyDisconnected, a connecting thread counts as connected here; a thread whose query
     * throws is skipped, so it cannot make the answer false.
     */
    @Override
    public boolean isAllConnected() {

        if (fThreadDMContexts.length <= 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (!ctx.getExecutionDMContext().isConnected()
                        && !ctx.getExecutionDMContext().isConnecting()) {
                    return false;
                }
            } catch (XPCOMException ex) {

            }
        }
        return true;
    }

    /**
     * True only if the array is non-empty and every thread has interrupts disabled while stepping.
     */
    public boolean isAllDisableInterruptsWhileStepping() {

        if (fThreadDMContexts.length <= 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!ctx.isDisableInterruptsWhileStepping()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when no thread reports connected; threads that throw are skipped, so with two
     * threads where one throws and the other is disconnected the answer is true.
     */
    @Override
    public boolean isAllDisconnected() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (ctx.getExecutionDMContext().isConnected()) {
                    return false;
                }
            } catch (XPCOMException ex) {

            }
        }
        return true;
    }

    /**
     * Blocks the caller until the engine fires the target-connect event for the whole action group
     * or the session ends, whichever comes first.
     */
    @Override
    public void connect() {
        try {
            // Created before the request, so a completion event that fires at once still finds the
            // latch ready and the wait cannot miss it.
            final Done done = new Done();
            if (CCSDebugPlugin.DEBUG) {
                CCSDebugPlugin.debug(
                        "DS: targetConnect (ContainerDMContext) " + getDisplayName(), IDebugFilter.DEBUG_SERVER); //$NON-NLS-1$
            }
            getActionGroup().targetConnect(new IBooleanEventListener() {
                @Override
                public void onEvent(boolean data) {
                    if (CCSDebugPlugin.DEBUG) {
                        CCSDebugPlugin
                                .debug("DS: targetConnect event (ContainerDMContext) " + getDisplayName(), IDebugFilter.DEBUG_SERVER); //$NON-NLS-1$
                    }
                    done.setDone();
                }
            });

            // If getActionGroup or targetConnect throws, this wait is skipped, and the Done stays
            // registered as a session listener.
            done.waitUntilNotified();

        } catch (XPCOMException ex) {

        }
    }

    /**
     * Same blocking pattern as connect, using the group's disconnect event.
     */
    @Override
    public void disconnect() {
        try {
            final Done done = new Done();
            getActionGroup().targetDisconnect(new ISimpleEventListener() {
                @Override
                public void onEvent() {
                    synchronized (done) {
                        done.setDone();
                    }
                }
            });

            done.waitUntilNotified();

        } catch (XPCOMException ex) {

        }
    }

    /**
     * Returns true when any thread passes the check; an engine exception from a check ends the
     * scan with false even if a later thread would pass.
     */
    private boolean checkOperation(final ILoadOperationCheck operation) {

        try {
            for (final ThreadDMContext ctx : fThreadDMContexts) {
                if (operation.canExecute(ctx)) {
                    return true;
                }
            }
        } catch (XPCOMException ex) {

        }
        return false;
    }

    /**
     * @param operation
     * @return null if operation is done successfully. Otherwise, return the a
     *         message showing the reason why the operation fails.
     */
    private String performOperation(final ILoadOperation operation) {

        // Each capable thread in turn gets its own query, and the next one starts only after the
        // previous completes, so the operation runs once per capable thread in array order.
        for (final ThreadDMContext ctx : fThreadDMContexts) {
            if (operation.canExecute(ctx)) {
                // A missing session is reported as success (null), not as an error message.
                final DsfSession session = DsfSession.getSession(getSessionId());
                if (session == null) {
                    return null;
                }

                // The query's execute runs on the DSF executor, so the thread-context call happens
                // on the session's dispatch thread while this caller waits.
                Query<Object> query = new Query<Object>() {
                    @Override
                    protected void execute(DataRequestMonitor<Object> rm) {
                        operation.execute(ctx, rm);
                    }
                };

                try {

                    session.getExecutor().execute(query);
                    boolean completed = false;
                    while (!completed) {
                        try {
                            // Polls in 300 ms slices so that a session which shuts down
                            // mid-operation is noticed; otherwise the caller would wait forever on
                            // a query that is never completed.
                            query.get(300, TimeUnit.MILLISECONDS);
                            completed = true;
                        } catch (TimeoutException e) {
                            // Session gone: the wait stops and success is reported, so the
                            // remaining threads are not tried.
                            if (!session.isActive()) {
                                return null;
                            }
                        }
                    }

                } catch (ExecutionException e) {
                    // Prefers the cause's message, which carries the text the operation failed
                    // with; the ExecutionException's own message is the fallback, and it may be
                    // null.
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        // The first failure stops the loop, so threads after the failing one never
                        // get the operation.
                        return e.getCause().getMessage();
                    } else {
                        return e.getMessage();
                    }
                } catch (InterruptedException e1) {
                    // Interruption and any other exception are reported as success, so callers see
                    // an error string only for failures that come back through the query.
                    return null;
                } catch ( Exception e2) {
                    return null;
                }
            }

        }

        return null;
    }

    @Override
    public boolean canAnyLoadProgramOrSymbol() {
        return checkOperation(new LoadProgramOrSymbolsCheck());
    }

    @Override
    public boolean hasAnySymbolLoaded() {
        return checkOperation(new HasLoadedSymbolsCheck());
    }

    @Override
    public boolean canAnyLoadProgram() {
        return checkOperation(new LoadProgramOperation());
    }

    @Override
    public String loadProgram(String path) {
        return performOperation(new LoadProgramOperation(path));
    }

    @Override
    public boolean canAnyReloadProgram() {
        return checkOperation(new ReloadProgramOperation());
    }

    @Override
    public String reloadProgram() {
        return performOperation(new ReloadProgramOperation());
    }

    /**
     * Collects each thread's most recently used program, skipping null and empty names; the set
     * removes duplicates, so two cores that last loaded the same file give one entry, in no set
     * order.
     */
    @Override
    public String[] getProgramsToReload() {
        HashSet<String> programs = new HashSet<>();
        for (ThreadDMContext ctx : fThreadDMContexts) {
            String program = ctx.getModulesDMContext().getMRUProgram();
            if (program != null && program.length() > 0) {
                programs.add(program);
            }
        }
        return programs.toArray(new String[0]);
    }

    @Override
    public boolean canAnyLoadSymbol() {
        return checkOperation(new LoadSymbolsOperation());
    }

    @Override
    public String loadSymbol(String path, long codeOffset, long dataOffset) {
        return performOperation(new LoadSymbolsOperation(path, codeOffset,
                dataOffset));
    }

    @Override
    public boolean canAnyReloadSymbol() {
        return checkOperation(new ReloadSymbolsOperation());
    }

    @Override
    public String reloadSymbol() {
        return performOperation(new ReloadSymbolsOperation());
    }

    @Override
    public boolean canAnyAddSymbol() {
        return checkOperation(new AddSymbolsOperation());
    }

    @Override
    public String addSymbol(String path, long codeOffset, long dataOffset) {
        return performOperation(new AddSymbolsOperation(path, codeOffset,
                dataOffset));
    }

    @Override
    public boolean canAnyRemoveAllSymbols() {
        return checkOperation(new RemoveAllSymbolsOperation());
    }

    @Override
    public String removeAllSymbols() {
        return performOperation(new RemoveAllSymbolsOperation());
    }

    @Override
    public String verifyProgram(String path) {
        return performOperation(new VerifyProgramOperation(path));
    }

    @Override
    public boolean canAnyVerifyProgram() {
        return checkOperation(new VerifyProgramOperation());
    }

    /**
     * Any failure message is dropped, because this method has no result.
     */
    @Override
    public void runToMain() {
        performOperation(new RunToMain());
    }

    /**
     * A thread can restore debug state only while connected or connecting and when its target
     * connection reports saved state.
     */
    boolean canRestoreDebugState(final ThreadDMContext ctx) {

        try {
            return (ctx.getExecutionDMContext().isConnected() || ctx
                    .getExecutionDMContext().isConnecting())
                    && ctx.getTask().getTargetConnection()
                            .hasDebugStateToRestore();
        } catch (XPCOMException ex) {
            return false;
        }

    }

    @Override
    public boolean canAnyRestoreDebugState() {

        for (final ThreadDMContext ctx : fThreadDMContexts) {

            if (canRestoreDebugState(ctx)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Posts one restore query per eligible thread to the session executor without waiting, so this
     * returns before the restores have run.
     */
    @Override
    public void restoreDebugState() {
        for (final ThreadDMContext ctx : fThreadDMContexts) {

            try {
                if (!canRestoreDebugState(ctx)) {
                    continue;
                }

                final DsfSession session = DsfSession.getSession(getSessionId());
                if (session != null) {
                    Query<Object> restoreDebugStateQueue = new Query<Object>() {
                        @Override
                        protected void execute(DataRequestMonitor<Object> rm) {
                            ctx.getTask().getTargetConnection()
                                    .restoreDebugState();
                            // Completes the query at once, since restoreDebugState on the
                            // connection is a direct call.
                            rm.done();
                        }
                    };

                    session.getExecutor().execute(restoreDebugStateQueue);
                } else {
                    // Without the session nothing can be posted, so any remaining threads are
                    // skipped.
                    return;
                }
            } catch (XPCOMException ex) {

            }

        }
    }

    /**
     * Restart needs execution-control capability, permission to write registers and loaded
     * symbols; an engine exception counts as not allowed.
     */
    private boolean canRestart(ThreadDMContext ctx) {
        try {
            return (ctx.getUser().capableExecutionControl()
                    && ctx.getUser()
                            .allowUserToPerform(
                                    IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE) && ctx
                        .getModulesDMContext().hasSymbolLoaded());
        } catch (XPCOMException ex) {
            return false;
        }
    }

    @Override
    public boolean canAnyRestart() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canRestart(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts each qualifying thread one by one through its user object rather than through the
     * action group; one thread's failure does not stop the others.
     */
    @Override
    public void restart() {
        for (ThreadDMContext ctx : fThreadDMContexts) {

            try {
                if (canRestart(ctx)) {
                    ctx.getUser().restart();
                }
            } catch (XPCOMException ex) {

            }
        }
    }

    /**
     * With useDefault true it names the reset manager's default reset; otherwise it names the
     * first reset in list order that is currently allowed. Both paths fall back to "CPU Reset"
     * when none is found or the engine throws.
     */
    private String getDefaultResetName(ThreadDMContext ctx, boolean useDefault) {
        try {
            IAdvancedResets resets = ctx.getTask().getResetManager()
                    .getAdvancedResets();
            if (useDefault) {
                return resets.getDefaultReset().getName();
            } else {
                for (int i = 0; i < resets.getCount(); i++) {
                    if (resets.item(i).allowed()) {
                        return resets.item(i).getName();
                    }
                }
                return "CPU Reset"; //$NON-NLS-1$
            }

        } catch (XPCOMException e) {
        }
        return "CPU Reset"; //$NON-NLS-1$
    }

    @Override
    public String getDefaultResetName() {
        // Inside this branch the flag passed is false, so a one-thread container shows its first
        // allowed reset, and any other count shows "CPU Reset".
        if (fThreadDMContexts.length == 1) {
            return getDefaultResetName(fThreadDMContexts[0], fThreadDMContexts.length != 1);
        }
        return "CPU Reset"; //$NON-NLS-1$
    }

    /**
     * With useDefault true it asks only whether the default reset is allowed; otherwise any
     * allowed reset in the list is enough.
     */
    private boolean canPerformDefaultReset(ThreadDMContext ctx, boolean useDefault) {
        try {
            if (useDefault) {
                IAdvancedReset reset = ctx.getTask().getResetManager()
                        .getAdvancedResets().getDefaultReset();
                return reset.allowed();
            } else {
                IAdvancedResets resets = ctx.getTask().getResetManager()
                        .getAdvancedResets();
                for (int i = 0; i < resets.getCount(); i++) {
                    if (resets.item(i).allowed()) {
                        return true;
                    }
                }
                return false;
            }
        } catch (XPCOMException ex) {
            return false;
        }
    }

    @Override
    public boolean canAnyPerformDefaultReset() {
        // A single thread may reset when any of its resets is allowed, for example one allowed
        // entry among three.
        if (fThreadDMContexts.length == 1) {
            return canPerformDefaultReset(fThreadDMContexts[0], false);
        }

        // For several threads, every one must be debuggable; then it is enough for any one
        // thread's default reset to be allowed. An empty array returns false.
        if (fThreadDMContexts.length > 1) {
            for (ThreadDMContext ctx : fThreadDMContexts) {
                if (!ctx.getCPUWrapper().isDebuggalbe()) {
                    return false;
                }
            }
            for (ThreadDMContext ctx : fThreadDMContexts) {
                if (canPerformDefaultReset(ctx, true)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Issued once through the action group, so every thread's task gets the group reset.
     */
    @Override
    public void performDefaultReset() {
        try {
            getActionGroup().cpuReset();
        } catch (XPCOMException ex) {

        }
    }

    /**
     * Looks for an allowed reset whose name contains "System", comparing case by case, so "system
     * reset" in lower case would not match.
     */
    private boolean canPerformSystemReset(final ThreadDMContext ctx) {
        try {
            IAdvancedResets resets = ctx.getTask().getResetManager()
                    .getAdvancedResets();
            for (int i = 0; i < resets.getCount(); i++) {
                IAdvancedReset item = resets.item(i);
                if (item.getName().contains("System") && item.allowed()) { //$NON-NLS-1$
                    return true;
                }
            }
        } catch (XPCOMException ex) {
            return false;
        }
        return false;
    }

    @Override
    public boolean canAnyPerformSystemReset() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPerformSystemReset(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Issues the first allowed "System" reset found, scanning threads in array order, and then
     * returns, so at most one reset is issued for the whole container.
     */
    @Override
    public void performSystemReset() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                IAdvancedResets resets = ctx.getTask().getResetManager()
                        .getAdvancedResets();
                for (int i = 0; i < resets.getCount(); i++) {
                    IAdvancedReset item = resets.item(i);
                    if (item.getName().contains("System") && item.allowed()) { //$NON-NLS-1$
                        item.issueReset();
                        return;
                    }
                }
            } catch (XPCOMException ex) {

            }

        }
    }

    /**
     * One thread gives one item per available reset, allowed or not, with the default marked by
     * name; several threads give at most one combined item made of each thread's allowed default
     * reset. If the engine throws, the partly built list is dropped and an empty list is returned.
     */
    @Override
    public List<IContainerResetDropDownItem> getAvaliableResetOptions() {
        List<IContainerResetDropDownItem> result = new ArrayList<>();
        try {
            if (fThreadDMContexts.length == 1) {
                IAdvancedResets resets = fThreadDMContexts[0].getTask().getResetManager()
            .getAdvancedResets();
                IAdvancedReset defaultReset = resets.getDefaultReset();
                String defaultName = defaultReset.getName();
                for (int i = 0; i < resets.getCount(); i++) {
                    IAdvancedReset reset = resets.item(i);
                    // Matching is by name, so if two resets share the default's name both are
                    // marked as default.
                    boolean isDefault = reset.getName().equals(defaultName);
                    result.add(new ContainerResetDropDownItem(
                            new IAdvancedReset[] { reset }, isDefault));
                }

                return result;
            } else {
                // For example, with three threads of which two allow their default reset, this
                // yields one item wrapping those two resets, marked as default.
                List<IAdvancedReset> tmp = new ArrayList<>();
                for (ThreadDMContext ctx : fThreadDMContexts) {
                    IAdvancedResets resets = ctx.getTask().getResetManager()
                            .getAdvancedResets();
                    IAdvancedReset reset = resets.getDefaultReset();
                    if (reset.allowed()) {
                        tmp.add(reset);
                    }
                }
                if (tmp.size() > 0) {
                    result.add(new ContainerResetDropDownItem(tmp
                            .toArray(new IAdvancedReset[0]), true));
                }
                return result;
            }
        } catch (XPCOMException e) {
            result = new ArrayList<>();
        }
        return result;
    }

    private boolean canPerformAsmStepInto(ThreadDMContext ctx) {
        try {
            return ctx.getUser().getAsmStepIntoAllowed();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    @Override
    public boolean canAnyPerformAsmStepInto() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (canPerformAsmStepInto(ctx)) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    /**
     * True when at least one thread is an MSP430 emulator connection.
     */
    public boolean canAnyMakeDeviceSecure() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (ctx.isMsp430Emulator()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allowed only when there is at most one thread.
     */
    public boolean canRunMemoryDumper() {
        if (fThreadDMContexts.length > 1) {
            return false;
        }
        return true;
    }

    public boolean canAnyDisableInterruptsWhileStepping() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (ctx.isDisableInterruptsWhileSteppingEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void asmStepInto() {
        try {
            getActionGroup().asmStepInto();
        } catch (XPCOMException ex) {

        }
    }

    /**
     * Each full execution context is told a step is about to start before the group step command
     * is sent; threads with only a basic execution context are skipped.
     */
    public void prepareStepping() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            ICCSExecutionDMContext execCtx = ctx.getExecutionDMContext();
            if (execCtx instanceof ICCSFullExecutionDMContext) {
                ((ICCSFullExecutionDMContext) execCtx).prepareStepping();
            }
        }
    }

    private boolean canPerformAsmStepOver(ThreadDMContext ctx) {
        try {
            return ctx.getUser().getAsmStepOverAllowed();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    private boolean canPerformStepOver(ThreadDMContext ctx) {
        try {
            return ctx.getUser().getStepOverAllowed();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    private boolean canPerformStepInto(ThreadDMContext ctx) {
        try {
            return ctx.getUser().getStepIntoAllowed();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    private boolean canPerformStepOut(ThreadDMContext ctx) {
        try {
            return ctx.getUser().getStepOutAllowed();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    /**
     * Only full execution contexts can answer; a thread with a basic context never counts as able
     * to run.
     */
    private boolean canPerformRun(ThreadDMContext ctx) {
        ICCSExecutionDMContext exectionContext = ctx.getExecutionDMContext();
        if (exectionContext instanceof ICCSFullExecutionDMContext) {
            return ((ICCSFullExecutionDMContext) exectionContext).canRun();
        }
        return false;
    }

    private boolean canPerformHalt(ThreadDMContext ctx) {
        ICCSExecutionDMContext exectionContext = ctx.getExecutionDMContext();
        if (exectionContext instanceof ICCSFullExecutionDMContext) {
            return ((ICCSFullExecutionDMContext) exectionContext).canHalt();
        }
        return false;
    }

    private boolean isHalted(ThreadDMContext ctx) {
        ICCSExecutionDMContext exectionContext = ctx.getExecutionDMContext();
        if (exectionContext instanceof ICCSFullExecutionDMContext) {
            return ((ICCSFullExecutionDMContext) exectionContext).isHalted();
        }
        return false;
    }

    /**
     * Counts a thread as running when it is connected or connecting and not halted, so a
     * connecting thread that is not halted already counts as running.
     */
    private boolean isRunning(ThreadDMContext ctx) {
        ICCSExecutionDMContext exectionContext = ctx.getExecutionDMContext();
        if (exectionContext instanceof ICCSFullExecutionDMContext) {
            ICCSFullExecutionDMContext fullContext = (ICCSFullExecutionDMContext) exectionContext;
            if ((fullContext.isConnected() || fullContext.isConnecting())
                    && !fullContext.isHalted()) {
                return true;
            }
        }
        return false;
    }

    private boolean isStepping(ThreadDMContext ctx) {
        ICCSExecutionDMContext exectionContext = ctx.getExecutionDMContext();
        if (exectionContext instanceof ICCSFullExecutionDMContext) {
            return ((ICCSFullExecutionDMContext) exectionContext).isStepping();
        }
        return false;
    }

    @Override
    public boolean canAnyPerformAsmStepOver() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (canPerformAsmStepOver(ctx)) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    @Override
    public void asmStepOver() {
        try {
            getActionGroup().asmStepOver();
        } catch (XPCOMException ex) {

        }
    }

    @Override
    public boolean canAnyRun() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPerformRun(ctx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        try {
            getActionGroup().run();
        } catch (XPCOMException ex) {

        }
    }

    @Override
    public boolean canAnyHalt() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPerformHalt(ctx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void halt() {
        try {
            getActionGroup().halt();
        } catch (XPCOMException ex) {

        }
    }

    @Override
    public boolean canAnyStepInto() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (canPerformStepInto(ctx)) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    @Override
    public void stepInto() {
        // Runs before the group step so every thread is marked as stepping before the engine can
        // report the step's events.
        prepareStepping();
        try {
            getActionGroup().stepInto();
        } catch (XPCOMException ex) {
        }
    }

    @Override
    public boolean canAnyStepOver() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (canPerformStepOver(ctx)) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    @Override
    public void stepOver() {
        prepareStepping();
        try {
            getActionGroup().stepOver();
        } catch (XPCOMException ex) {

        }
    }

    @Override
    public boolean canAnyStepReturn() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (canPerformStepOut(ctx)) {
                    return true;
                }
            } catch (XPCOMException ex) {

            }
        }
        return false;
    }

    @Override
    public void stepReturn() {
        // Step return maps to the engine's step-out command for the group.
        prepareStepping();
        try {
            getActionGroup().stepOut();
        } catch (XPCOMException ex) {

        }
    }

    /**
     * True only when the array is non-empty and every thread's full execution context reports
     * halted; one thread with only a basic context makes it false.
     */
    @Override
    public boolean isHalted() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isHalted(ctx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * All threads must pass the per-thread running test, so a mix of running and halted cores is
     * neither fully halted nor fully running.
     */
    @Override
    public boolean isRunning() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isRunning(ctx)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isStepping() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isStepping(ctx)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAnyCapableGlobalBreakpoint() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                IDspTask task = ctx.getTask();
                IGlobalBreakpoints globalBreakpoints = task
                        .getGlobalBreakpoints();
                if (globalBreakpoints.canModifyGlobalBreakpoints()) {
                    return true;
                }
            } catch (XPCOMException ex) {
            }
        }
        return false;
    }

    /**
     * Threads whose query throws are skipped, so they cannot make the answer false.
     */
    @Override
    public boolean isAllGlobalBreakpointEnabled() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }

        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                IDspTask task = ctx.getTask();
                IGlobalBreakpoints globalBreakpoints = task
                        .getGlobalBreakpoints();
                if (!globalBreakpoints.isEnabled()) {
                    return false;
                }
            } catch (XPCOMException ex) {
            }
        }
        return true;
    }

    @Override
    public boolean isAnyGlobalBreakpointEnabled() {
        if (fThreadDMContexts.length == 0) {
            return false;
        }

        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                IDspTask task = ctx.getTask();
                IGlobalBreakpoints globalBreakpoints = task
                        .getGlobalBreakpoints();
                if (globalBreakpoints.isEnabled()) {
                    return true;
                }
            } catch (XPCOMException ex) {
            }
        }
        return false;
    }

    /**
     * Only threads allowed to change global breakpoints are updated; the others stay as they were
     * without any error.
     */
    @Override
    public void enableGlobalBreakpoint(Boolean enable) {

        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                IDspTask task = ctx.getTask();
                IGlobalBreakpoints globalBreakpoints = task
                        .getGlobalBreakpoints();
                if (globalBreakpoints.canModifyGlobalBreakpoints()) {
                    globalBreakpoints.enable(enable);
                }
            } catch (XPCOMException ex) {
            }
        }
    }

    /**
     * A thread can use the profile clock only if its task has a clock manager with at least one
     * clock event.
     */
    private boolean isCapableProfileClock(ThreadDMContext ctx) {
        try {
            IProfileClockManager mgr = ctx.getTask()
                    .getProfileClockManager();
            if (mgr != null && mgr.getNumClockEvents() > 0) {
                return true;
            }
        } catch (XPCOMException ex) {

        }
        return false;
    }

    @Override
    public boolean isAnyCapableProfileClock() {
        try {
            for (ThreadDMContext ctx : fThreadDMContexts) {
                if (isCapableProfileClock(ctx)) {
                    return true;
                }
            }
        } catch (XPCOMException ex) {
        }
        return false;
    }

    /**
     * Enabled means capable and the manager's clock is on; a capability failure short-circuits
     * before the manager is asked.
     */
    private boolean isProfileClockEnabled(ThreadDMContext ctx) {
        try {
            if (isCapableProfileClock(ctx)
                    && ctx.getTask().getProfileClockManager()
                            .getClockEnabled()) {
                return true;
            }
        } catch (XPCOMException ex) {

        }
        return false;
    }

    /**
     * Any thread without a capable, enabled clock makes this false, so one core with no profile
     * clock keeps the answer false.
     */
    @Override
    public boolean isAllProfileClockEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isProfileClockEnabled(ctx)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAnyProfileClockEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (isProfileClockEnabled(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setup is offered only for a single-thread container whose thread has a capable clock.
     */
    @Override
    public boolean canSetupProfileClock() {
        if (fThreadDMContexts.length == 1
                && isCapableProfileClock(fThreadDMContexts[0])) {
            return true;
        }

        return false;
    }

    /**
     * Enabling also makes the clock visible, but disabling leaves visibility unchanged; threads
     * that are not capable are skipped.
     */
    @Override
    public void setProfileClockEnable(boolean enable) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (isCapableProfileClock(ctx)) {
                try {
                    ctx.getTask().getProfileClockManager()
                            .enableClock(enable);
                    if (enable) {
                        setProfileClockVisible(ctx, true);
                    }
                } catch (XPCOMException ex) {
                }
            }
        }
    }

    /**
     * Visibility is stored on the thread context, not in the engine, and counts only for capable
     * threads.
     */
    private boolean isProfileClockVisible(ThreadDMContext ctx) {
        try {
            if (isCapableProfileClock(ctx) && ctx.isProfileClockVisible()) {
                return true;
            }
        } catch (XPCOMException ex) {

        }
        return false;
    }

    @Override
    public boolean isAllProfileClockVisible() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isProfileClockVisible(ctx)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAnyProfileClockVisible() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (isProfileClockVisible(ctx)) {
                return true;
            }
        }
        return false;
    }

    private void setProfileClockVisible(ThreadDMContext ctx, boolean visible) {
        ctx.setProfileClockVisible(visible);
    }

    /**
     * Threads without a capable clock are skipped, so their visibility flag stays as it was.
     */
    @Override
    public void setProfileClockVisible(boolean visible) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (isCapableProfileClock(ctx)) {
                setProfileClockVisible(ctx, visible);
            }
        }
    }

    @Override
    public void resetProfileClock() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (isCapableProfileClock(ctx)) {
                    ctx.getTask().getProfileClockManager().resetClock();
                }
            } catch (XPCOMException ex) {

            }
        }
    }

    /**
     * Capable only when the task has a reset manager and it reports halt-on-reset support; an
     * engine exception counts as not capable.
     */
    private boolean canHaltOnReset(ThreadDMContext ctx) {
        try {
            IResetManager mgr = ctx.getTask().getResetManager();
            if (mgr != null && mgr.capableHaltOnReset()) {
                return true;
            }

        } catch (XPCOMException ex) {

        }
        return false;
    }

    /**
     * The reset manager's reset mode being true is read as halt-on-reset being on, and only once
     * capability has been confirmed.
     */
    private boolean isHaltOnResetEnabled(ThreadDMContext ctx) {
        try {
            if (!canHaltOnReset(ctx)) {
                return false;
            }
            IResetManager mgr = ctx.getTask().getResetManager();
            if (mgr != null && mgr.getResetMode()) {
                return true;
            }

        } catch (XPCOMException ex) {

        }
        return false;
    }

    @Override
    public boolean canAnyToggleHaltOnReset() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canHaltOnReset(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disabling is offered when any thread currently has halt-on-reset on.
     */
    @Override
    public boolean canAnyDisableHaltOnReset() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (isHaltOnResetEnabled(ctx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAllHaltOnResetEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!isHaltOnResetEnabled(ctx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only capable threads get the new mode; an engine exception here is not caught, so it reaches
     * the caller and leaves the later threads unchanged.
     */
    @Override
    public void setHaltOnReset(boolean enable) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canHaltOnReset(ctx)) {
                IResetManager mgr = ctx.getTask().getResetManager();
                if (mgr != null) {
                    mgr.setResetMode(enable);
                }
            }
        }
    }

    /**
     * Toggling is allowed when every thread already has OS debugging on, so it can be switched
     * off, or when any thread can switch it on.
     */
    @Override
    public boolean canAnyToggleOSDebugging() {
        if (isAllOSDebuggingEnabled()) {
            return true;
        }
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (ctx.getOSDebuggingContext().canEnableOSDebugging()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canAnyDisableOSDebugging() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (ctx.getOSDebuggingContext().canDisableOSDebugging()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an empty array this returns true, since no thread fails the test.
     */
    @Override
    public boolean isAllOSDebuggingEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (!ctx.getOSDebuggingContext().isOSDebuggingEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every thread is asked, with no capability check first; deciding what applies is left to each
     * OS debugging context.
     */
    @Override
    public void enableOSDebugging(boolean enable) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            ctx.getOSDebuggingContext().enableOSDebugging(enable);
        }
    }

    /**
     * Free run needs a full execution context that can run and a user that supports free run; an
     * engine exception counts as not possible.
     */
    private boolean canPerformFreeRun(ThreadDMContext ctx) {
        try {
            ICCSFullExecutionDMContext fullExeContext = ctx
                    .getFullExecutionDMContext();
            if (fullExeContext == null) {
                return false;
            }
            if (!fullExeContext.canRun()) {
                return false;
            }

            return ctx.getUser().capableFreeRun();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    @Override
    public boolean canAnyPerformFreeRun() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPerformFreeRun(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free run goes to each capable thread's user separately; a failure on one thread is ignored
     * and the loop goes on.
     */
    @Override
    public void freeRun() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPerformFreeRun(ctx)) {
                try {
                    ctx.getUser().freeRun();
                } catch (XPCOMException ex) {

                }
            }
        }
    }

    /**
     * A thread can change realtime mode only when its AllowInterruptsWhenHalted property is
     * enabled for editing.
     */
    private boolean canPeformRealtime(ThreadDMContext ctx) {
        try {
            return ctx.getPropertiesDMContext().isBooleanPropertyEnable("AllowInterruptsWhenHalted"); //$NON-NLS-1$
        } catch (XPCOMException ex) {

        }
        return false;
    }

    @Override
    public boolean canAnyPerformRealtime() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPeformRealtime(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the value of AllowInterruptsWhenHalted; a thread whose read throws is skipped, so it
     * cannot make the answer false.
     */
    @Override
    public boolean isAllRealtimeEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (!ctx.getPropertiesDMContext().getBooleanProperty("AllowInterruptsWhenHalted")) { //$NON-NLS-1$
                    return false;
                }
            } catch (XPCOMException ex) {
            }
        }
        return true;
    }

    /**
     * Sets the property only on threads where it is editable; the others keep their current value.
     */
    @Override
    public void enableRealtime(Boolean enable) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPeformRealtime(ctx)) {
                try {
                    ctx.getPropertiesDMContext().setBooleanProperty("AllowInterruptsWhenHalted", enable); //$NON-NLS-1$
                } catch (XPCOMException ex) {
                }
            }
        }
    }

    /**
     * Polite realtime is offered when the thread's PoliteRealtimeMode property is editable.
     */
    private boolean canPeformPoliteRealtime(ThreadDMContext ctx) {
        try {
            return ctx.getPropertiesDMContext().isBooleanPropertyEnable("PoliteRealtimeMode"); //$NON-NLS-1$
        } catch (XPCOMException ex) {

        }
        return false;
    }

    @Override
    public boolean canAnyPerformPoliteRealtime() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPeformPoliteRealtime(ctx)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True unless some thread reads PoliteRealtimeMode as false; threads whose read throws are
     * skipped.
     */
    @Override
    public boolean isAllPoliteRealtimeEnabled() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            try {
                if (!ctx.getPropertiesDMContext().getBooleanProperty("PoliteRealtimeMode")) { //$NON-NLS-1$
                    return false;
                }
            } catch (XPCOMException ex) {
            }
        }
        return true;
    }

    @Override
    public void enablePoliteRealtime(Boolean enable) {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (canPeformRealtime(ctx)) {
                try {
                    ctx.getPropertiesDMContext().setBooleanProperty("PoliteRealtimeMode", //$NON-NLS-1$
                            enable);
                } catch (XPCOMException ex) {
                }
            }
        }
    }

    /**
     * Refused when any thread is already in a sync group; otherwise the engine's action group
     * decides whether sync mode can be enabled.
     */
    @Override
    public boolean canSyncGroupCores() {
        if (allThreadsBelongToSyncGroup()) {
            return false;
        }
        return canSyncGroupCoresDS();
    }

    /**
     * Grouping is offered only when no thread is in a sync group.
     */
    @Override
    public boolean canGroupCores() {
        return !allThreadsBelongToSyncGroup();
    }

    @Override
    public boolean canUngroupCores() {
        if (fThreadDMContexts.length < 1) {
            return false;
        }

        // The first thread seeds both flags, and the loop then folds in every thread including the
        // first, giving "all in a sync group" and "any in a sync group".
        boolean currentSync = belongsToSyncGroup(fThreadDMContexts[0]);

        boolean allSync = currentSync;
        boolean anySync = currentSync;

        for (ThreadDMContext ctx : fThreadDMContexts) {
            currentSync = belongsToSyncGroup(ctx);
            anySync |= currentSync;
            allSync &= currentSync;
        }

        // Example: three cores all in one sync group defer to that group's canUngroupThreads; two
        // of three in a sync group is the mixed case and gives false; none in a sync group gives
        // true.
        if (allSync) {
            /*
             * All cores belong to a sync group
             */
            return ((ContainerXDMContext) fThreadDMContexts[0].getGroup())
                    .canUngroupThreads(fThreadDMContexts);
        } else if (anySync) {
            /*
             * Some cores are in a sync group. This is mixed state, so the
             * ungrouping all cores are not allowed.
             */
            return false;
        } else {
            /*
             * Cores are ungrouped.
             */
            return true;
        }
    }

    /**
     * True when at least one visible, user-created group will accept all of this container's
     * threads.
     */
    @Override
    public boolean canAddToGroup() {
        if (getPossibleGroupsToAddTo(fThreadDMContexts).length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works on any thread array: it returns an empty array for null or empty input, when no
     * application ancestor is found, when no container is visible, or when any thread is already
     * in a group container. Otherwise it returns the visible containers that were not created
     * automatically and accept all the given threads.
     */
    public static ContainerXDMContext[] getPossibleGroupsToAddTo(
            ThreadDMContext[] cxts) {

        final ContainerXDMContext[] EMPTY = new ContainerXDMContext[0];

        if (cxts == null || cxts.length < 1) {
            return EMPTY;
        }

        // The application is taken from the first thread only, and its visible containers are the
        // candidates.
        ApplicationDMContext app = (ApplicationDMContext) DMContexts
                .getAncestorOfType(cxts[0], ApplicationDMContext.class);

        if (app == null || app.getVisibleContainers().length < 1) {
            return EMPTY;
        }

		/*
         * If any threads belongs to a containerXDMContext, no thread can be
		 * added
		 */
        for (ThreadDMContext ctx : cxts) {
            if (belongsToGroup(ctx)) {
                return EMPTY;
            }
        }

        ArrayList<ContainerXDMContext> allowedToAddTo = new ArrayList<>();

        ContainerXDMContext[] visibleContainers = app.getVisibleContainers();
        for (int i = 0; i < visibleContainers.length; i++) {
            if (!visibleContainers[i].isAutomaticallyCreated()
                    && visibleContainers[i].canAddThreads(cxts)) {

                allowedToAddTo.add(visibleContainers[i]);
            }
        }

        return allowedToAddTo.toArray(new ContainerXDMContext[0]);

    }

    /**
     * Building the action group can throw, which counts as "cannot sync"; the null test covers a
     * factory that returns null.
     */
    private boolean canSyncGroupCoresDS() {
        try {
            IActionGroup actionGroup = getActionGroup();
            if (actionGroup == null) {
                return false;
            }

            return actionGroup.canEnableSyncMode();
        } catch (XPCOMException ex) {
            return false;
        }
    }

    /**
     * Returns true as soon as any one thread belongs to a sync group, so for two threads of which
     * only one is synced the result is already true.
     */
    private boolean allThreadsBelongToSyncGroup() {
        for (ThreadDMContext ctx : fThreadDMContexts) {
            if (belongsToSyncGroup(ctx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A thread is in a sync group when its group is a ContainerXDMContext that reports itself as a
     * sync group; a null thread is never in one.
     */
    private static boolean belongsToSyncGroup(ThreadDMContext ctx) {
        if (ctx != null && ctx.getGroup() instanceof ContainerXDMContext
                && ((ContainerXDMContext) ctx.getGroup()).isSyncGroup()) {
            return true;
        }
        return false;
    }

    /**
     * Any ContainerXDMContext group counts here, sync group or not.
     */
    private static boolean belongsToGroup(ThreadDMContext ctx) {
        if (ctx != null) {
            return ctx.getGroup() instanceof ContainerXDMContext;
        }
        return false;
    }

    /**
     * Returns the project-type string of the processor ID shared by all threads, or null when
     * there are no threads, when any thread reports null, or when two differ.
     */
    public String getISA() {
        if (fThreadDMContexts == null || fThreadDMContexts.length == 0) {
            return null;
        }

        String ret = fThreadDMContexts[0].getCPUWrapper().getCpu().getProcID()
                .toStringProjectType();
        if (ret == null)
            return null;

        // Compared with the first thread's value ignoring case, so "ABC" and "abc" count as equal
        // and the first thread's spelling is returned.
        for (int i = 1; i < fThreadDMContexts.length; i++) {
            String current = fThreadDMContexts[i].getCPUWrapper().getCpu()
                    .getProcID().toStringProjectType();
            if (current == null || current.compareToIgnoreCase(ret) != 0) {
                return null;
            }
        }
        return ret;

    }

}
