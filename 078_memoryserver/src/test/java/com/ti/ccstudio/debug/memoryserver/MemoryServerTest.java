/*
 * Checks a task's memory server end to end: a board file with one CPU configures a debug engine
 * application, its first task connects, and the server for that task writes two 16-bit values and
 * reads them back. Each request reports its descriptor through a callback that feeds a queue, and
 * the test polls that queue to wait for each step to finish before the next.
 */
package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

/**
 * The memory server of a task writes and reads the task's memory through the debug engine.
 */
public class MemoryServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAndReadsTheTasksMemory() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		// Counts the configure callback and the connect callback; the await below fails the test
		// if both have not come within ten seconds.
		final CountDownLatch done = new CountDownLatch(2);
		app.configure(ccxml.getPath(), e -> done.countDown());
		while (!app.isConfigured()) {
			Thread.sleep(10);
		}
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		task.getTargetConnection().targetConnect(ok -> done.countDown());
		assertTrue(done.await(10, TimeUnit.SECONDS));

		IMemoryServer server = MemoryServerManager.getInstance().getMemoryServer(task);
		// A second get for the same task must return the same server instance.
		assertSame(server, MemoryServerManager.getInstance().getMemoryServer(task));
		MemoryRequestParameters params = new MemoryRequestParameters((short) 0, EnumDspValueType.DSP_UDATA16,
				(short) 0, EnumStringFormatStyle.TI_STYLE_HEX, 0, server.getClientConfigOptions(), null);
		// DSP_UDATA16 items take 2 MAUs each, which the addresses checked below depend on.
		assertEquals(2, server.getNumMAUsPerMemoryItem(params));

		final BlockingQueue<MemoryRequestDescriptor> completed = new ArrayBlockingQueue<MemoryRequestDescriptor>(4);
		long[] next = new long[1];
		String[] error = { "" };
		// "BEEF" fills one item at 0x100, so the next address comes back as 0x100 + 2 = 0x102.
		assertEquals(EnumMemoryRequestErrorCodes.OK, server.requestTargetMemoryWrite_String(this, 0x100, "BEEF",
				params, (d, start, length) -> completed.add(d), null, next, error));
		assertEquals(0x102, next[0]);
		completed.poll(10, TimeUnit.SECONDS);
		// A signed 16-bit item with Q 4 scales the text by 2^4: -1.5 becomes -24, stored as
		// 0xFFE8.
		MemoryRequestParameters q4 = new MemoryRequestParameters((short) 0, EnumDspValueType.DSP_DATA16,
				(short) 4, EnumStringFormatStyle.SIGNED_INTEGER, 0, server.getClientConfigOptions(), null);
		server.requestTargetMemoryWrite_String(this, 0x102, "-1.5", q4, (d, start, length) -> completed.add(d), null, next, error);
		completed.poll(10, TimeUnit.SECONDS);
		// The test expects creating a write of "main", which is not a hex number, to fail, with no
		// callback given.
		assertEquals(EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED, server
				.requestTargetMemoryWrite_String(this, 0x100, "main", params, null, null, next, error));

		long[] id = new long[1];
		assertEquals(EnumMemoryRequestErrorCodes.OK, server.requestTargetMemoryRead(this, 0x100, 2, params,
				(d, start, length) -> completed.add(d), "tag", id, error));
		MemoryRequestDescriptor read = completed.poll(10, TimeUnit.SECONDS);
		assertEquals(EnumMemoryRequestStates.REQUEST_COMPLETE, read.getRequestStatus());
		assertEquals(0xBEEF, read.getLong());
		assertEquals(0xFFE8, read.getMemoryUpdateInfo().get(1).getValue());
		// Two 2-MAU items from 0x100 end at 0x103, inclusive.
		assertEquals(0x103, read.getEndAdrs());
		assertEquals(2, read.getMemoryUpdateInfo().size());

		// The server was got twice; it is released once per get before it is expected to be
		// disposed.
		MemoryServerManager.getInstance().releaseMemoryServer(server);
		MemoryServerManager.getInstance().releaseMemoryServer(server);
		assertTrue(server.isDisposed());
	}
}
