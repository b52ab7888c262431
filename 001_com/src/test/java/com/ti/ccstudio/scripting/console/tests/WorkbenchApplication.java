package com.ti.ccstudio.scripting.console.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ti.ccstudio.ui.CCSWorkbenchAdvisor;

/**
 * Runs the workbench with the program's own advisor (its windows get the IDE's menus, the Edit
 * menu the console hooks) as the platform's application, until the test run ends; the scenarios
 * run in it on its display thread.
 */
public class WorkbenchApplication implements IApplication {

	/**
	 * volatile because it is written on the display thread and read from test threads.
	 */
	private static volatile boolean running;

	/** @return whether the workbench is up */
	public static boolean isRunning() {
		return running;
	}

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		// createAndRunWorkbench returns only when the workbench closes. Its code becomes the
		// application's result.
		return PlatformUI.createAndRunWorkbench(display, new CCSWorkbenchAdvisor() {
			@Override
			public void postStartup() {
				super.postStartup();
				// Set after super.postStartup, so true means the advisor's start-up has completed.
				running = true;
			}
		});
	}

	public void stop() {
	}
}
