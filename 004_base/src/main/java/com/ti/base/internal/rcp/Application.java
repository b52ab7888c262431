/*
 * Creates the SWT display, runs the workbench until it exits, and maps a restart return code to
 * EXIT_RESTART. stop closes a running workbench from outside through the display's thread.
 */
package com.ti.base.internal.rcp;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The stand-alone application: runs the workbench with the {@link ApplicationWorkbenchAdvisor}.
 */
public class Application implements IApplication
{
	public Object start(IApplicationContext context) throws Exception
	{
		Display display = PlatformUI.createDisplay();
		try
		{
			// Blocks until the workbench shuts down.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		}
		finally
		{
			// In finally so the display is released even when the workbench throws.
			display.dispose();
		}
	}

	public void stop()
	{
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the display's UI thread, where SWT requires widget work to
		// happen.
		display.syncExec(new Runnable()
		{
			public void run()
			{
				// The display may be disposed before the runnable runs.
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
