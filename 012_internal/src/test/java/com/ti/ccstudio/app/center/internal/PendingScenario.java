package com.ti.ccstudio.app.center.internal;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Runs in the platform: answers the question about the pending add-ons with No. */
public class PendingScenario {

	/** @return the units of the add-ons pending in the App Center once the question was answered, or what went wrong */
	public static String answerNo() throws InterruptedException {
		// This is an array so the runnable can set it.
		final boolean[] asked = new boolean[1];
		// Polls up to 600 times at 100 ms, about one minute, for the question and the pending
		// list.
		for (int i = 0; i < 600; i++) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					for (Shell shell : Display.getDefault().getShells()) {
						if ("CCS App Center - Pending Installation".equals(shell.getText())) {
							asked[0] = true;
							// The question is answered by closing its shell.
							shell.close();
						}
					}
				}
			});
			List<FeaturesTracker.FeatureToInstall> pending = FeaturesTracker.getFeaturesPendingToInstall();
			if (asked[0] && !pending.isEmpty()) {
				return pending.get(0).ius.toString();
			}
			Thread.sleep(100);
		}
		// Tells the two failures apart: the question never appeared, or it appeared but nothing
		// stayed pending.
		return asked[0] ? "nothing pending" : "not asked";
	}
}
