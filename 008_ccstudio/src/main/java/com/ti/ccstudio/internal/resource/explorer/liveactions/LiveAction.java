/*
 * Base for actions that run on the workbench UI thread with a fixed number of string arguments.
 * Callers set arguments with setInitializationData, may set a Callback, then call run. run checks
 * the argument count, runs doRun synchronously on the display thread, then passes the subclass's
 * standby flag to the callback. executeWithProgress runs slow work in a background job and shows a
 * progress dialog only if the job outlasts a wait.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class LiveAction implements Runnable {
	
	/**
	 * Runs after doRun succeeds; setStandby is filled in just before its run is called.
	 */
	abstract static public class Callback implements Runnable {
		public boolean setStandby;
	}
	
	/**
	 * Set by the background job and polled by executeWithProgress, which resets it on each call.
	 */
	private boolean completed = false; 
	
	protected String fData[];
	protected IPath fPageLocation;
	protected Callback handler;
    
	public LiveAction() {
		this.fData = new String[0];
		this.fPageLocation = null;
	}

	/**
	 * A null data array keeps the current arguments; if pagePath cannot be resolved to a file URL,
	 * the exception is swallowed and fPageLocation keeps its previous value.
	 */
	public void setInitializationData(String data[], String pagePath) {
		if (data != null) this.fData = data;
		try {
			URL pathURL = new URL(pagePath);
			pathURL = FileLocator.toFileURL(pathURL);
			this.fPageLocation = new Path(ResourceExplorerUtils.normalizePath(pathURL.getPath()));
		} catch (Exception cx) {
		}
	}

	public void setCallback(Callback callback) {
		this.handler = callback;
	}
	
	public void run() {
		// A count mismatch does nothing, so doRun may index fData up to getArgCount()-1.
		if (getArgCount()!=fData.length) return;
		getDisplay().syncExec(new Runnable() {
			public void run(){
				try { 
					doRun(); 
				} catch (Exception cx) {
					ResourceExplorerPlugin.log(cx);
					// When doRun throws, the callback is not run.
					return;
				}
				if (handler!=null) {
					handler.setStandby = setStandby();
					handler.run();
				}
			}
		});
	}
    
	protected boolean setStandby() {
		return false;
	}
	
	abstract protected void doRun();
	
	abstract protected int getArgCount();
	
	
	/**
	 * Blocks the caller for up to wait_ms, polling every 100 ms; with wait_ms 500, a job done in
	 * 300 ms shows no dialog, while one taking 2 s opens it. An interrupt returns at once with no
	 * dialog.
	 */
	protected void executeWithProgress(final String name, final String detail, final boolean cancelable, final int wait_ms, final IRunnableWithProgress runnable) {
		completed = false;
		long time = System.currentTimeMillis();
		Job j = new Job(name) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runnable.run(monitor);
				} catch (Exception x) { 
					ResourceExplorerPlugin.log(x); 
				}
				completed = true;
				return Status.OK_STATUS;
			}
		};
		j.schedule();
		
		// Wait for job to complete (wait_ms)
		while (!completed && ((System.currentTimeMillis() - time) < wait_ms)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { return; }
		}
		if (!completed) openProgressDialog(name, detail, j, cancelable);
	}
	
	
	private void openProgressDialog(final String name, final String detail, final Job workerJob, final boolean cancelable) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor progressMonitor)
					throws InvocationTargetException, InterruptedException {
				progressMonitor.beginTask(name, IProgressMonitor.UNKNOWN); 
				progressMonitor.subTask(detail);
				// Poll to determine if the task has completed.
				// If so, "cancel" the job to allow the dialog to close.
				while (workerJob.getState() != Job.NONE && !progressMonitor.isCanceled()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) { }
				}
				workerJob.cancel();
			}
		};
		try {
			// The true argument forks the runnable off the UI thread; cancelable decides whether
			// the dialog can be cancelled, and any dialog exception is ignored.
			new ProgressMonitorDialog(getActiveShell()).run(true, cancelable, r); 
		} catch (Exception x) { 
		}
	}
	
	/**
	 * Returns the current active workbench window
	 * @return the current active workbench window
	 */
	protected IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();

	}
	
	protected Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return getDisplay().getActiveShell();
	}

	/**
	 * Returns the workbench display.
	 * 
	 * @return the workbench display
	 */
	protected Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

}
