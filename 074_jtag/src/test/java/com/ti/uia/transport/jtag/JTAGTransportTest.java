package com.ti.uia.transport.jtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.MemoryServerManager;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.endpoint.RuntimeEndpoint;
import com.ti.uia.transport.jtag.enums.EnumQueueType;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.model.JTListOfQueues;
import com.ti.uia.transport.jtag.model.JTQueueDescriptor;

/**
 * The JTAG transport of an endpoint finds the log queues that the program on the simulated,
 * halted core lists in its data memory.
 */
public class JTAGTransportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void transportReadsTheQueueDescriptorsFromTargetMemory() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"C66xx_0\" isa=\"C66XX\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		CountDownLatch done = new CountDownLatch(3);
		app.configure(ccxml.getPath(), e -> done.countDown());
		while (!app.isConfigured()) {
			Thread.sleep(10);
		}
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		task.getTargetConnection().targetConnect(ok -> done.countDown());
		File out = elf(tmp.newFile("app.out"), JTListOfQueues.LEGACY_NAME_OF_QUEUE_LIST_SYMBOL, 0x2000,
				JTListOfQueues.LEGACY_NAME_OF_UPDATE_COUNT_SYMBOL, 0x2004);
		task.getSymbolManager().requestProgramLoad(out.getPath(), error -> done.countDown());
		assertTrue(done.await(10, TimeUnit.SECONDS));

		// data memory: the list pointer names one descriptor of a stop-mode event queue
		final MemoryServer server = (MemoryServer) MemoryServerManager.getInstance().getMemoryServer(task);
		server.targetHdlr.writeWord((short) 1, 0x2000, 4, 0x3000);
		server.targetHdlr.writeWord((short) 1, 0x2004, 4, 1);
		long[] descriptor = { 48, 0, EnumQueueType.EVENTPACKET_STOPMODE_TOHOST.getInt(), 0x4000, 0x4000, 0x4000, 256,
				7, 3, 0, 0, 0x3100 };
		for (int i = 0; i < descriptor.length; i++) {
			server.targetHdlr.writeWord((short) 1, 0x3000 + 4 * i, 4, descriptor[i]);
		}

		// the program's debug session (the DSF thread context) holds the task and its memory server
		JTManager.getInstance();
		while (discoveryRuns()) {
			Thread.sleep(10);
		}
		JTDspTaskItem item = new JTDspTaskItem(task, "c66xx_0", null) {
			@Override
			public MemoryServer getMemoryServer() {
				return server;
			}
		};
		item.isDisconnected(); // looks the server up, as the first query in the program does
		JTDspTaskLookup.dspTasksByName.put("c66xx_0", item);
		JTAGTransport.isRealTimeModeSupportedByDefault = false;
		RuntimeEndpoint endpoint = new RuntimeEndpoint() {
			{
				name = "C66xx_0";
				destID = 1;
			}
		};
		JTAGTransport transport = (JTAGTransport) SessionManager.getDefault()
				.getTransportAdaptorFactory(Session.TRANSPORT_JTAG)
				.createInstance(null, endpoint, ITransportAdaptor.PortType.Default);

		JTListOfQueues queues = (JTListOfQueues) transport.debugCtx.getListOfQueues();
		long end = System.currentTimeMillis() + 10000;
		while ((queues.size() == 0 || queues.isUpdateInProgress()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		JTQueueDescriptor queue = (JTQueueDescriptor) queues.getList().get(0);
		assertEquals(EnumQueueType.EVENTPACKET_STOPMODE_TOHOST, queue.getQueueType());
		assertEquals(0x4000, queue.queueStartAdrs);
		assertEquals(256, queue.queueLengthInMAUs);
		assertEquals(7, queue.getInstanceId());
		assertEquals(3, queue.loggerModuleId);
		transport.dispose();
		assertNull(transport.debugCtx);
	}

	private static boolean discoveryRuns() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("DspTaskObjectDiscoveryThread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a 32-bit little-endian ELF file whose symbol table holds the given data objects
	 * (name, address pairs).
	 */
	static File elf(File file, Object... symbols) throws Exception {
		StringBuilder names = new StringBuilder("\0");
		ByteBuffer symtab = ByteBuffer.allocate(16 * (symbols.length / 2 + 1)).order(ByteOrder.LITTLE_ENDIAN);
		symtab.position(16);
		for (int i = 0; i < symbols.length; i += 2) {
			symtab.putInt(names.length()).putInt((Integer) symbols[i + 1]).putInt(4).put((byte) 0x11).put((byte) 0)
					.putShort((short) 0xFFF1);
			names.append(symbols[i]).append('\0');
		}
		byte[] shstr = "\0.symtab\0.strtab\0.shstrtab\0".getBytes("US-ASCII");
		byte[] str = names.toString().getBytes("US-ASCII");
		int symOff = 52, strOff = symOff + symtab.capacity(), shstrOff = strOff + str.length;
		int shOff = (shstrOff + shstr.length + 3) & ~3;
		ByteBuffer b = ByteBuffer.allocate(shOff + 4 * 40).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 0x7F, 'E', 'L', 'F', 1, 1, 1 }).position(16);
		b.putShort((short) 2).putShort((short) 40).putInt(1).putInt(0).putInt(0).putInt(shOff).putInt(0)
				.putShort((short) 52).putShort((short) 32).putShort((short) 0).putShort((short) 40)
				.putShort((short) 4).putShort((short) 3);
		b.position(symOff);
		b.put(symtab.array()).put(str).put(shstr);
		b.position(shOff + 40);
		b.putInt(1).putInt(2).putInt(0).putInt(0).putInt(symOff).putInt(symtab.capacity()).putInt(2).putInt(1)
				.putInt(4).putInt(16);
		b.putInt(9).putInt(3).putInt(0).putInt(0).putInt(strOff).putInt(str.length).putInt(0).putInt(0).putInt(1)
				.putInt(0);
		b.putInt(17).putInt(3).putInt(0).putInt(0).putInt(shstrOff).putInt(shstr.length).putInt(0).putInt(0)
				.putInt(1).putInt(0);
		Files.write(file.toPath(), b.array());
		return file;
	}
}
