/*
 * Gives the debug core a UI-side implementation of ICCSDebugUIDelegate for dialogs, UI-thread
 * execution, delayed progress dialogs and disassembly view refreshes. Most public methods block on
 * the SWT display with syncExec and pass answers out of anonymous runnables through one-element
 * arrays. SafeRunnable captures any exception thrown on the UI thread so the caller can see it.
 * executeWithProgressDialog runs work in a background Job and opens a modal progress dialog,
 * through a UIJob and openProgressDialog, only if the work is still running after a delay.
 */
package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.launch.NoActiveOrDefaultConfigFileException;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.system.setup.ui.wizards.internal.SystemSetupNewWizard;
import com.ti.ccstudio.ui.internal.util.EditorHelper;
import com.ti.ccstudio.ui.internal.util.ViewHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyPart;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * This class provides the implementation of {@link ICCSDebugUIDelegate}.
 * This provides access to a whole lot of utilities from the UI using
 * UI classes like {@link PlatformUI}, {@link MessageDialog}, {@link IPreferenceStore}.
 * The core classes use it through the interface {@link ICCSDebugUIDelegate}.
 *
 */
public class CCSDebugUIDelegate implements ICCSDebugUIDelegate
{
	/**
	 * Created on the first refresh of a disassembly part, then reused and rescheduled by later
	 * calls.
	 */
	private UIJob dasmRefreshJob;

	/**
	 * Shared instance handed to core code.
	 */
	public static CCSDebugUIDelegate INSTANCE = new CCSDebugUIDelegate();

	/**
	 * Blocks the caller until the dialog closes. It returns true only when Yes was pressed, and it
	 * writes the toggle state into retToggleVal[0] when that array is given. The store and key are
	 * passed on to MessageDialogWithToggle.
	 */
	public boolean openYesNoQuestion(
			final String title,  final String message,
			final String toggleMsg, final boolean toggleVal, final Boolean[] retToggleVal,
			final IPreferenceStore store, final String key)
	{
		// A one-element array lets the anonymous runnable hand its result back to this thread.
		final boolean[] yesPressed = new boolean[1];
		getDisplay().syncExec((new Runnable()
		{
			public void run()
			{
				MessageDialogWithToggle d = MessageDialogWithToggle.openYesNoQuestion(getActiveShell(), title, message, toggleMsg, toggleVal, store, key);
				yesPressed[0] = (d.getReturnCode() == IDialogConstants.YES_ID);
				if(retToggleVal!=null)
				{
					retToggleVal[0] = d.getToggleState();
				}
			}
		}));
		return yesPressed[0];
	}

	public boolean openYesNoQuestion(final String title, final String message)
	{
		final boolean[] yesPressed = new boolean[1];
		getDisplay().syncExec((new Runnable()
		{
			public void run()
			{
				yesPressed[0] = MessageDialog.openQuestion(getActiveShell(), title, message);
			}
		}));
		return yesPressed[0];
	}

	public void asyncExecInUIThread(final ISafeRunnable sr) throws Exception
	{
		runInUIThread(sr, false);
	}

	public void syncExecInUIThread(final ISafeRunnable sr) throws Exception
	{
		runInUIThread(sr, true);
	}

	/**
	 * With block true, an exception thrown by sr on the UI thread is caught by the adapter and
	 * rethrown here in the calling thread.
	 */
	private void runInUIThread(final ISafeRunnable sr, boolean block) throws Exception
	{
		SafeRunnable srAdapter = new SafeRunnable()
		{
			@Override
			public void safeRun() throws Exception
			{
				sr.safeRun();
			}
		};

		if (block)
		{
			getDisplay().syncExec(srAdapter);
		}
		else
		{
			getDisplay().asyncExec(srAdapter);
		}

		// The failure field is read only after the display call has returned.
		if (srAdapter.failure != null)
		{
			throw srAdapter.failure;
		}
	}

	/**
	 * Falls back to the display's active shell when no workbench window is active, for example
	 * while focus is outside the workbench.
	 */
	private static Shell getActiveShell()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null)
		{
			return window.getShell();
		}

		return getDisplay().getActiveShell();
	}

	private static Display getDisplay()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Maps the error code to a user message and fills in the exception's details where the message
	 * takes arguments. Any error not listed here leaves the empty string.
	 */
	private String getLaunchFailString(LaunchValidationException cause)
	{
		String ret = "";
		switch(cause.getError())
		{
			case TARGET_CONFIG_FILE_NOT_SPECIFIED:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_fileDoesntExist;
				break;
			case TARGET_CONFIG_FILE_NOT_ACCESSIBLE:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_fileNotAccessible, cause.getDetails());
				break;
			case TARGET_CONFIG_FILE_INVALID:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_noTargetCPU, cause.getDetails());
				break;
			case PROJECT_DOES_NOT_HAVE_CONFGI_FILE:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_cannotFindTargetConfiguration_doNotCreate, cause.getDetails());
				break;
			case PROJECT_IS_NOT_DEVICE_SPECIFIC:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_IS_NOT_DEVICE_SPECIFIC, cause.getDetails());
				break;
			case PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU, cause.getDetails());
				break;
			case PROJECT_ISA_MATCHES_MORE_THAN_ONE_CPU:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_ISA_MATCHES_MORE_THAN_ONE_CPU, cause.getDetails());
				break;
			case SOURCE_LOOKUP_CANNOT_BE_SET:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_SOURCE_LOOKUP_CANNOT_BE_SET;
				break;
			case DEBUGGER_INITIALIZATION_ERROR:
				// This case needs a non-null underlying cause, because its message text is the one
				// formatted into the string.
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_INITIALIZATION_ERROR, new String[]{ cause.getCause().getMessage() });
				break;
			case DEBUGGER_SESSION_ALREADY_IN_PROGRESS:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_SESSION_ALREADY_IN_PROGRESS;
				break;
			case DEBUGGER_TARGET_CONNECTION_FAILED:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_TARGET_CONNECTION_FAILED;
				break;
			case DEBUGGER_TARGET_LOAD_FAILED:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_TARGET_LOAD_FAILED, cause.getDetails());
				break;
			case DEBUGGER_INITIALIZATION_ERROR_NO_INFO:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_INITIALIZATION_ERROR_NO_INFO;
				break;
			case PROJECT_PROPERTY_CANNOT_BE_SET:
				ret = CCSDebugUIMessages.CCEDebugLauncher_error_PROJECT_PROPERTY_CANNOT_BE_SET;
				break;
			case DEBUGGER_MISSING_LICENCE:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_DEBUGGER_MISSING_LICENCE, cause.getDetails());
				break;
			case PROJECTS_CLOSED_OR_DELETED:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_PROJECTS_CLOSED_OR_DELETED, cause.getDetails());
				break;
			case LAUNCH_CONFIG_FOLDER_CANNOT_BE_CREATED:
				ret = MessageFormat.format(CCSDebugUIMessages.CCEDebugLauncher_error_LAUNCH_CONFIG_FOLDER_CANNOT_BE_CREATED, cause.getDetails());
				break;
		}
		return ret;
	}

	/**
	 * Returns true only when question is true and the user answers Yes. The information dialog and
	 * the missing-config path both return false. Follow-up actions run on the UI thread after the
	 * dialog closes.
	 */
	public boolean promptLaunchFailed(final LaunchValidationException cause, final boolean question)
	{
		// Handled before any dialog opens, so the user gets the create-config prompt instead of an
		// error message.
		if(cause instanceof NoActiveOrDefaultConfigFileException)
		{
			// if there is no active config file, prompt to create a new default config
			promptToCreateTargetConfig(((NoActiveOrDefaultConfigFileException)cause).getProject(), true);
			return false;
		}
		final boolean[] result = new boolean[1];
		getDisplay().syncExec(new SafeRunnable(){
			@Override
			public void safeRun() throws Exception {
				IWorkbench workbench = PlatformUI.getWorkbench();
				Shell s = workbench.getActiveWorkbenchWindow().getShell();
				if(question)
				{
					result[0] = MessageDialog.openQuestion(s, CCSDebugMessages.LaunchDelegate_task_launching, getLaunchFailString(cause));
				}
				else
				{
					MessageDialog.openInformation(s, CCSDebugMessages.LaunchDelegate_task_launching, getLaunchFailString(cause));
				}

				// The editor opens the first detail string, so for this error the details must
				// hold the file path at index 0.
				if(cause.getError() == LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_INVALID)
				{
					// open configuration view and the invalid configuration file in an editor
					openTargetConfigurationView();
					EditorHelper.openEditor(cause.getDetails()[0]);
				}
				else if(cause.getError() == LaunchValidationException.AttributeError.DEBUGGER_SESSION_ALREADY_IN_PROGRESS)
				{
					// terminate existing debug session if the user clicked "Yes".
					if(result[0])
					{
						// Termination happens only after a Yes answer, which is possible only when
						// question was true.
						CCSLaunch l = CCSLaunch.getActiveCCSLaunch();
						if(l!=null)
						{
							l.terminate();
						}
					}
				}
			}});
		return result[0];
	}

	@Override
	public void openError(final String title, final String message)
	{
		getDisplay().syncExec(new SafeRunnable(){
			@Override
			public void safeRun() throws Exception {
				IWorkbench workbench = PlatformUI.getWorkbench();
				Shell shell = workbench.getActiveWorkbenchWindow().getShell();
				MessageDialog.openError(shell, title, message);
			}});
	}

	/**
	 * Open a dialog to prompt user if they'd like to create a target configuration file.
	 */
	public void promptToCreateTargetConfig(final IProject project, final boolean launching)
	{
		// Message choice: launching with a project gives noTargetConfiguration, and not launching
		// with a project gives cannotFindTargetConfiguration. Either case without a project gives
		// noGlobalTargetConfiguration.
		getDisplay().syncExec(new SafeRunnable(){
			@Override
			public void safeRun() throws Exception {
				String msg = "";
				if(launching)
				{
					// message depends on whether a project is given
					msg = project != null ? CCSDebugUIMessages.CCEDebugLauncher_error_noTargetConfiguration :
						CCSDebugUIMessages.CCEDebugLauncher_error_noGlobalTargetConfiguration;
				}
				else
				{
					msg = project != null ? CCSDebugUIMessages.CCEDebugLauncher_error_cannotFindTargetConfiguration :
						CCSDebugUIMessages.CCEDebugLauncher_error_noGlobalTargetConfiguration;
				}

				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				Shell s = window.getShell();
				boolean answer = MessageDialog.openQuestion(s, "Open Target Configuration", msg);

				if(answer)
				{
					// open configuration view and the new target configuration wizard
					openTargetConfigurationView();
					// The wizard gets the project, which may be null when no project is involved.
					SystemSetupNewWizard wizard = new SystemSetupNewWizard(project);
					wizard.init(workbench, null);
					WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
					dialog.open();
				}
			}});
	}

	/**
	 * Open and activate the target configuration view
	 */
	private void openTargetConfigurationView()
	{
		// A PartInitException is swallowed, so callers go on to open the editor or wizard even if
		// the view failed.
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			window.getActivePage().showView(ViewHelper.ID_TARGET_CONFIGURATION_VIEW);
		}
		catch (PartInitException e)
		{
		}
	}

	/**
	 * The dialog forks the runnable off the UI thread, so polling here does not freeze the
	 * display. cancelable controls whether the Cancel button is enabled.
	 */
	public void openProgressDialog(final String name, final String detail, final Job workerJob, final boolean cancelable)
	{
		/**
		 * The runnable is run by a progress dialog and waits for the worker job to finish
		 */
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException
			{
				// UNKNOWN work shows an indeterminate bar, because the worker's progress is never
				// reported here.
				progressMonitor.beginTask(name, IProgressMonitor.UNKNOWN);
				progressMonitor.subTask(detail);

				// wait for job to finish
				while (workerJob.getState() != Job.NONE && !progressMonitor.isCanceled())
				{
					try
					{
						// check status every 100 ms
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}

				// if the job is still running it must be because the user clicked the cancel button, so cancel the job
				workerJob.cancel();
			}
		};

		try
		{
			// Any exception from the dialog, including an interrupt, is discarded.
			new ProgressMonitorDialog(getActiveShell()).run(true, cancelable, r);	// pop up a modal progress dialog
		}
		catch (Exception e1)
		{
			// ignore errors as this is a temporary dialog
		}
	}

	/**
	 * Example: with a delay of 1000 ms and a runnable that takes 300 ms, progressJob is cancelled
	 * before it starts, so no dialog appears. If the runnable takes 5 s, the dialog opens at about
	 * 1 s and closes within about 100 ms of the outer job ending.
	 */
	public void executeWithProgressDialog(final String task, final String detail, final long delay, final boolean cancelable, final ISafeRunnableWithProgress runnable)
	{
		// open a modal progress dialog if 'runnable' task is taking too long
		new Job(task)
		{
			@Override
			protected IStatus run(final IProgressMonitor monitor)
			{
				// Passing this makes the dialog poll the outer job, whose state stays non-NONE
				// until run returns.
				Job progressJob = new ProgressJob(task+" [progress-dialog]", this)
				{
					{setSystem(true);}
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						openProgressDialog(task, detail, workerJob, cancelable);
						return Status.OK_STATUS;
					}
				};

				// The dialog job is delayed so that short tasks never flash a dialog.
				progressJob.schedule(delay);
				try
				{
					// Exceptions are logged and not rethrown, so progressJob is cancelled on every
					// path.
					runnable.safeRun(monitor);
				}
				catch(Exception e)
				{
					CCSDebugUIPlugin.log(e);
				}
				// Cancels the pending dialog job if it has not started yet. An open dialog instead
				// closes once this job's state reaches NONE.
				progressJob.cancel();
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Helper UI job
	 */
	private abstract class ProgressJob extends UIJob
	{
		/**
		 * The job whose state the dialog watches.
		 */
		Job workerJob;
		ProgressJob(String name, Job workerJob)
		{
			super(name);
			this.workerJob = workerJob;
		}
	}

	/**
	 * Helper class
	 */
	private abstract static class SafeRunnable implements ISafeRunnable, Runnable
	{
		/**
		 * Set only by run, and holds the last exception thrown by safeRun. Errors are not caught.
		 */
		public Exception failure;

		public final void run()
		{
			try
			{
				safeRun();
			}
			catch (Exception x)
			{
				failure = x;
			}
		}
	}

	/**
	 * Only the active page of each window is searched. An exception in one window skips the rest
	 * of that window's views, and the loop carries on with the next window.
	 */
	public void refreshDisassemblyViews(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for(IWorkbenchWindow window: windows){
			try{
				IWorkbenchPage page = window.getActivePage();
				for(IViewReference viewRef : page.getViewReferences()){
					if(viewRef.getId().equals("org.eclipse.cdt.dsf.debug.ui.disassembly.view"))
					{
						// getPart(false) does not restore the view and can return null, which the
						// instanceof check below then ignores.
						refreshDisassemblyView(viewRef.getPart(false));
					}
				}
			}catch(Exception e){}
		}
	}

	/**
	 * The refresh is deferred by 500 ms through a reused UIJob. Parts that are not DisassemblyPart
	 * instances are ignored.
	 */
	public void refreshDisassemblyView(final IWorkbenchPart part)
	{
		if(part instanceof DisassemblyPart)
		{
			if(dasmRefreshJob==null)
			{
				dasmRefreshJob = new UIJob("Refresh Disassembly Job"){
					@SuppressWarnings("unchecked")
					public IStatus runInUIThread(IProgressMonitor monitor){
						try{
							// The fields and methods are looked up on the part's direct
							// superclass, so this expects the part's class to extend the class
							// that declares them.
							Class<DisassemblyPart> clazz = (Class<DisassemblyPart>) part.getClass().getSuperclass();
							Field f = clazz.getDeclaredField("fRefreshViewPending");
							if(f!=null){
								f.setAccessible(true);
								// Clears the pending flag before refreshView is called so that the
								// refresh is not skipped as already queued.
								f.setBoolean(part, false);
							}else{
								CCSDebugUIPlugin.log("DisassemblyPart.fRefreshViewPanding doesn't exist!", null);
							}

							Method m = clazz.getDeclaredMethod("refreshView", int.class);
							if(m!=null){
								m.setAccessible(true);
								m.invoke(part, new Integer(10));
							}else{
								CCSDebugUIPlugin.log("DisassemblyPart.refreshView() doesn't exist!", null);
							}
						}
						catch(Exception e){ }
						return Status.OK_STATUS;
					}
				};
			}
			dasmRefreshJob.schedule(500);
		}
	}
}
