/*
 * Command that, after the user confirms a dialog, asks each selected thread's task to evaluate the
 * GEL_SecureDevice() expression. For each thread it queues a DSF Query on the session executor;
 * the evaluator callback completes or fails an inner request monitor, whose completion re-enables
 * the command and finishes the query. Failures go to the application context's console, and the
 * command never shows as checked.
 */
package com.ti.ccstudio.debug.ui.msp430.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugToggleHandler;
import com.ti.ccstudio.debug.ui.msp430.CCEMsp430DebugUIMessages;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.text.MessageFormat;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class MakeDeviceSecureHandler extends AbstractDebugToggleHandler {
	private final String GEL_COMMAND = "GEL_SecureDevice()"; //$NON-NLS-1$
	static final int DRVTYPE_EMU = 0;

	public MakeDeviceSecureHandler() {
		super("com.ti.ccstudio.debug.ui.msp430.command.makeDeviceSecure"); //$NON-NLS-1$
	}

	@Override
	protected void doExecute(final ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {

		// One-element array so the anonymous Runnable can hand the dialog answer back; syncExec
		// blocks until the user answers.
		final boolean[] userData = new boolean[1]; 
		if( threadDmcs != null && threadDmcs.length > 0) {
			
				// show the confirmation dialog
				PlatformUI.getWorkbench().getDisplay()
				.syncExec(new Runnable() {
					public void run() {
						String msg = CCEMsp430DebugUIMessages.MakeDeviceSecure_confirm_message;
						userData[0] = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
																CCEMsp430DebugUIMessages.MakeDeviceSecure_confirm_title,
																msg);
					}
				});
			// Cancelling returns here, before any session is looked up or the command is disabled.
			if(!userData[0])
				return;

			for (ThreadDMContext tdmc : threadDmcs) {
				final ThreadDMContext tempTdmc = tdmc;
				final DsfSession session = DsfSession.getSession(tempTdmc.getSessionId());
				// A thread without a live session ends the whole method, so threads after it in
				// the array are skipped as well.
				if (session == null) return;
		    
				// Disabled before each query; the handleCompleted of that query's monitor turns it
				// back on.
				setBaseEnabled(false);
				
				Query<Object> query = new Query<Object>() {
					@Override
					protected void execute(final DataRequestMonitor<Object> rm) {
						// Inner monitor wrapping rm; handleCompleted runs after success and error
						// alike, so re-enabling and rm.done() happen on both paths.
						final DataRequestMonitor<Object> drm = new DataRequestMonitor<Object>(session.getExecutor(), rm) {
							@Override
							protected void handleCompleted() {
								super.handleCompleted();
								setBaseEnabled(true);
								rm.done();
							}

							@Override
							protected void handleSuccess() {
								// completion is handled in handleCompleted()
							}

							@Override
							protected void handleError() {
								// The error reaches the console only when an application context
								// is an ancestor of the thread; otherwise it is dropped.
								ApplicationDMContext appDMC = DMContexts.getAncestorOfType(tempTdmc, ApplicationDMContext.class);
								if(appDMC != null) {
									// display the error to the console ...
									appDMC.fireConsoleOutput(MessageFormat.format(CCEMsp430DebugUIMessages.MakeDeviceSecure_error, 
											new String[] {GEL_COMMAND, getStatus().getMessage()}), "error"); //$NON-NLS-1$
								}
							}
							
							};
							try {
								tempTdmc.getTask().getExpressionEvaluator().requestEvaluation(
											GEL_COMMAND,
											new IObjectEventListener<IExpressionEvaluationData>() {
												public void onEvent(IExpressionEvaluationData source) {
			    								
													CCSDebugPlugin.debug("MakeDeviceSecureActionDelegate: ", IDebugFilter.RUNCONTROL); //$NON-NLS-1$
			    								
													String errorMessage = source.getErrorMessage();
													// A non-empty error message from the evaluator fails
													// the monitor with code 10004; null or empty counts
													// as success.
													if (errorMessage != null && errorMessage.length() > 0) {
														CCSDebugPlugin.failRequest(drm, 10004, errorMessage);
														return;
													}
													drm.done();
												}
											}, false);
							}
							catch (XPCOMException e) {
								// A failure while making the request fails the monitor the same
								// way, so the query still completes.
								CCSDebugPlugin.failRequest(drm, 10004, e.getMessage());
							}
					}
				};
				session.getExecutor().execute(query);	    
			}
		}
	}

	@Override
	protected boolean isChecked() {
		return false;
	}
}
