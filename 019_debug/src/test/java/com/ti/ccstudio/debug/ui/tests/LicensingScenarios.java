package com.ti.ccstudio.debug.ui.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.ui.licensing.LicenseMonitor;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;

/**
 * Scenarios of the licence UI, run in the workbench.
 */
public class LicensingScenarios {

	/**
	 * Waits for the licence monitor, started by the plug-in's startup, to show the licence
	 * server's answer in the window's licence status line, and returns what it shows.
	 */
	public static String statusLine() throws Exception {
		final String[] shown = new String[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CCSStatusBar bar = LicenseMonitor.INSTANCE.getStatusBar(Workbench.window());
				shown[0] = bar == null ? "no status line" : Workbench.texts(bar.getControl());
				// Keeps polling while the bar is missing or still blank; after 30 s the last text
				// read is returned, possibly "no status line".
				return shown[0].length() > 0 && !shown[0].equals("no status line");
			}
		}, 30000);
		return shown[0];
	}
}
