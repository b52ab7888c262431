/*
 * Evaluates a hot-menu command string as an expression in the debug session of the active window's
 * thread context, and reports failures to the owning application's console. run finds the
 * UserScriptMenu for the active workbench window and passes it to execCommand. execCommand posts a
 * DSF Query to the session executor. The Query asks the thread's task evaluator for the result,
 * and a listener completes or fails a request monitor whose completion also finishes the Query.
 * closeUI is an empty hook that the dialog and slider subclasses replace.
 */
package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.system.hotmenu.MenuCommand;
import com.ti.ccstudio.system.hotmenu.UserScriptManager;
import com.ti.ccstudio.system.hotmenu.UserScriptMenu;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class is the base class to handle a GEL Command
 * 
 */
public class GELCommandAction extends MenuCommandAction {
    
    /**
     * Stores the evaluation result and notifies the given lock when it arrives.
     */
    class ExpressionEvaluationEventListener implements IObjectEventListener<IExpressionEvaluationData> {
                    
        /**
         * Caller-owned one-slot array: onEvent writes the result into index 0 so the creator can
         * read it after being woken through fLock.
         */
        IExpressionEvaluationData[] resultData;
        Object fLock;
        
        public ExpressionEvaluationEventListener(IExpressionEvaluationData[] result,Object lock){
            resultData = result; 
            fLock = lock;
        }

        /**
         * Stores the event before taking the lock, then wakes a single thread waiting on fLock;
         * that waiter must be inside synchronized(fLock) for wait and notify to pair.
         */
        public void onEvent(IExpressionEvaluationData data) {
            resultData[0] = data;
            synchronized (fLock){
                fLock.notify();
            }          
        }   
    }       
    
    public static final int TIME_OUT = 2000;
    
    public GELCommandAction(MenuCommand item) {
        super(item);
    }

    /**
     * Resolves the menu for whichever workbench window is active at the moment of the click.
     */
    public void run() {
        UserScriptMenu context =
            UserScriptManager.INSTANCE.getActiveWindowMenu(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow());
        execCommand(context, menuItem.getCommand());
    }

    public void execCommand(final UserScriptMenu targetContext, final String command) {
        
        // A missing menu, thread context or command ends the call with no console message.
        if ((targetContext == null) || (targetContext.getContext() == null) || (command == null))
            return;

        final String tempExpression = command;
        final ThreadDMContext tdmc = targetContext.getContext();
        final DsfSession session = DsfSession.getSession(tdmc.getSessionId());
        
        // The session id can name a session that no longer exists; in that case nothing is
        // evaluated.
        if (session == null) {
            return; 
        }

        // The Query's execute body runs on the session executor; execCommand only posts it and
        // returns without waiting for its result.
        Query<Object> query = new Query<Object>() {
            @Override
            protected void execute(final DataRequestMonitor<Object> rm) {

                // Child monitor of rm: every outcome of the evaluation, success or failure,
                // arrives here first.
                final DataRequestMonitor<Object> drm = new DataRequestMonitor<Object>(session.getExecutor(), rm) {
                    @Override
                    protected void handleCompleted() {
                        super.handleCompleted();

                        // Finishing rm after the default completion handling is what completes the
                        // Query.
                        rm.done();
                    }

                    @Override
                    protected void handleSuccess() {
                    }

                    @Override
                    protected void handleError() {
                        // The error goes to the console of the application that owns the thread,
                        // e.g. "x+1 cannot be evaluated." followed by the status message; with no
                        // ApplicationDMContext ancestor the error is dropped.
                        ApplicationDMContext applicationDMContext =
                            (ApplicationDMContext) DMContexts.getAncestorOfType(tdmc, ApplicationDMContext.class);
                        if ((applicationDMContext != null)) {
                            applicationDMContext.fireConsoleOutput(tempExpression + " cannot be evaluated.\n"
                                + getStatus().getMessage(), "error");
                        }
                    }

                };

                try {
                    // The evaluator answers through the listener instead of a return value, so drm
                    // is completed from onEvent.
                    targetContext.getContext().getTask().getExpressionEvaluator().requestEvaluation(
                        tempExpression,
                        new IObjectEventListener<IExpressionEvaluationData>() {
                            public void onEvent(final IExpressionEvaluationData exprEvalData) {
                                CCSDebugPlugin.debug("GELCommandAction: oexecCommand ", IDebugFilter.RUNCONTROL);
                                String errorMessage = exprEvalData.getErrorMessage();
                                // A non-empty error message fails drm with code 10004, which leads
                                // to handleError; a null or empty message counts as success.
                                if ((errorMessage != null) && (errorMessage.length() > 0)) {
                                    CCSDebugPlugin.failRequest(drm, 10004, errorMessage);
                                    return;
                                }
                                drm.done();
                            }
                        }, false);
                } catch (XPCOMException e) {
                    // A thrown XPCOM failure takes the same error path, with the same code, as an
                    // evaluation error.
                    CCSDebugPlugin.failRequest(drm, 10004, e);
                }
            }
        };

        session.getExecutor().execute(query);
    }

    /**
     * The base action keeps no UI, so there is nothing to close.
     */
    public void closeUI(IWorkbenchWindow workbenchWindow) {
        // To be overridden by the subclasses
        return;
    }
}
