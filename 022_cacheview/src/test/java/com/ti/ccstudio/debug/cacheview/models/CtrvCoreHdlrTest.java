/*
 * Tests the cache view's model against a simulated core. Each test writes a device description and
 * a one-CPU board file into a temporary folder, then configures the engine and connects its only
 * CPU. It then seeds tag RAM, data RAM and memory through the memory server's target handler, and
 * checks what the model makes of them: line decoding, the memory-difference analysis, refresh
 * events, address evaluation, XML saving and change logging. The debug context and the memory
 * server are released after each test.
 */
package com.ti.ccstudio.debug.cacheview.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvMemoryAnalysisCompleteEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_StartAdrs;
import com.ti.ccstudio.debug.cacheview.properties.IPropertyChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.ui.CtrvLogMgr;
import com.ti.ccstudio.debug.cacheview.utils.CtrvSaveToXmlFile;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.MemoryServerManager;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

/**
 * The cache view's model over a simulated core whose device description has one 2-set, 2-way
 * L1D cache: tag RAM words at 0x01000000, the cached data at 0x01001000.
 */
public class CtrvCoreHdlrTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MemoryServer server;
	private CtrvDebugContext context;

	@Before
	public void connect() throws Exception {
		File dir = tmp.newFolder("devices");
		try (FileWriter w = new FileWriter(new File(dir, "C66XX.xml"))) {
			w.write("<Device><Core name=\"C66xx_0\"><Caches><Cache><Name>L1D</Name><Level>L1D</Level>"
					+ "<LineSize>64</LineSize><NumSets>2</NumSets><NumWays>2</NumWays><TagRamAdrs>0x01000000</TagRamAdrs>"
					+ "<DataRamAdrs>0x01001000</DataRamAdrs><DirtyBitAccessible>true</DirtyBitAccessible>"
					+ "</Cache></Caches></Core></Device>");
		}
		// The property points at the folder before the engine is configured. The file name
		// C66XX.xml matches the isa attribute of the board's cpu, which is how the description of
		// that core can be found.
		System.setProperty(TargetDeviceInfo.XML_DIR_PROPERTY, dir.getPath());
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"C66xx_0\" isa=\"C66XX\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		CountDownLatch configured = new CountDownLatch(1);
		// Configuration finishes asynchronously, so the callback only releases the latch. The
		// await fails the test after ten seconds instead of letting it hang.
		app.configure(ccxml.getPath(), e -> configured.countDown());
		assertTrue(configured.await(10, TimeUnit.SECONDS));
		// The board file declares one cpu, so the first task of the first board is that core.
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		CountDownLatch connected = new CountDownLatch(1);
		task.getTargetConnection().targetConnect(ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		// The cast is needed to reach the server's target handler, which writes words straight to
		// the simulated target.
		server = (MemoryServer) MemoryServerManager.getInstance().getMemoryServer(task);

		// line 0 (set 0, way 0): 0x80000000, valid and dirty; line 1 (set 0, way 1): 0x80000040, valid
		server.targetHdlr.writeWord((short) 0, 0x01000000, 4, 0x80000003L);
		server.targetHdlr.writeWord((short) 0, 0x01000004, 4, 0x80000041L);
		// memory and cache agree on line 0 and differ on line 1
		server.targetHdlr.writeWord((short) 0, 0x80000000L, 4, 0x11111111L);
		server.targetHdlr.writeWord((short) 0, 0x01001000, 4, 0x11111111L);
		server.targetHdlr.writeWord((short) 0, 0x80000040L, 4, 0x22222222L);
		server.targetHdlr.writeWord((short) 0, 0x01001040, 4, 0x33333333L);
		context = new CtrvDebugContext(server, null);
	}

	@After
	public void release() {
		context.dispose();
		MemoryServerManager.getInstance().releaseMemoryServer(server);
	}

	/**
	 * Only valid lines count. The method returns null when no valid line has the address, so a
	 * test using the result then fails with an exception instead of an assertion message.
	 */
	private CtrvCacheLineHdlr line(long adrs) {
		for (int i = 0; i < context.getCoreHdlr().getListOfCacheLineHdlrs().size(); i++) {
			CtrvCacheLineHdlr h = context.getCoreHdlr().getListOfCacheLineHdlrs().get(i);
			if (h.isValid() && h.getAdrs() == adrs) {
				return h;
			}
		}
		return null;
	}

	@Test
	public void readsTheCacheLinesFromTheTagRam() {
		// Two sets of two ways give 4 lines. The call also fills the handler list that line()
		// scans, so it must come before those lookups.
		assertEquals(4, context.getCoreHdlr().getCacheLines());
		CtrvCacheLineHdlr first = line(0x80000000L);
		CtrvCacheLineHdlr second = line(0x80000040L);
		assertTrue(first.isDirty());
		assertFalse(second.isDirty());
		assertEquals(0, second.getSetId());
		assertEquals(1, second.getWayNumber());
	}

	@Test
	public void findsTheLinesThatDifferFromMemory() throws Exception {
		CountDownLatch analysed = new CountDownLatch(1);
		context.getCoreHdlr().onMemoryAnalysisCompleteEvent
				.addListener((ICtrvMemoryAnalysisCompleteEventHandler) source -> analysed.countDown());
		// the flag tells whether answers were still outstanding on return; the analysis of the
		// valid lines completes either way, so the test waits for that
		context.getCoreHdlr().refreshCacheLineHdlrList(new boolean[1], true);
		assertTrue(analysed.await(10, TimeUnit.SECONDS));
		assertTrue(line(0x80000040L).isCacheDifferentThanMappedMemory());
		assertFalse(line(0x80000000L).isCacheDifferentThanMappedMemory());
	}

	@Test
	public void asksForARefreshWhenTheTargetHaltsElsewhere() throws Exception {
		CountDownLatch refresh = new CountDownLatch(1);
		context.onRefreshRequiredEvent.addListener((ICtrvRefreshRequiredEventHandler) source -> {
			// Only a refresh seen with the PC at 4 counts, so an event raised before the step
			// halts does not release the latch.
			if (context.getDspTaskItem().getPC() == 4) {
				refresh.countDown();
			}
		});
		// one step moves the simulated PC from 0 to 4 and halts there
		server.getDspTask().createDspUser().asmStepInto();
		assertTrue(refresh.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void goesToTheAddressTheTargetEvaluatesFromTheAddressBar() throws Exception {
		CtrvProperty_StartAdrs start = context.getProperties().getStartAdrsObj();
		CountDownLatch evaluated = new CountDownLatch(1);
		start.getOnPropertyChangedEvent().addListener((IPropertyChangedEventHandler) sender -> evaluated.countDown());
		// The text is evaluated on the target, and the property's change event fires once the
		// value is known: 0x80000040 + 4 = 0x80000044.
		start.setUserEnteredText("0x80000040 + 4");
		assertTrue(evaluated.await(10, TimeUnit.SECONDS));
		assertEquals(0x80000044L, start.getValue());
	}

	@Test
	public void savesTheDisplayedLinesAsXml() throws Exception {
		context.getCoreHdlr().getCacheLines();
		File file = tmp.newFile("cache.xml");
		new CtrvSaveToXmlFile().createXMLFile(context.getCoreHdlr().getListOfCacheLineHdlrs(), file.getPath());
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<CacheView>"));
		// Upper-casing lets the address match however the saved file cases its hex digits.
		assertTrue(xml, xml.toUpperCase().contains("80000040"));
	}

	@Test
	public void logsTheLinesThatChanged() throws Exception {
		context.getCoreHdlr().getCacheLines();
		// line 1 now holds 0x80000080 and is dirty
		server.targetHdlr.writeWord((short) 0, 0x01000004, 4, 0x80000083L);
		// Flushing the host caches makes the second read see the new tag word instead of a copy
		// kept from the first read.
		server.flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.REQUESTED_BY_MEMORY_SERVER_CLIENT);
		context.getCoreHdlr().getCacheLines();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The log manager's output is captured from standard output. The finally block restores
		// the stream even if logging throws, so later tests still print normally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new CtrvLogMgr(context.getCoreHdlr().getDspTaskItem())
					.logStringToOutputWindow(context.getCoreHdlr().getListOfCacheLineHdlrs(), "0", "0");
		} finally {
			System.setOut(stdout);
		}
		String log = out.toString("UTF-8");
		assertTrue(log, log.contains("Dirty* "));
		assertEquals(log, 2, log.split("\n").length);
	}
}
