package com.ti.ccstudio.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scripts run on the single Rhino thread of the plug-in, and what they print reaches the output
 * listeners.
 */
public class RhinoPluginTest {

	@BeforeClass
	public static void start() throws Exception {
		// The plug-in is started directly with a null bundle context, once for all tests of the
		// class.
		RhinoPlugin plugin = new RhinoPlugin();
		plugin.singletonInit();
		plugin.doStart(null);
	}

	@Test
	public void runsScriptsOnTheRhinoThreadAndForwardsTheirOutput() throws Exception {
		final StringBuilder printed = new StringBuilder();
		RhinoPlugin.addOutputListener(new IRhinoOutput() {
			public void output(int b) {
				printed.append((char) b);
			}
		});
		// Written on the Rhino thread and read after the latch. A successful await makes those
		// writes visible here.
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		RhinoPlugin.execute(new Runnable() {
			public void run() {
				result[0] = RhinoPlugin.getScriptingContext().evaluateString(RhinoPlugin.getScriptableScope(),
						"print('hello'); 6 * 7", "test", 1, null);
				// This is checked inside the runnable, because only there is the current thread
				// the one that runs scripts.
				result[1] = RhinoPlugin.isEqualsExecutorThread(Thread.currentThread());
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals(42, ((Number) result[0]).intValue());
		assertEquals(Boolean.TRUE, result[1]);
		// trim drops any line end that comes with the printed text.
		assertEquals("hello", printed.toString().trim());
	}

	/**
	 * An interrupt (the console's Ctrl+Z) given while no script runs does not reach the next
	 * script: the property that the UI scripting's waits read is cleared when it starts.
	 */
	@Test
	public void anInterruptBeforeAScriptDoesNotInterruptIt() throws Exception {
		// The interrupt is raised while no script runs.
		RhinoPlugin.interrupt();
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		RhinoPlugin.execute(new Runnable() {
			public void run() {
				result[0] = RhinoPlugin.getScriptingContext().evaluateString(RhinoPlugin.getScriptableScope(),
						"for (var i = 0; i < 2000; i++) {} String(java.lang.System.getProperty('js.interrupt'))",
						"test", 1, null);
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// "false" means the property was reset when the script started, even though the interrupt
		// came before it.
		assertEquals("false", result[0]);
	}
}
