package com.ti.ccstudio.scripting.console.internal;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.rhino.SafeRunnable;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs from workbench early startup, off the UI thread.
 */
public class Startup implements IStartup {
	public Startup() {

	}

	/**
	 * Called by the workbench at early startup; loads the service and
	 * startup script files.
	 */
	public void earlyStartup() {
		this.loadScriptServiceJSFiles();

	}

	/**
	 * Loads the service script files on the Rhino thread, only once, and
	 * then loads the startup script files.
	 */
	private void loadScriptServiceJSFiles() {
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Will make sure we run script files coming with bundle only once
				if (!Activator.isCommandFilesLoaded()) {

					try {
						final String[] serviceFiles = Activator.getServiceScriptFiles();
						if (serviceFiles.length > 0) {
							// Uses the first workbench window; assumes at least one exists at this
							// point.
							Activator.setActiveScriptContext(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);

							IndicatorJob indicator = new IndicatorJob("Loading Scripting Service Scripts");
							indicator.setSystem(true);
							indicator.setMainTaskName("");
							indicator.setTotalWork(serviceFiles.length);
							indicator.schedule();

							for (String f : serviceFiles) {
								if (indicator.isCancelled())
									return;
								indicator.setSubtaskName(f);
								RhinoPlugin.getScriptingContext().evaluateString(RhinoPlugin.getScriptableScope(),
										"load(\"" + f.replaceAll("\\\\", "/") + "\")", "Loading JS File", 0, null); //$NON-NLS-1$ //$NON-NLS-2$
								indicator.incWorkCount();
							}
						}
					} finally {
						// Set even if a load throws, so a failing service script is never retried.
						Activator.setCommandFilesLoaded();

					}

					// if service JS files have loaded, now process / load startup files
					loadStartupJSFiles();
				}

			}
		};

		
		RhinoPlugin.execute(r);
		
	}

	/**
	 * Loads the JS files from the startup scripts directory in a system job,
	 * which waits until the Rhino thread has evaluated them.
	 */
	private void loadStartupJSFiles() {
		final String jobTitle = "Loading Startup Script";

		Job scriptLoadJob = new Job(jobTitle) {
			{
				this.setSystem(true);
			}

			@Override
			public IStatus run(IProgressMonitor monitor) {
				final Object lock = new Object();
				final boolean[] done = new boolean[1];

				SafeRunnable r = new SafeRunnable() {
					@Override
					protected void safeRun() throws Exception {
						Activator.setActiveScriptContext(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);

						/* Get the JS files from <CCS-install-dir>/common/IDE/scripts directory */
						IPath scriptsDirPath = PathManager.INSTANCE.getCCSBaseDir().append(
								"common/IDE/scripts");

						File scriptsDir = scriptsDirPath.toFile();
						if (scriptsDir.exists()) {
							File[] files = scriptsDir.listFiles(new FilenameFilter() {
								public boolean accept(File arg0, String arg1) {
									IPath path = new Path(arg1);
									String extension = path.getFileExtension();
									if (extension != null && extension.equalsIgnoreCase("js")) //$NON-NLS-1$
										return true;
									else
										return false;
								}
							});

							// listFiles returns null if the directory cannot be read, which would
							// throw here.
							monitor.beginTask("", files.length);
							for (File f : files) {
								try {
									if (!monitor.isCanceled()) {
										IPath toPlatformPath = new Path(f.toString());
										String path = toPlatformPath.toPortableString();
										monitor.subTask(path);

										RhinoPlugin.getScriptingContext().evaluateString(
												RhinoPlugin.getScriptableScope(), "load(\"" + path + "\")", "Loading JS File", 0,
												null); //$NON-NLS-1$ //$NON-NLS-2$
										monitor.worked(1);
									}
								} catch (Exception e) {

								}
							}
						}

						// Notify happens after the directory check, so the job is released even
						// when no directory exists.
						synchronized (lock) {
							done[0] = true;
							lock.notify();
						}
					}
				};
				
				RhinoPlugin.execute(r);

				// wait for all scripts to execute
				synchronized (lock) {
					try {
						// Waits with no timeout; if the runnable throws before notify, this job
						// never ends.
						while (!done[0])
							lock.wait();
					} catch (InterruptedException e) {
						// silently move on
					}
				}

				return Status.OK_STATUS;
			}
		};

		scriptLoadJob.schedule();

	}

}
