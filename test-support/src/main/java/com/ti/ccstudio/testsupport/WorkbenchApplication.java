package com.ti.ccstudio.testsupport;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Runs the workbench in the Debug perspective as the platform's application, until the test run
 * ends; the scenarios run in it on its display thread. A part's test plugin.xml names it as its
 * application.
 */
public class WorkbenchApplication implements IApplication {

	/**
	 * Volatile because postStartup sets it on the display thread while other threads poll
	 * isRunning; nothing here resets it to false.
	 */
	private static volatile boolean running;

	/** @return whether the workbench is up and its startup contributions ran */
	public static boolean isRunning() {
		return running;
	}

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		// Blocks until the workbench closes, and its exit code becomes the application's result.
		return PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				running = true;
			}
		});
	}

	public void stop() {
	}
}
