/*
 * Tests the MMU page table model against a simulated Cortex_A8 core. Each test gets a fresh debug
 * session: `open` configures a one-CPU board, connects it, writes a small page table and the
 * registers that point at it, and waits for the register values before any test runs. The tests
 * then decode the table, refresh it after rewriting an entry, or turn the MMU off. `release`
 * disposes the core handler and gives the memory server back, in that order.
 */
package com.ti.ccstudio.debug.mptv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.MemoryServerManager;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.IGetRegisterContextValuesCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.mptv.properties.MptvProperties;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

/**
 * The MMU page table model over a simulated Cortex_A8 core, with the device description the
 * memory server ships: a one-level table of 1 MB sections, its base in the memory-mapped TTBR0,
 * the MMU enable bit in SCTLR.
 */
public class MptvCoreHdlrTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MemoryServer server;
	private MptvCoreHdlr core;

	@Before
	public void connect() throws Exception {
		// Cleared so that each test starts from the shipped device description; only one test
		// points this property at its own copy.
		System.clearProperty(TargetDeviceInfo.XML_DIR_PROPERTY);
		open();
	}

	/**
	 * Both `connect` and the second-table test call this, so every use of `server` and `core`
	 * follows it.
	 */
	private void open() throws Exception {
		File ccxml = new File(tmp.getRoot(), "board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"Cortex_A8_0\" isa=\"Cortex_A8\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		CountDownLatch configured = new CountDownLatch(1);
		app.configure(ccxml.getPath(), e -> configured.countDown());
		assertTrue(configured.await(10, TimeUnit.SECONDS));
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		CountDownLatch connected = new CountDownLatch(1);
		task.getTargetConnection().targetConnect(ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		server = (MemoryServer) MemoryServerManager.getInstance().getMemoryServer(task);

		// TTBR0 -> table at 0x4000: virtual 0 -> 0x00100000, 2 MB -> 0x80000000, the rest faults
		server.targetHdlr.writeWord((short) 0, 0x02000000, 4, 0x4000);
		// This word is what `setIsMmuEnabled(false)` clears in the last test, so writing 1 here
		// starts with the MMU enabled.
		server.targetHdlr.writeWord((short) 0, 0x02000004, 4, 1);
		server.targetHdlr.writeWord((short) 0, 0x02000008, 4, 1);
		// Each 4-byte entry covers 1 MB, so the entry index is the virtual address shifted right
		// by 20: 0 gives 0x4000, and 0x200000 gives index 2, which is 0x4008. The section base is
		// the entry's top 12 bits: 0x80000C02 masked with 0xFFF00000 is 0x80000000.
		server.targetHdlr.writeWord((short) 0, 0x4000, 4, 0x00100C02L);
		server.targetHdlr.writeWord((short) 0, 0x4008, 4, 0x80000C02L);

		MptvDspTaskItem item = new MptvDspTaskItem(task, server);
		// The status callback ignores every message.
		core = new MptvCoreHdlr(item, new MptvProperties(item), false, server.getClientConfigOptions(),
				(source, status, icon) -> {
				}, null);
		// Register values must arrive before a test reads tables, or the model would not yet know
		// the table base or the enable bit.
		CountDownLatch registersRead = new CountDownLatch(1);
		core.getMmuHdlr().getListOfRegHandlers().onGetRegisterContextValuesComplete
				.addListener((IGetRegisterContextValuesCompleteEventHandler) s -> registersRead.countDown());
		core.getMmuHdlr().getListOfRegHandlers().getRegisterContextValues(false);
		assertTrue(registersRead.await(10, TimeUnit.SECONDS));
	}

	@After
	public void release() {
		core.dispose();
		MemoryServerManager.getInstance().releaseMemoryServer(server);
	}

	@Test
	public void decodesTheSectionsOfTheMasterPageTable() throws Exception {
		CountDownLatch ready = new CountDownLatch(1);
		// The listener is added before the read starts, so an event that fires at once is not
		// missed.
		core.onMmuInfoReadyToDisplayEvent.addListener((IMptvMmuInfoReadyToDisplayEventHandler) src -> ready.countDown());
		assertTrue(core.readPageTables(true));
		assertTrue(ready.await(10, TimeUnit.SECONDS));
		int sections = 0;
		// Other entries, such as the faulting ones, are skipped; only the two mapped sections are
		// counted, and each must appear.
		for (MptvPteDisplayHdlr pte : core.getMmuHdlr().getListOfPteDisplayHdlrs()) {
			if (pte.getLogicalStartAdrs() == 0) {
				assertEquals(0x00100000L, pte.getPhysicalStartAdrs());
				sections++;
			} else if (pte.getLogicalStartAdrs() == 0x200000) {
				assertEquals(0x80000000L, pte.getPhysicalStartAdrs());
				sections++;
			}
		}
		assertEquals(2, sections);
	}

	@Test
	public void readsTheTablesWhenASecondMasterPageTableIsDisabled() throws Exception {
		File dir = tmp.newFolder("devicexml");
		String xml = new String(getClass().getClassLoader().getResourceAsStream("devicexml/Cortex_A8.xml").readAllBytes(), "UTF-8");
		// This adds a second master table that is never enabled; reading must still decode the
		// first table alone.
		xml = xml.replace("</MasterPageTable>", "</MasterPageTable><MasterPageTable><Name>TTBR1</Name>"
				+ "<IsEnabled><AlwaysEnabled>false</AlwaysEnabled></IsEnabled></MasterPageTable>");
		Files.write(new File(dir, "Cortex_A8.xml").toPath(), xml.getBytes("UTF-8"));
		// This releases the session that `connect` opened, so `open` can start a new one under the
		// changed description; `@After` then releases the new one.
		release();
		System.setProperty(TargetDeviceInfo.XML_DIR_PROPERTY, dir.getPath());
		try {
			open();
		} finally {
			// The property is cleared even if `open` fails, so later tests do not read the copied
			// description.
			System.clearProperty(TargetDeviceInfo.XML_DIR_PROPERTY);
		}
		decodesTheSectionsOfTheMasterPageTable();
	}

	@Test
	public void refreshReadsTheChangedPageTableAgain() throws Exception {
		MptvDebugContext view = new MptvDebugContext(null, server, null);
		try {
			view.setStartAdrs(0);
			assertEquals(0x80000000L, refreshAndFindPhysicalAdrs(view, 0x200000));
			// the section at 2 MB now maps 0x90000000
			server.targetHdlr.writeWord((short) 0, 0x4008, 4, 0x90000C02L);
			assertEquals(0x90000000L, refreshAndFindPhysicalAdrs(view, 0x200000));
		} finally {
			view.dispose();
		}
	}

	/**
	 * Returns -1 when no entry starts at `virtualAdrs`, which makes the caller's equality check
	 * fail. The listener is removed after each refresh, so repeated calls do not stack latches.
	 */
	private static long refreshAndFindPhysicalAdrs(MptvDebugContext view, long virtualAdrs) throws Exception {
		CountDownLatch ready = new CountDownLatch(1);
		IMptvMmuInfoReadyToDisplayEventHandler listener = src -> ready.countDown();
		view.onMmuInfoReadyToDisplayEvent.addListener(listener);
		view.refreshMmuPageTables();
		assertTrue(ready.await(10, TimeUnit.SECONDS));
		view.onMmuInfoReadyToDisplayEvent.removeListener(listener);
		for (MptvPteDisplayHdlr pte : view.getDisplayList()) {
			if (pte.getLogicalStartAdrs() == virtualAdrs) {
				return pte.getPhysicalStartAdrs();
			}
		}
		return -1;
	}

	@Test
	public void switchesTheMmuOffThroughItsEnableBit() {
		assertTrue(core.getMmuHdlr().isMmuEnabled());
		core.getMmuHdlr().setIsMmuEnabled(false);
		// Turning the MMU off writes 0 to the enable word at 0x02000004 on the target, not just to
		// the model.
		assertEquals(0, server.targetHdlr.readMemory((short) 0, 0x02000004, 4)[0]);
		assertFalse(core.getMmuHdlr().isMmuEnabled());
	}
}
