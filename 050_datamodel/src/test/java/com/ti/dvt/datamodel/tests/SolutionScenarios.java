package com.ti.dvt.datamodel.tests;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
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

	static final String VIEW = "com.ti.dvt.ui.views.restorable.table";

	/**
	 * Saves a solution whose view model shows its buffer in a table view, and opens it through
	 * the solution manager.
	 *
	 * @return whether the opening returned and the solution's view is open, within 20 s
	 */
	public static boolean openSolutionShowsItsView(String dir) throws Exception {
		// Other tests in the same JVM set this property; clearing it keeps this opening from being
		// handled headless.
		System.clearProperty("scripting");
		final String viewId = VIEW;
		Solution sol = new Solution();
		sol.init(new File(dir, "shown").getPath());
		sol.createDP(UnlimitedBuffer.class, null, 0, "records", false);
		((ViewModel) sol.getViewModel()).addView(viewId + ":records", "records");
		((ViewModel) sol.getViewModel()).connect("records", viewId + ":records");
		sol.save();

		// Opened off the display thread, as a script opens it; daemon, so an opening that never
		// returns does not hold the JVM.
		Thread open = new Thread(() -> SolutionManager.getDefault().openSolution(new File(dir, "shown.sol").getPath()));
		open.setDaemon(true);
		open.start();
		open.join(20000);
		final boolean[] shown = { false };
		// Skipped when the opening is still running after 20 s; otherwise polls up to 100 × 100 ms
		// = 10 s. Pages are read only through syncExec, on the display thread.
		for (int i = 0; i < 100 && !open.isAlive() && !shown[0]; i++) {
			Thread.sleep(100);
			Display.getDefault().syncExec(() -> shown[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().findViewReference(viewId, "records") != null);
		}
		return !open.isAlive() && shown[0];
	}

	/**
	 * Opens the solution saved by {@link #openSolutionShowsItsView} and closes it at once, off the
	 * display thread, then on it.
	 *
	 * @return whether the closing returned within 20 s and the view was closed afterwards, and on
	 *         the display thread shown and closed at once
	 */
	public static boolean openAndCloseClosesItsView(String dir) throws Exception {
		// Saves shown.sol and leaves its view open.
		openSolutionShowsItsView(dir);
		final String path = new File(dir, "shown.sol").getPath();
		final SolutionManager m = SolutionManager.getDefault();
		// Opening and closing on the same thread, off the display thread.
		Thread t = new Thread(() -> m.closeSolution(m.openSolution(path)));
		t.setDaemon(true);
		t.start();
		t.join(20000);
		if (t.isAlive())
			return false;
		final boolean[] ok = { true };
		// After that closing the view must be gone; opened and closed again on the display thread,
		// it must appear and vanish at once.
		Display.getDefault().syncExec(() -> {
			IWorkbenchPage p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			ok[0] &= p.findViewReference(VIEW, "records") == null;
			Solution s = m.openSolution(path);
			ok[0] &= p.findViewReference(VIEW, "records") != null;
			m.closeSolution(s);
			ok[0] &= p.findViewReference(VIEW, "records") == null;
		});
		return ok[0];
	}
}
