package com.ti.dvt.analyzersuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.uia.activities.UIAActivity;
import com.ti.uia.host.core.Session;

/**
 * The debug-session watcher finds the live UIA session (the "Live Session" copy of the UIA Log
 * Viewer that the shortcuts add to an analysis session) and connects it with its Run button.
 */
public class DebugSessionHandlerTest {

	/** An analysis below the live session, which runs when the session runs */
	static class Analysis extends Activity {
		/**
		 * Set by run, so the test can see that running the live session ran this child.
		 */
		boolean ran;

		Analysis(String name) {
			setName(name);
		}

		@Override
		public void run() {
			ran = true;
		}
	}

	@Test
	public void liveSessionIsFoundAndConnectedByItsRunButton() {
		// headless, as under scripting; the live session's log reads a session without transport
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", System.getProperty("java.io.tmpdir"));
		// the System Analyzer session activity, as the shortcuts find it in the current session
		Analysis systemAnalyzer = new Analysis("System Analyzer");
		// A null parent puts the activity at the top of the current session.
		ActivityManager.get().addActivityToSession(systemAnalyzer, null, null);

		// the shortcuts' copy of the UIA Log Viewer, added below it
		IActivity live = new UIAActivity("UIA Log Viewer").copy();
		// The watcher looks for the copy by this name, and it needs a UIA configuration to connect
		// with.
		live.setName("Live Session");
		live.setProperty("uiaConfig", new Session.Config());
		ActivityManager.get().addActivityToSession(live, systemAnalyzer, null);
		Analysis cpuLoad = new Analysis("CPU Load");
		// A child of the live session; connecting must run it.
		live.addChild(cpuLoad);

		DebugSessionHandler handler = DebugSessionHandler.getInstance();
		ArrayList<IActivity> found = handler.getLiveActivities();
		assertEquals(1, found.size());
		assertSame(live, found.get(0));
		// Before connect the session must not count as connected, so the later assertion shows
		// connect's own effect.
		assertFalse(handler.isUiaSessionConnected(live));

		handler.connect(live);
		assertTrue(handler.isUiaSessionConnected(live));
		assertTrue(cpuLoad.ran);
		// The live session is disabled and the current session removed, so later tests start
		// without them.
		live.disable();

		SessionManager.get().removeSession(SessionManager.get().getCurrentSession());
	}
}
