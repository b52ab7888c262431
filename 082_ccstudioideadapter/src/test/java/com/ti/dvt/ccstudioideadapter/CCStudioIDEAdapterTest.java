/*
 * Runs the adapter end to end on a real debug server application. It configures the application
 * from a one-CPU target file, makes it the tools' IDE and connects the target. It then writes a
 * word through the CPU, reads it back and ends the application.
 */
package com.ti.dvt.ccstudioideadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

/**
 * While the debugger's application runs, the tools' IDE is the debugger: its CPUs are the
 * debug tasks, whose expressions and memory come from the target.
 */
public class CCStudioIDEAdapterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void debugTasksAreTheToolsCPUs() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			// The configuration names one CPU, C28xx_CPU1, which the test later looks up by name.
			w.write("<configurations><configuration><connection id=\"Probe\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/></connection></configuration></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		final CountDownLatch configured = new CountDownLatch(1);
		app.configure(ccxml.getPath(), e -> configured.countDown());
		assertTrue(configured.await(10, TimeUnit.SECONDS));

		// The test expects registering the new IDE to make it IDEAdapterManager's current IDE.
		CCStudioIDEAdapter.applicationCreated(app);
		IDE ide = IDEAdapterManager.getCurrentIDE();
		assertEquals("CCStudio", ide.getIDEType());
		IDECPU cpu = ide.getCPUByName("C28xx_CPU1");
		IDspTask task = ((CCStudioIDECPUAdapter) cpu.getIDECPUAdapter()).getDspTask();
		final CountDownLatch connected = new CountDownLatch(1);
		task.getTargetConnection().targetConnect(ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));

		long[] value = new long[1];
		// The expression stores 0x12345678 at address 0x100; evaluate returns 0 only when the
		// server reports no error and the result has a value.
		assertEquals(0, cpu.evaluate("*0x100 = 0x12345678", value, new StringBuffer()));
		int[] words = new int[1];
		// One 32-bit word read from page 1 at the same address should give back the stored value,
		// assembled from the target's addressable units in its byte order.
		assertEquals(0, cpu.readMemory(0x100, (short) 1, 32, words));
		assertEquals(0x12345678, words[0]);

		CCStudioIDEAdapter.applicationEnding(app);
		// Once the IDE is unregistered, the current IDE is expected to report the type "None".
		assertEquals("None", IDEAdapterManager.getCurrentIDE().getIDEType());
	}
}
