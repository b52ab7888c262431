package com.ti.dvt.datamodel.tests;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ui.views.core.ViewModel;

/**
 * Scenarios of the solutions, run in the workbench as a script of the console runs them: off the
 * display thread.
 */
public class SolutionScenarios {

	/**
	 * Saves a solution whose view model shows its buffer in a table view, and opens it through
	 * the solution manager.
	 *
	 * @return whether the opening returned and the solution's view is open, within 20 s
	 */
	public static boolean openSolutionShowsItsView(String dir) throws Exception {
		System.clearProperty("scripting");
		final String viewId = "com.ti.dvt.ui.views.restorable.table";
		Solution sol = new Solution();
		sol.init(new File(dir, "shown").getPath());
		sol.createDP(UnlimitedBuffer.class, null, 0, "records", false);
		((ViewModel) sol.getViewModel()).addView(viewId + ":records", "records");
		((ViewModel) sol.getViewModel()).connect("records", viewId + ":records");
		sol.save();

		Thread open = new Thread(() -> SolutionManager.getDefault().openSolution(new File(dir, "shown.sol").getPath()));
		open.setDaemon(true);
		open.start();
		open.join(20000);
		final boolean[] shown = { false };
		for (int i = 0; i < 100 && !open.isAlive() && !shown[0]; i++) {
			Thread.sleep(100);
			Display.getDefault().syncExec(() -> shown[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().findViewReference(viewId, "records") != null);
		}
		return !open.isAlive() && shown[0];
	}
}
