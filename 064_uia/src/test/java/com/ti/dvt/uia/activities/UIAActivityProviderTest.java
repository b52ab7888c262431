/*
 * Drives the UIA activity end to end without a UI. The test takes the provider's first category
 * and that category's first child, copies the viewer into a live activity bound to the file-replay
 * session, and adds it to the analysis session. It then runs the activity, waits for the log
 * buffer to fill, disables it and removes the session.
 */
package com.ti.dvt.uia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.uia.core.UIAEngineTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UIA provider offers "UIA-Java" with its "UIA Log Viewer"; a live copy of the viewer added
 * to an analysis session opens its log (the table view's output), and Run reads the session's
 * events into it (headless, as under scripting).
 */
public class UIAActivityProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void liveLogViewerShowsTheSessionsEvents() throws Exception {
		// System properties are global to the JVM, so both stay set for any later test in the same
		// run.
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", tmp.getRoot().getPath());
		IActivity category = new UIAActivityProvider().getActivities().get(0);
		assertEquals("UIA-Java", category.getName());
		IActivity viewer = category.getChildren().get(0);
		assertEquals("UIA Log Viewer", viewer.getName());

		// Only the copy is renamed, configured and run; the template from the provider is left as
		// it was.
		UIAActivity live = (UIAActivity) viewer.copy();
		live.setName("Live Session");
		live.setProperty("uiaConfig", UIAEngineTest.fileSession(tmp.getRoot()));
		ActivityManager.get().addActivityToSession(live, null, null);
		Output output = (Output) live.getOutputChildren().get(0);
		// The expected ID is the table view ID, a colon, then the name set above.
		assertEquals("com.ti.dvt.ui.views.table:Live Session", output.getOutputID());

		live.run();
		assertTrue(live.isUiaSessionConnected());
		IBuffer log = (IBuffer) SolutionManager.getDefault().getActiveSolution().getDataModel()
				.findProcessorByName(UIAActivity.LOG_BUFFER);
		// The events arrive after run returns, so the buffer is polled up to 200 times, 50 ms
		// apart (about 10 seconds), stopping once both records are in.
		for (int i = 0; i < 200 && log.count() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, log.count());
		// Row 1 is the second replayed record, whose argument 20 fills the format string value %d.
		assertEquals("value 20", log.getField(1, log.getFormat().findField("formattedMsg")).toString());

		live.disable();
		assertFalse(live.isUiaSessionConnected());
		assertTrue(live.getOutputChildren().isEmpty());
		// Removing the current session leaves no session behind for the next test.
		SessionManager.get().removeSession(SessionManager.get().getCurrentSession());
	}
}
