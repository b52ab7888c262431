package com.ti.uia.transport.jtag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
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
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.endpoint.RuntimeEndpoint;
import com.ti.uia.host.transferagent.EventAgent;
import com.ti.uia.transport.jtag.enums.EnumQueueType;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.model.JTListOfQueues;
import com.ti.uia.transport.jtag.model.JTQueueDescriptor;

/**
 * The JTAG transport of an endpoint finds the log queues that the program on the simulated,
 * halted core lists in its data memory, and hands the events of its stop-mode and run-mode
 * queues and of the minimal logger to the endpoint's event agent.
 */
public class JTAGTransportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IDspTask task;
	private MemoryServer server;
	/**
	 * Each entry holds the logger ID of the output header and a copy of the record; the tests poll
	 * it, so they can wait for a transport thread.
	 */
	private final BlockingQueue<Object[]> records = new LinkedBlockingQueue<Object[]>();

	/** A packet header (logger 3, instance 7) and one 20-byte event of the logger. */
	private final ByteBuffer log = ByteBuffer.allocate(36).putInt(0xA0000024).putInt(0).putInt(0x00070003).putInt(1)
			.order(ByteOrder.LITTLE_ENDIAN).putInt(0x48140001).putInt(1).putInt(0x1234).putInt(0).putInt(0x00420005);

	@Test
	public void transportReadsAStopModeQueueAndDeliversItsEvents() throws Exception {
		// the write pointer stands after the event
		JTAGTransport transport = open(queue(EnumQueueType.EVENTPACKET_STOPMODE_TOHOST, 0x4000, 0x4000, 0x4024));
		// The list holds the one descriptor that queue() wrote at 0x3000.
		JTQueueDescriptor queue = (JTQueueDescriptor) transport.debugCtx.getListOfQueues().getList().get(0);
		assertEquals(EnumQueueType.EVENTPACKET_STOPMODE_TOHOST, queue.getQueueType());
		assertEquals(0x4000, queue.queueStartAdrs);
		// The length, instance and logger below are descriptor words 6, 7 and 8.
		assertEquals(256, queue.queueLengthInMAUs);
		assertEquals(7, queue.getInstanceId());
		assertEquals(3, queue.loggerModuleId);

		// the halted target's stop-mode buffer reaches the agent as one event record of the logger
		assertEventReceived(0x00070003);
		transport.dispose();
		// Disposing the transport drops its debug context.
		assertNull(transport.debugCtx);
	}

	@Test
	public void runModeQueueIsStreamedAndTheHostMovesItsReadPointer() throws Exception {
		// the packet lies between the read and the write pointer
		JTAGTransport transport = open(queue(EnumQueueType.EVENTPACKET_RUNMODE_TOHOST, 0x4000, 0x4024, 0x4024));
		assertEventReceived(0x00070003);
		// Descriptor word 3 (0x3000 + 4 * 3) is the read pointer; after the packet is streamed,
		// the host has set it to the write pointer 0x4024.
		assertEquals(0x4024, readWord(0x300C));
		transport.dispose();
	}

	@Test(timeout = 20000)
	public void runModeLoggerEvaluationReturnsOnceItsTaskIsGone() throws Exception {
		JTAGTransport transport = open(queue(EnumQueueType.EVENTPACKET_RUNMODE_TOHOST, 0x4000, 0x4024, 0x4024));
		JTQueueDescriptor queue = (JTQueueDescriptor) transport.debugCtx.getListOfQueues().getList().get(0);
		queue.getDspTaskItem().dispose();
		// nothing is asked of the target, so no answer is waited for
		queue.getLoggerRunModeHdlr().eval("*(0x300C)");
		transport.dispose();
	}

	@Test
	public void runModePartialPacketIsReadWhileTheTargetIsHalted() throws Exception {
		// nothing is committed to the queue; the packet being filled ends at the partial pointer
		JTAGTransport transport = open(queue(EnumQueueType.EVENTPACKET_RUNMODE_TOHOST, 0x4000, 0x4000, 0x4024));
		assertEventReceived(0x00070003);
		// Reading the partial packet leaves the read pointer where it was.
		assertEquals(0x4000, readWord(0x300C));
		transport.dispose();
	}

	@Test
	public void disposeEndsTheRealTimeListUpdateWithoutWaitingOutItsPause() throws Exception {
		JTAGTransport transport = open(queue(EnumQueueType.EVENTPACKET_STOPMODE_TOHOST, 0x4000, 0x4000, 0x4024));
		JTListOfQueues queues = (JTListOfQueues) transport.debugCtx.getListOfQueues();
		// Turning real-time mode on here, after open() turned it off, makes the update below start
		// its repeating thread.
		queues.setIsRealTimeModeSupported(true);
		queues.update(false);
		// This gives the thread time to reach its pause, so dispose has to cut a pause short.
		Thread.sleep(500); // the update thread pauses between its passes
		long start = System.currentTimeMillis();
		transport.dispose();
		// 5 s is the bound for dispose to end the update thread.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void minimalLoggerBufferIsReadWhenTheTargetHalts() throws Exception {
		// the logger's module state (a struct of the program) names its empty buffer at 0x6000
		String state = "ti_uia_loggers_LoggerMin_Module__state__V";
		// The struct fields lie 4 bytes apart: write 0x5000, start 0x5004, end 0x5008,
		// eventSequenceNum 0x500C, droppedEvents 0x5010.
		load(dwarf(state, "write", "start", "end", "eventSequenceNum", "droppedEvents"), state, 0x5000);
		// write equal to start means the buffer is empty; end 0x6040 gives it 64 bytes.
		long[] fields = { 0x6000, 0x6000, 0x6040, 0, 0 };
		for (int i = 0; i < fields.length; i++) {
			server.targetHdlr.writeWord((short) 1, 0x5000 + 4 * i, 4, fields[i]);
		}
		JTAGTransport transport = open(task);

		// the program logs one event behind the 4-byte buffer header, and the target halts
		byte[] event = Arrays.copyOfRange(log.array(), 12, 36);
		// The first word of the copy is replaced by the buffer header; the log itself is left
		// unchanged for assertEventReceived.
		ByteBuffer.wrap(event).putInt(0xA0000018);
		for (int i = 0; i < event.length; i++) {
			server.targetHdlr.writeWord((short) 1, 0x6000 + i, 1, event[i] & 0xFF);
		}
		// The write pointer moves to 0x6000 + 24 = 0x6018, right after the event.
		server.targetHdlr.writeWord((short) 1, 0x5000, 4, 0x6018);
		// eventSequenceNum goes to 1.
		server.targetHdlr.writeWord((short) 1, 0x500C, 4, 1);
		// The transport reads this logger when the target halts, so it is run and then halted.
		server.targetHdlr.getDspUser().run();
		server.targetHdlr.getDspUser().halt();
		assertEventReceived(0x00010000);
		transport.dispose();
	}

	/**
	 * Loads a program whose data memory lists one queue of the type at 0x3000; its buffer at
	 * 0x4000 holds the log.
	 */
	private IDspTask queue(EnumQueueType type, long readPtr, long writePtr, long partialWritePtr) throws Exception {
		// No DWARF sections; only the queue list symbol at 0x2000 and the update count symbol at
		// 0x2004.
		load(null, JTListOfQueues.LEGACY_NAME_OF_QUEUE_LIST_SYMBOL, 0x2000,
				JTListOfQueues.LEGACY_NAME_OF_UPDATE_COUNT_SYMBOL, 0x2004);
		// The list symbol points at the descriptor at 0x3000.
		server.targetHdlr.writeWord((short) 1, 0x2000, 4, 0x3000);
		server.targetHdlr.writeWord((short) 1, 0x2004, 4, 1);
		// Twelve 4-byte words, hence the size 48; read pointer at 0x300C, write pointer at 0x3010,
		// buffer start 0x4000 and length 256, instance 7, logger 3, partial write pointer at
		// 0x302C.
		long[] descriptor = { 48, 0, type.getInt(), readPtr, writePtr, 0x4000, 256, 7, 3, 0, 0, partialWritePtr };
		for (int i = 0; i < descriptor.length; i++) {
			server.targetHdlr.writeWord((short) 1, 0x3000 + 4 * i, 4, descriptor[i]);
		}
		// All 36 log bytes are written one byte at a time into the buffer at 0x4000.
		for (int i = 0; i < 36; i++) {
			server.targetHdlr.writeWord((short) 1, 0x4000 + i, 1, log.get(i) & 0xFF);
		}
		return task;
	}

	/** Connects the simulated core and loads a program with the symbols and DWARF information. */
	private void load(byte[][] dwarf, Object... symbols) throws Exception {
		// TemporaryFolder.newFile fails on an existing name, so load can run only once per test.
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"C66xx_0\" isa=\"C66XX\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		// One count each for configuration, connection and program load; each callback counts down
		// whatever it is given.
		CountDownLatch done = new CountDownLatch(3);
		app.configure(ccxml.getPath(), e -> done.countDown());
		// The boards can be asked for only after configuration is done.
		while (!app.isConfigured()) {
			Thread.sleep(10);
		}
		task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		task.getTargetConnection().targetConnect(ok -> done.countDown());
		File out = elf(tmp.newFile("app.out"), dwarf, symbols);
		task.getSymbolManager().requestProgramLoad(out.getPath(), error -> done.countDown());
		// All three steps must finish within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		server = (MemoryServer) MemoryServerManager.getInstance().getMemoryServer(task);
	}

	/**
	 * Opens the JTAG transport of the task's endpoint (logger 7 on it) with an event agent that
	 * collects the records, and waits for the transport to find the logs.
	 */
	private JTAGTransport open(IDspTask task) throws Exception {
		// the program's debug session (the DSF thread context) holds the task and its memory server
		JTManager.getInstance();
		// Discovery runs in its own threads; the lookup entry put below must come after they
		// finish.
		while (discoveryRuns()) {
			Thread.sleep(10);
		}
		final MemoryServer memoryServer = server;
		// The item answers with the memory server of the program just loaded.
		JTDspTaskItem item = new JTDspTaskItem(task, "c66xx_0", null) {
			@Override
			public MemoryServer getMemoryServer() {
				return memoryServer;
			}
		};
		item.isDisconnected(); // looks the server up, as the first query in the program does
		// The item is registered under the same name it was built with.
		JTDspTaskLookup.dspTasksByName.put("c66xx_0", item);
		// This is a static, so it holds for every transport made afterwards as well.
		JTAGTransport.isRealTimeModeSupportedByDefault = false;
		RuntimeEndpoint endpoint = new RuntimeEndpoint() {
			{
				name = "C66xx_0";
				destID = 1;
				metaModel = new EndpointMetaModel();
				EndpointMetaModel.Logger logger = metaModel.new Logger();
				// Logger 7 matches the instance id of the queue descriptor.
				logger.id = 7;
				metaModel.getLoggers().add(logger);
			}
		};
		JTAGTransport transport = (JTAGTransport) SessionManager.getDefault()
				.getTransportAdaptorFactory(Session.TRANSPORT_JTAG)
				.createInstance(null, endpoint, ITransportAdaptor.PortType.Default);
		EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(null, endpoint);
		agent.registerReceiver(-1, new IEventAgent.EventOutputStream() {
			@Override
			public void write(IEventAgent.OutputHeader header, byte[] record, int offset, int size) {
				// The copy keeps the bytes as they were when write was called.
				records.add(new Object[] { header.loggerID, Arrays.copyOfRange(record, offset, offset + size) });
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		agent.setTransport(transport);
		transport.connect();

		JTListOfQueues queues = (JTListOfQueues) transport.debugCtx.getListOfQueues();
		long end = System.currentTimeMillis() + 10000;
		// This waits up to 10 s for the list to fill and settle; on timeout it returns without
		// failing, and the assertions that follow report the problem.
		while ((queues.size() == 0 || queues.isUpdateInProgress()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return transport;
	}

	/** The agent has received the event of the log as a record of the logger. */
	private void assertEventReceived(int loggerId) throws InterruptedException {
		// poll gives null after 10 s with no record.
		Object[] record = records.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event record arrived", record);
		assertEquals(loggerId, record[0]);
		// The record is the 20-byte event alone, bytes 16 to 36 of the log, without the 16-byte
		// packet header.
		assertArrayEquals(Arrays.copyOfRange(log.array(), 16, 36), (byte[]) record[1]);
	}

	private long readWord(long address) {
		// The mask makes the word unsigned: 0xFFFFFFFF gives 4294967295, not -1.
		return ByteBuffer.wrap(server.targetHdlr.readMemory((short) 1, address, 4)).order(ByteOrder.LITTLE_ENDIAN)
				.getInt() & 0xFFFFFFFFL;
	}

	private static boolean discoveryRuns() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The threads are matched by the end of their class name.
			if (t.getClass().getName().endsWith("DspTaskObjectDiscoveryThread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * DWARF 4 (.debug_abbrev, .debug_info) describing one global variable whose type is a struct of
	 * the given 4-byte members.
	 */
	static byte[][] dwarf(String variable, String... members) throws Exception {
		byte[] abbrev = { 1, 0x11, 1, 0, 0, 2, 0x13, 1, 0, 0, 3, 0x0d, 0, 3, 8, 0x38, 0x0b, 0, 0, 4, 0x34, 0, 3, 8,
				0x49, 0x13, 0, 0, 0 };
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(new byte[] { 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 4, 1, 2 }); // unit header, unit, struct (at 12)
		for (int i = 0; i < members.length; i++) {
			info.write(3);
			info.write((members[i] + "\0").getBytes("US-ASCII"));
			// write(int) keeps only the low 8 bits, so offsets stay right only for up to 64
			// members (4 * 63 = 252).
			info.write(4 * i);
		}
		info.write(0);
		info.write(4);
		info.write((variable + "\0").getBytes("US-ASCII"));
		// 12 is the offset of the struct entry, which becomes the type of the variable.
		info.write(new byte[] { 12, 0, 0, 0, 0 });
		byte[] b = info.toByteArray();
		// The unit length does not count its own 4 bytes.
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length - 4);
		return new byte[][] { abbrev, b };
	}

	/**
	 * Writes a 32-bit little-endian ELF file whose symbol table holds the given data objects
	 * (name, address pairs), with the DWARF sections when there are any.
	 */
	static File elf(File file, byte[][] dwarf, Object... symbols) throws Exception {
		StringBuilder names = new StringBuilder("\0");
		// 16 bytes per ELF32 symbol, plus the null symbol at index 0 that the position skips.
		ByteBuffer symtab = ByteBuffer.allocate(16 * (symbols.length / 2 + 1)).order(ByteOrder.LITTLE_ENDIAN);
		symtab.position(16);
		for (int i = 0; i < symbols.length; i += 2) {
			// Addresses must be given as Integer. 0x11 marks a global data object and section
			// index 0xFFF1 an absolute value (SHN_ABS), so no data section is needed.
			symtab.putInt(names.length()).putInt((Integer) symbols[i + 1]).putInt(4).put((byte) 0x11).put((byte) 0)
					.putShort((short) 0xFFF1);
			// The name offset is the table length before the append; the first name is at 1, after
			// the leading NUL.
			names.append(symbols[i]).append('\0');
		}
		byte[][] data = { symtab.array(), names.toString().getBytes("US-ASCII"),
				"\0.symtab\0.strtab\0.shstrtab\0.debug_abbrev\0.debug_info\0".getBytes("US-ASCII"),
				dwarf == null ? new byte[0] : dwarf[0], dwarf == null ? new byte[0] : dwarf[1] };
		// Offsets into the section-name string above: .symtab 1, .strtab 9, .shstrtab 17,
		// .debug_abbrev 27, .debug_info 41.
		int[] name = { 1, 9, 17, 27, 41 };
		int size = 52;
		for (byte[] d : data) {
			size += d.length;
		}
		// The section headers start on a 4-byte boundary, for example size 53 gives offset 56.
		int shOff = (size + 3) & ~3;
		// Six 40-byte section headers: the null one plus one per entry of data.
		ByteBuffer b = ByteBuffer.allocate(shOff + 6 * 40).order(ByteOrder.LITTLE_ENDIAN);
		// ELF class 32-bit, little-endian, version 1; e_ident is padded to 16 bytes.
		b.put(new byte[] { 0x7F, 'E', 'L', 'F', 1, 1, 1 }).position(16);
		// The 52-byte header has no program headers, and six sections with .shstrtab at index 3.
		b.putShort((short) 2).putShort((short) 40).putInt(1).putInt(0).putInt(0).putInt(shOff).putInt(0)
				.putShort((short) 52).putShort((short) 32).putShort((short) 0).putShort((short) 40)
				.putShort((short) 6).putShort((short) 3);
		int offset = 52;
		for (int i = 0; i < data.length; i++) {
			b.position(offset).put(data[i]);
			b.position(shOff + 40 * (i + 1));
			// Entry i is section i + 1. The symbol table (type 2) links to .strtab (section 2),
			// gives 1 as its first non-local symbol and uses 16-byte entries; types 3 and 1 are
			// string tables and DWARF data. Without DWARF those sections are empty.
			b.putInt(name[i]).putInt(i == 0 ? 2 : i < 3 ? 3 : 1).putInt(0).putInt(0).putInt(offset)
					.putInt(data[i].length).putInt(i == 0 ? 2 : 0).putInt(i == 0 ? 1 : 0).putInt(i == 0 ? 4 : 1)
					.putInt(i == 0 ? 16 : 0);
			offset += data[i].length;
		}
		Files.write(file.toPath(), b.array());
		return file;
	}
}
