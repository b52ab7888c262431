/*
 * Implements the DSF run control service for a debug session. Each query or command first resolves
 * the given context to an ICCSFullExecutionDMContext and hands run, step and halt work to it.
 * Move-to and run-to requests become expressions on the thread's task expression evaluator:
 * "PC=address" for a move and "GEL_Go(address)" for a run. When the target is a source line, it is
 * first turned into a hex address through the session's ISourceLookup service and the module's
 * static line table. Containers that are stepped are kept as pending groups, and the first
 * suspended event from a thread in such a group is re-dispatched as a ContainerSuspendedEvent.
 * initialize must complete before the service is registered and listening, and shutdown undoes
 * both before the base class finishes.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ICCSFullExecutionDMContext;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ContainerSuspendedEvent;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.ILineInfo;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.HashSet;
import java.util.Hashtable;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl2;
import org.eclipse.cdt.dsf.debug.service.ISourceLookup;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Minimal implementation of the IRunControl interface.
 *
 */
public class RunControl extends AbstractDsfService implements IRunControl2 {

    /**
     * Minimal implementation of the IExecutionDMData interface.
     */
    @Immutable
    private static class ExecutionData implements IExecutionDMData {

        /**
         * Reason for the last state change, fixed when the object is created and handed back
         * unchanged by getStateChangeReason.
         */
        private final StateChangeReason fReason;

        ExecutionData(StateChangeReason reason) {
            fReason = reason;
        }

        @Override
        public StateChangeReason getStateChangeReason() {
            return fReason;
        }

    }

    /**
     * The service is tied to this session, but it is neither registered nor receiving events until
     * initialize succeeds.
     */
    public RunControl(DsfSession session) {
        super(session);
    }

    @Override
    protected BundleContext getBundleContext() {
        // The DSF base class uses this bundle context to register and unregister the service.
        return CCSDebugPlugin.getBundleContext();
    }

    @Override
    public void initialize(final RequestMonitor rm) {

        // Base initialization runs first, and doInitialize is reached only from handleSuccess. A
        // failed base initialization therefore never registers the service or adds the listener,
        // and rm sees the base failure instead.
        super.initialize(new RequestMonitor(getExecutor(), rm) {

            @Override
            protected void handleSuccess() {

                doInitialize(rm);
            }
        });
    }

    private void doInitialize(final RequestMonitor rm) {

        // The service is registered under both run control interface names and its own class name,
        // so a lookup by any of the three returns this instance. The property table is empty.
        register(new String[] { IRunControl2.class.getName(), IRunControl.class.getName(),
                RunControl.class.getName() }, new Hashtable<String, String>());

        // Subscribing is what lets the @DsfServiceEventHandler method eventDispatched receive
        // suspended events from the session.
        getSession().addServiceEventListener(this, null);

        // rm is completed only after registration and subscription, so callers waiting on
        // initialize find a service that is already usable.
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {

        // Undoes doInitialize in reverse order: the service stops receiving events and is
        // unregistered before the base shutdown completes rm.
        getSession().removeServiceEventListener(this);

        unregister();

        super.shutdown(rm);
    }

    @Override
    public void canResume(final IExecutionDMContext context, DataRequestMonitor<Boolean> rm) {

        // All three can* queries follow one pattern: a context that cannot be resolved answers
        // false instead of failing the request.
        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            rm.setData(false);
            rm.done();
            return;
        }

        // The resolved context decides, for example false while the target is already running, if
        // canRun reports that.
        rm.setData(executionDMContext.canRun());
        rm.done();

    }

    @Override
    public void canStep(IExecutionDMContext context, StepType stepType, DataRequestMonitor<Boolean> rm) {

        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            rm.setData(false);
            rm.done();
            return;
        }

        rm.setData(executionDMContext.canStep(stepType));
        rm.done();
    }

    @Override
    public void canSuspend(final IExecutionDMContext context, DataRequestMonitor<Boolean> rm) {

        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            rm.setData(false);
            rm.done();
            return;
        }

        rm.setData(executionDMContext.canHalt());
        rm.done();
    }

    @Override
    public void getExecutionContexts(IContainerDMContext c,
            DataRequestMonitor<IExecutionDMContext[]> rm) {

        // The container must have a ThreadDMContext ancestor, otherwise the request fails with
        // code 10002.
        ThreadDMContext threadCtx = DMContexts.getAncestorOfType(c, ThreadDMContext.class);

        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Even with a valid thread ancestor, the result is an empty array rather than null, so
        // callers see a container with no child execution contexts.
        rm.setData(new IExecutionDMContext[0]);
        rm.done();

    }

    @Override
    public void getExecutionData(IExecutionDMContext dmc,
            DataRequestMonitor<IExecutionDMData> rm) {

        // This request does not fail: when no context resolves, the reported reason falls back to
        // USER_REQUEST.
        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(dmc);
        rm.setData(new ExecutionData(executionDMContext != null ? executionDMContext
                .getLastEventReason() : StateChangeReason.USER_REQUEST));
        rm.done();

    }

    @Override
    public boolean isStepping(IExecutionDMContext context) {
        // Synchronous query that returns false for an unresolved context, the same as isSuspended
        // below.
        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            return false;
        }

        return executionDMContext.isStepping();
    }

    @Override
    public boolean isSuspended(IExecutionDMContext context) {

        // Suspended here means the resolved context reports itself halted.
        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            return false;
        }

        return executionDMContext.isHalted();
    }

    @Override
    public void resume(IExecutionDMContext context, RequestMonitor rm) {

        // Unlike the queries, the commands fail the request with code 10002 when the context
        // cannot be resolved.
        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            CCSDebugPlugin.failRequest(rm, 10002,
                    CCSDebugMessages.Context_invalid_execution);
            return;
        }

        // rm is completed as soon as run() returns, so completion means the run was requested.
        executionDMContext.run();
        rm.done();

    }

    @Override
    public void step(IExecutionDMContext context, StepType stepType, RequestMonitor rm) {

        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            CCSDebugPlugin.failRequest(rm, 10002,
                    CCSDebugMessages.Context_invalid_execution);
            return;
        }

        // A stepped container is recorded as a pending group before the step is issued. The group
        // is then already pending when a member thread reports its suspension, and eventDispatched
        // can turn that report into a container-level event.
        if (executionDMContext instanceof ContainerXDMContext) {
            addSteppingGrop((ContainerXDMContext) executionDMContext);
        }

        executionDMContext.step(stepType);
        rm.done();
    }

    @Override
    public void suspend(IExecutionDMContext context, RequestMonitor rm) {

        ICCSFullExecutionDMContext executionDMContext = getFullExecutionDMContext(context);

        if (executionDMContext == null) {
            CCSDebugPlugin.failRequest(rm, 10002,
                    CCSDebugMessages.Context_invalid_execution);
            return;
        }

        // As with resume and step, rm is completed right after the halt is requested.
        executionDMContext.halt();
        rm.done();
    }

    /**
     * Returns the ICCSFullExecutionDMContext for the given execution DM context one could find
     * @param context the current context
     * @return the ICCSFullExecutionDMContext or null when execution context cannot be found
     */
    private ICCSFullExecutionDMContext getFullExecutionDMContext(IExecutionDMContext context) {
        // Lookup order: the context itself if it is already a full execution context, otherwise
        // its ThreadDMContext ancestor's full context, otherwise null.
        if (context instanceof ICCSFullExecutionDMContext) {
            return (ICCSFullExecutionDMContext) context;
        }

        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(context,
                ThreadDMContext.class);

        if (threadDMContext != null) {
            return threadDMContext.getFullExecutionDMContext();
        }

        return null;
    }

    @Override
    public void canMoveToAddress(IExecutionDMContext context, IAddress address, boolean resume,
            DataRequestMonitor<Boolean> rm) {
        // The four can* variants for move and run ignore the address, line and resume flag and
        // answer exactly as canResume does for the context.
        canResume(context, rm);
    }

    @Override
    public void canMoveToLine(IExecutionDMContext context, String sourceFile, int lineNumber,
            boolean resume, DataRequestMonitor<Boolean> rm) {
        canResume(context, rm);
    }

    @Override
    public void canRunToAddress(IExecutionDMContext context, IAddress address,
            DataRequestMonitor<Boolean> rm) {
        canResume(context, rm);
    }

    @Override
    public void canRunToLine(IExecutionDMContext context, String sourceFile, int lineNumber,
            DataRequestMonitor<Boolean> rm) {
        canResume(context, rm);
    }

    @Override
    public void moveToAddress(final IExecutionDMContext context, IAddress address,
            final boolean resume, final RequestMonitor rm) {
        // The IAddress is rendered as base-16 text with a 0x prefix, for example 4096 becomes
        // "0x1000". The line is passed as -1 because only the address matters.
        if (address != null) {
            executeMoveToAddress(context, null, -1, "0x" + address.toString(16), resume, rm); //$NON-NLS-1$
        } else {
            // A null address fails the request with an error status and the target is left
            // untouched.
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", "Address is null")); //$NON-NLS-1$ //$NON-NLS-2$
            rm.done();
        }
    }

    @Override
    public void moveToLine(IExecutionDMContext context, String sourceFile, int lineNumber,
            boolean resume, RequestMonitor rm) {
        // Passing a null address sends executeMoveToAddress down its line-to-address branch.
        executeMoveToAddress(context, sourceFile, lineNumber, null, resume, rm);
    }

    /**
     * Sets the program counter of the context's thread, either to the given address text or to the
     * address found for sourceFile and lineNumber. It then resumes or just completes, and it
     * completes rm exactly once in every branch.
     */
    private void executeMoveToAddress(final IExecutionDMContext context, final String sourceFile,
            final int lineNumber, final String stringAddress, final boolean resume,
            final RequestMonitor rm) {
        final String address = stringAddress;
        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(context,
                ThreadDMContext.class);

        if (threadDMContext != null) {

            // An empty address is treated like a missing one, so the request is resolved from the
            // source file and line.
            if (address == null || address.length() == 0) {

                // since no address was given then it should be a line number - try to convert

                ISourceLookup.ISourceLookupDMContext sourceDMContext = DMContexts.getAncestorOfType(
                        threadDMContext, ISourceLookup.ISourceLookupDMContext.class);

                // The session id picks both the services to look up and the executor that runs the
                // lookup callback.
                final String sessionId = threadDMContext.getSessionId();

                DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin
                        .getBundleContext(), sessionId);

                if (tracker != null) {
                    // getDebuggerPath answers asynchronously in handleCompleted on the session
                    // executor. Because the monitor has no parent, every branch of the callback
                    // must finish rm itself.
                    ISourceLookup sourceLookup = tracker.getService(ISourceLookup.class);
                    sourceLookup.getDebuggerPath(sourceDMContext, sourceFile,
                            new DataRequestMonitor<String>(DsfSession
                                    .getSession(sessionId).getExecutor(), null) {

                                @Override
                                protected void handleCompleted() {

                                    // getData is read even if the lookup failed. Without String
                                    // data, finalAddress keeps the null or empty address of this
                                    // branch, and the error branch below runs.
                                    super.handleCompleted();

                                    String finalAddress = address;

                                    Object data = getData();

                                    // The debugger path found for the file is used to turn the
                                    // line into an address, for example "0x1a2c". An empty result
                                    // falls back to the address parameter, which on this branch is
                                    // itself null or empty.
                                    if (data instanceof String && ((String) data).length() > 0) {
                                        //get the address for the given line - replacing any address that
                                        //may have come as a parameter address
                                        finalAddress = getAddress(threadDMContext, lineNumber,
                                                (String) data);
                                        if (finalAddress == null || finalAddress.length() == 0) {
                                            //no address found - use the one that came as a parameter
                                            finalAddress = address;
                                        }
                                    }

                                    if (finalAddress != null && finalAddress.length() > 0) {
                                        // Moves the PC by evaluating an assignment such as
                                        // "PC=0x1a2c" on the thread's task evaluator; the listener
                                        // runs when the evaluation reports back.
                                        threadDMContext.getTask().getExpressionEvaluator()
                                        .requestEvaluation("PC=" + finalAddress, //$NON-NLS-1$
                                                new IObjectEventListener<IExpressionEvaluationData>() {

                                                    @Override
                                                    public void onEvent(
                                                            IExpressionEvaluationData evaluationData) {

                                                        // An evaluation error is recorded on rm, but
                                                        // processing goes on: if resume was asked for,
                                                        // resume still runs with the same rm, and otherwise
                                                        // rm is completed here.
                                                        String errorMessage = evaluationData
                                                                .getErrorMessage();

                                                        if (errorMessage != null
                                                                && evaluationData
                                                                .getErrorMessage().length() != 0) {
                                                            rm.setStatus(new Status(IStatus.ERROR,
                                                                    "com.ti.ccstudio.debug", //$NON-NLS-1$
                                                                    evaluationData
                                                                            .getErrorMessage()));
                                                        }
                                                        if (resume) {
                                                            resume(context, rm);
                                                        } else {
                                                            rm.done();
                                                        }
                                                    }
                                                }, false);
                                    } else {
                                        // No address could be found, so the message is built
                                        // without an address and therefore names the line and file
                                        // instead.
                                        rm.setStatus(new Status(IStatus.ERROR,
                                                "com.ti.ccstudio.debug", getErrorMessage( //$NON-NLS-1$
                                                        finalAddress, lineNumber, sourceFile)));
                                        rm.done();
                                    }
                                }
                            });
                }
            } else {
                // An explicit address skips source lookup and is assigned to PC directly, with the
                // same error and resume handling as the line branch.
                threadDMContext.getTask().getExpressionEvaluator()
                .requestEvaluation("PC=" + address, //$NON-NLS-1$
                        new IObjectEventListener<IExpressionEvaluationData>() {

                            @Override
                            public void onEvent(IExpressionEvaluationData evaluationData) {

                                String errorMessage = evaluationData.getErrorMessage();

                                if (errorMessage != null
                                        && evaluationData.getErrorMessage().length() != 0) {
                                    rm.setStatus(new Status(IStatus.ERROR,
                                            "com.ti.ccstudio.debug", evaluationData //$NON-NLS-1$
                                                    .getErrorMessage()));
                                }

                                if (resume) {
                                    resume(context, rm);
                                } else {
                                    rm.done();
                                }

                            }
                        }, false);
            }
        } else {
            // Without a thread ancestor nothing is evaluated. The message names the address when
            // one was given, otherwise the line.
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", getErrorMessage( //$NON-NLS-1$
                    stringAddress, lineNumber, sourceFile)));
            rm.done();
        }
    }

    @Override
    public void runToAddress(final IExecutionDMContext context, IAddress address,
            boolean skipBreakpoints, final RequestMonitor rm) {
        if (address != null) {
            // The address is formatted the same way as in moveToAddress, and skipBreakpoints is
            // not passed on to executeRunToAddress.
            executeRunToAddress(context, null, -1, "0x" + address.toString(16), rm); //$NON-NLS-1$
        } else {
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", "Address is null")); //$NON-NLS-1$ //$NON-NLS-2$
            rm.done();
        }
    }

    @Override
    public void runToLine(IExecutionDMContext context, String sourceFile, int lineNumber,
            boolean skipBreakpoints, RequestMonitor rm) {
        // A null address sends executeRunToAddress down its line-to-address branch.
        executeRunToAddress(context, sourceFile, lineNumber, null, rm);
    }

    /**
     * Resolves the target exactly as executeMoveToAddress does, but evaluates "GEL_Go(address)".
     * rm is completed as soon as the evaluation is requested, so evaluation errors never reach the
     * caller.
     */
    private void executeRunToAddress(final IExecutionDMContext context, final String sourceFile,
            final int lineNumber, final String stringAddress, final RequestMonitor rm) {

        final String address = stringAddress;
        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(context,
                ThreadDMContext.class);

        if (threadDMContext != null) {

            if (address == null || address.length() == 0) {

                // since no address was given then it should be a line number - try to convert

                ISourceLookup.ISourceLookupDMContext sourceDMContext = DMContexts.getAncestorOfType(
                        threadDMContext, ISourceLookup.ISourceLookupDMContext.class);

                final String sessionId = threadDMContext.getSessionId();

                DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin
                        .getBundleContext(), sessionId);

                if (tracker != null) {
                    ISourceLookup sourceLookup = tracker.getService(ISourceLookup.class);
                    // The source lookup callback follows the same contract as in
                    // executeMoveToAddress: no parent monitor, and rm is finished by hand in both
                    // branches.
                    sourceLookup.getDebuggerPath(sourceDMContext, sourceFile,
                            new DataRequestMonitor<String>(DsfSession
                                    .getSession(sessionId).getExecutor(), null) {

                                @Override
                                protected void handleCompleted() {

                                    super.handleCompleted();

                                    String finalAddress = address;

                                    Object data = getData();

                                    // The file's debugger path turns the line into an address, and
                                    // an empty lookup result falls back to the address parameter.
                                    if (data instanceof String && ((String) data).length() > 0) {
                                        //get the address for the given line - replacing any address that
                                        //may have come as a parameter address
                                        finalAddress = getAddress(threadDMContext, lineNumber,
                                                (String) data);
                                        if (finalAddress == null || finalAddress.length() == 0) {
                                            //no address found - use the one that came as a parameter
                                            finalAddress = address;
                                        }
                                    }

                                    if (finalAddress != null && finalAddress.length() > 0) {
                                        threadDMContext.getTask().getExpressionEvaluator()
                                        .requestEvaluation(
                                                "GEL_Go(" + finalAddress + ")", //$NON-NLS-1$ //$NON-NLS-2$
                                                new IObjectEventListener<IExpressionEvaluationData>() {

                                                    @Override
                                                    public void onEvent(
                                                            IExpressionEvaluationData evaluationData) {
                                                        //no need to let anyone know about this
                                                    }
                                                }, false);
                                        // Completing here, without waiting for the evaluation
                                        // event, means success only says the run-to was requested.
                                        rm.done();
                                    } else {
                                        // The message names the line and the file name, because no
                                        // address was found.
                                        rm.setStatus(new Status(IStatus.ERROR,
                                                "com.ti.ccstudio.debug", getErrorMessage( //$NON-NLS-1$
                                                        finalAddress, lineNumber, sourceFile)));
                                        rm.done();
                                    }
                                }
                            });
                }
            } else {

                // An explicit address is used as given, for example "GEL_Go(0x1000)".
                threadDMContext.getTask().getExpressionEvaluator()
                .requestEvaluation(
                        "GEL_Go(" + address + ")", //$NON-NLS-1$ //$NON-NLS-2$
                        new IObjectEventListener<IExpressionEvaluationData>() {

                            @Override
                            public void onEvent(IExpressionEvaluationData evaluationData) {
                                //no need to let anyone know about this
                            }
                        }, false);
                // As on the line branch, rm completes without waiting for the evaluation.
                rm.done();
            }

        } else {
            // Without a thread ancestor the request fails with a message naming the address or, if
            // none was given, the line.
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", getErrorMessage( //$NON-NLS-1$
                    stringAddress, lineNumber, sourceFile)));
            rm.done();
        }
    }

    /**
     * Turns a source line into a 0x-prefixed hex address using the module's symbol package. It
     * returns null when the thread or file is missing, the file is unknown, or the line has no
     * entry.
     */
    private String getAddress(ThreadDMContext threadDMContext, int lineNumber, String sourceFile) {
        String address = null;

        // now check if we can find the address for the given line number / source file parameter

        IFileInfo fileInfo = null;
        ILineInfo lineInfo = null;

        // Null or empty file names are rejected first, so the symbol package lookup never sees
        // them.
        if (threadDMContext != null && sourceFile != null && sourceFile.length() > 0) {
            //get file information from the given source file parameter
            fileInfo = threadDMContext.getModulesDMContext().getSymbolPackage().lookupFileName(
                    sourceFile);

            // Line information comes from the file's static line table.
            if (fileInfo != null) {
                //get line information for the file found
                lineInfo = fileInfo.getStaticLineInfo();

                if (lineInfo != null) {
                    // One-element array used as an output slot; a successful lookup stores the
                    // index of the matching line entry in it.
                    int[] lineEntry = new int[1];

                    //try looking for the line / file parameters
                    if (lineInfo.lookupAddressByLine(lineNumber, sourceFile, lineEntry)) {
                        // A match on both line and file takes the begin address of that entry, for
                        // example 6700 becomes "0x1a2c".
                        long lineAddress = lineInfo.getBeginAddress(lineEntry[0]);
                        address = "0x" + Long.toHexString(lineAddress); //$NON-NLS-1$
                    } else {
                        //try looking again, but this time without the file
                        if (lineInfo.lookupAddressByLine(lineNumber, lineEntry)) {
                            // Second try matches the line number alone and formats the result the
                            // same way.
                            long lineAddress = lineInfo.getBeginAddress(lineEntry[0]);
                            address = "0x" + Long.toHexString(lineAddress); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        // Null unless one of the two lookups succeeded.
        return address;
    }

    /**
     * Builds the text for a failed move or run. A non-empty address takes precedence; otherwise
     * the line is reported, with the file name when one is known.
     */
    private String getErrorMessage(String address, int lineNumber, String sourceFile) {

        String errorMessage = ""; //$NON-NLS-1$

        if (address != null && address.length() > 0) {
            errorMessage = "Failed executing operation on address " + address + //$NON-NLS-1$
                    ". Make sure the selected address is valid."; //$NON-NLS-1$
        } else {
            String fileName = ""; //$NON-NLS-1$

            try {
                if (sourceFile != null && sourceFile.length() > 0) {
                    // Keeps the part after the last '/', so "/proj/src/main.c" gives "main.c".
                    // With no slash, lastIndexOf gives -1, so +1 is 0 and the whole string is
                    // kept.
                    fileName = sourceFile.substring(sourceFile.lastIndexOf('/') + 1);
                }
            } catch (Exception e) {

            }

            if (fileName != null && fileName.length() > 0) {
                errorMessage = "Failed executing operation on line " + lineNumber + " in file " //$NON-NLS-1$ //$NON-NLS-2$
                        + fileName + ". Make sure the selected line number is an executable line."; //$NON-NLS-1$
            } else {
                errorMessage = "Failed executing operation on line " + lineNumber //$NON-NLS-1$
                        + ". Make sure the selected line number is an executable line."; //$NON-NLS-1$
            }
        }

        return errorMessage;

    }

    /**
     * Containers that have been stepped and are waiting for the first suspension of one of their
     * threads. step adds entries, and eventDispatched removes each one once its container event
     * has been fired.
     */
    private HashSet<ContainerXDMContext> steppingGroups = new HashSet<ContainerXDMContext>();

    private void addSteppingGrop(ContainerXDMContext group) {
        // Because the set has no duplicates, stepping the same container twice before it suspends
        // still leaves one pending entry.
        steppingGroups.add(group);
    }

    /**
     * Fire ContainerSuspendedEvent when we get a SuspendedEvent from a thread in a
     * pending stepping group.
     *
     * @param e Suspended event
     */
    @DsfServiceEventHandler
    public void eventDispatched(ISuspendedDMEvent e) {
        // One-element array used as an output slot, filled by isThreadEventOfPendingGroup with the
        // matching container.
        final ContainerXDMContext[] container = new ContainerXDMContext[1];
        if (isThreadEventOfPendingGroup(e.getDMContext(), container)) {
            // The group is removed before dispatching, so only the first suspended thread of a
            // stepped group produces a ContainerSuspendedEvent. Later suspensions are ignored
            // until the container is stepped again.
            steppingGroups.remove(container[0]);
            // The container event carries STEP as its reason, since only stepped containers are
            // ever pending.
            getSession().dispatchEvent(new ContainerSuspendedEvent(container[0], StateChangeReason.STEP), null);
        }
    }

    /**
     * Returns true only when the event context is a ThreadDMContext whose group is a
     * ContainerXDMContext that is still pending, and in that case stores the group in
     * container[0]. Any other context returns false and leaves the array untouched.
     */
    private boolean isThreadEventOfPendingGroup(IDMContext dm, ContainerXDMContext[] container) {
        if (dm instanceof ThreadDMContext) {
            ThreadDMContext thread = (ThreadDMContext) dm;
            IVurtualDMContainer  group = thread.getGroup();
            if (group instanceof ContainerXDMContext && steppingGroups.contains(group)) {
                ContainerXDMContext cont = (ContainerXDMContext) group;
                container[0] = cont;
                return true;
            }
        }
        return false;
    }

}
