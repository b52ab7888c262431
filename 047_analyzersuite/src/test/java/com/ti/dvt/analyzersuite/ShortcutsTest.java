package com.ti.dvt.analyzersuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.uia.activities.UIAActivityProvider;
import com.ti.uia.host.core.Session;

/**
 * The analyzer menu lists the shortcuts; without a debug session none of them can be chosen.
 * With one, a shortcut puts a live copy of the UIA Log Viewer, showing its log, under the
 * System Analyzer of an analysis session.
 */
public class ShortcutsTest {

	@Test
	public void menuListsTheShortcutsDisabledWithoutADebugSession() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Menu menu = new Menu(shell, SWT.DROP_DOWN);
			new Shortcuts().fillMenu(menu, -1);
			ArrayList<String> items = new ArrayList<String>();
			for (MenuItem item : menu.getItems()) {
				// Disabled items are marked; the separator has empty text, which gives the empty
				// entry after Configuration.
				items.add(item.getText() + (item.getEnabled() ? "" : " (disabled)"));
			}
			assertEquals("[Configuration (disabled), , Concurrency (disabled), CPU Load (disabled), "
					+ "Printf Logs (disabled), Task Load (disabled), Task Profiler (disabled), Execution Graph (disabled), "
					+ "Raw Logs (disabled)]", items.toString());
		} finally {
			// Disposed in finally, so the shell is released even when the assertion fails.
			shell.dispose();
		}
	}

	@Test
	public void shortcutsOpenTheLiveSessionsLogUnderTheSystemAnalyzer() throws Exception {
		// headless, as under scripting; the live session's log reads a session without transport
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", System.getProperty("java.io.tmpdir"));
		UIAActivityProvider provider = new UIAActivityProvider();
		ControlEngine.get().addActivityProvider(provider);
		// Auto-run is set on the first child of the provider's first activity; the second scenario
		// expects the System Analyzer to take this setting over.
		provider.getActivities().get(0).getChildren().get(0).setProperty("dvt.auto.run", Boolean.TRUE);
		try {
			// With no shortcut named, the live session's output must be the table view named after
			// the live session.
			IActivity rawLogs = openLiveSession(null);
			IActivity systemAnalyzer = rawLogs.getParent();
			assertEquals("System Analyzer", systemAnalyzer.getName());
			assertTrue(ActivityManager.get().getSessionActivities().contains(systemAnalyzer.getParent()));
			assertEquals("com.ti.dvt.ui.views.table:Live Session", ((Output) rawLogs.getOutputChildren().get(0)).getOutputID());
			close(rawLogs);

			// an analysis runs the System Analyzer, which then takes the viewer's auto-run setting
			IActivity cpuLoad = openLiveSession("CPU Load");
			// The setting is taken over asynchronously, so the property is polled up to 100 times
			// 50 ms, which is 5 s.
			for (int i = 0; i < 100 && cpuLoad.getParent().getProperty("dvt.auto.run") == null; i++)
				Thread.sleep(50);
			assertEquals(Boolean.TRUE, cpuLoad.getParent().getProperty("dvt.auto.run"));
			close(cpuLoad);
		} finally {
			// Removed in finally, so later tests do not see this provider.
			ControlEngine.get().removeActivityProvider(provider);
		}
	}

	/** Runs a shortcut with the debugger's UIA configuration, as the menu does in a debug session. */
	static IActivity openLiveSession(String shortcut) throws InterruptedException {
		Shortcuts shortcuts = new Shortcuts();
		// Set directly here; in a debug session the menu takes the configuration from the
		// debugger.
		shortcuts.uiaConfig = new Session.Config();
		shortcuts.openShortcut(shortcut);
		ArrayList<IActivity> live = DebugSessionHandler.getInstance().getLiveActivities();
		// The live session appears asynchronously, so it is polled up to 5 s.
		for (int i = 0; i < 100 && live.isEmpty(); i++) {
			Thread.sleep(50);
			live = DebugSessionHandler.getInstance().getLiveActivities();
		}
		// Exactly one live session is expected, so each one must be closed before the next
		// shortcut is opened.
		assertEquals(1, live.size());
		assertEquals("Live Session", live.get(0).getName());
		return live.get(0);
	}

	static void close(IActivity live) {
		// Disabled before its session is removed.
		live.disable();
		SessionManager.get().removeSession(live.getSession());
	}
}
