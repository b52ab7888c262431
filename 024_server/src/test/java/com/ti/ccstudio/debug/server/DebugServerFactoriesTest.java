/*
 * Exercises the debug server factories end to end in one test: a one-CPU target configuration file
 * is written, the engine factory's application is configured from it, and its single task is
 * connected, memory is written and read back, then run and halted. Each engine call reports its
 * result through a callback, so the test waits on a latch or a queue with a 10 s limit instead of
 * assuming the callback has already run. The properties, scripting and licence factories are then
 * checked.
 */
package com.ti.ccstudio.debug.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.license.ILicenseAction;

/**
 * The factories are the one place that creates the debug server's engines: the engine
 * configures a target from a target configuration file and runs it; the licence engine refuses.
 */
public class DebugServerFactoriesTest {

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards, so the written board file
	 * does not outlive the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void engineFactoryRunsTheTargetAndLicenceEngineRefuses() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			// One connection with one CPU, which is why the configured board later reports exactly
			// one task.
			w.write("<configurations><configuration><connection id=\"Probe\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/></connection></configuration></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		assertTrue(DebugEngineFactory.getInstance().doesApplicationExist());
		// A second createApplication call returns the same instance, so the factory keeps one
		// application.
		assertSame(app, DebugEngineFactory.getInstance().createApplication());

		// Holder the callback lambda can write to; it starts non-null, so the null checked below
		// can only come from the callback.
		final Object[] result = { "none" };
		final CountDownLatch done = new CountDownLatch(1);
		app.configure(ccxml.getPath(), e -> {
			result[0] = e;
			done.countDown();
		});
		// await returns false if the callback has not run within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// A null error from configure means the configuration succeeded.
		assertNull(result[0]);
		assertEquals(1, app.getDspBoards().getItem(0).getDspTasks().getCount());

		// the CPU of the file: connect, write and read back memory, run and halt
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		// Every callback below adds a string to this queue; poll returns null on timeout, so a
		// missing event fails the next assertEquals instead of hanging.
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		task.getTargetConnection().targetConnect(ok -> events.add("connected=" + ok));
		assertEquals("connected=true", events.poll(10, TimeUnit.SECONDS));
		IMemoryAccess memory = task.getMemoryAccess();
		// Memory is addressed at 0x100 as an unsigned 32-bit value.
		IDspValue address = memory.createDspValue(IDspValue.Type.UDATA32, 0x100);
		IDspMemory written = memory.createDspMemory(address, 4, (short) 1);
		// Fills the four 8-bit entries with 0xA0, 0xA1, 0xA2 and 0xA3 at indices 0 to 3, the
		// values expected after the read-back.
		for (int i = 0; i < 4; i++) {
			written.setDspValue(memory.createDspValue(IDspValue.Type.UDATA8, 0xA0 + i), i);
		}
		memory.requestMemoryWrite(written, data -> events.add("written"));
		assertEquals("written", events.poll(10, TimeUnit.SECONDS));
		// A second, separate buffer, so the values checked can only come from the target and not
		// from the written buffer.
		IDspMemory read = memory.createDspMemory(address, 4, (short) 1);
		memory.requestMemoryRead(read, data -> events.add("read"));
		assertEquals("read", events.poll(10, TimeUnit.SECONDS));
		long[][] values = new long[1][];
		// getValues fills values[0] with the read entries.
		read.getValues(address, 0, values);
		assertArrayEquals(new long[] { 0xA0, 0xA1, 0xA2, 0xA3 }, values[0]);

		IDspUser user = task.createDspUser();
		// The listeners are added before run and halt, so neither event can fire before it is
		// listened for.
		user.onRunning().addISimpleEventListener(() -> events.add("running"));
		user.onHalt().addIObjectEventListener(pc -> events.add("halted"));
		user.run();
		assertEquals("running", events.poll(10, TimeUnit.SECONDS));
		user.halt();
		assertEquals("halted", events.poll(10, TimeUnit.SECONDS));

		// Both calls return the same instance.
		assertSame(PropertiesEngineFactory.createInstance(), PropertiesEngineFactory.createInstance());
		assertNotNull(ScriptingEnvironmentFactory.createInstance());

		ILicenseAction action = LicenseEngineFactory.createInstance().acquireLicense("6.0", new HashMap<String, String>());
		// A negative state together with isLicensed false is how the refusal shows.
		assertTrue(action.getState() < 0);
		assertFalse(action.isLicensed());
	}
}
