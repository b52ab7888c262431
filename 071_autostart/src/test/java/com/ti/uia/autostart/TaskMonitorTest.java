/*
 * Configures a debug application from a one-core board file, connects its first task, and loads a
 * minimal ELF program that sits next to app.rta.xml and app.uia.xml. A task monitor created for
 * that task reads the transport section of the .uia.xml once the program is loaded. The test polls
 * the monitor's transportProperties for up to ten seconds. It then checks the FILE transport type,
 * the JTAGSTOPMODE upload mode and the emulator target type.
 */
package com.ti.uia.autostart;

import static org.junit.Assert.assertEquals;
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

import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.uia.autostart.enums.EnumNonJTAGTransportType;
import com.ti.uia.autostart.enums.EnumTargetType;
import com.ti.uia.autostart.enums.EnumUploadMode;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;

/**
 * When a program is loaded on a monitored core, its task monitor reads the transport and upload
 * mode from the UIA metadata that was built with the program.
 */
public class TaskMonitorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void programLoadGivesTheTransportOfItsMetadata() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><cpu id=\"C66xx_0\" isa=\"C66XX\"/></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		// The latch waits for two callbacks: the one passed to configure and the one passed to
		// targetConnect.
		CountDownLatch connected = new CountDownLatch(2);
		app.configure(ccxml.getPath(), e -> connected.countDown());
		// The loop polls until configuration is done, because the board list is read on the next
		// line.
		while (!app.isConfigured()) {
			Thread.sleep(10);
		}
		IDspTask task = app.getDspBoards().getItem(0).getDspTasks().getItem(0);
		task.getTargetConnection().targetConnect(ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));

		File out = elf(tmp.newFile("app.out"));
		Files.write(new File(tmp.getRoot(), "app.rta.xml").toPath(), "<RtaDecoderData/>".getBytes("UTF-8"));
		Files.write(new File(tmp.getRoot(), "app.uia.xml").toPath(), ("<uia>\n<transport>\n"
				+ "<transportType>FILE</transportType>\n<uploadMode>JTAGSTOPMODE</uploadMode>\n</transport>\n</uia>\n")
				.getBytes("UTF-8"));

		// The monitor is created before the load request, so the load happens while it exists.
		TaskMonitor monitor = new TaskMonitor(new JTDspTaskItem(task, "c66xx_0", null));
		CountDownLatch loaded = new CountDownLatch(1);
		task.getSymbolManager().requestProgramLoad(out.getPath(), error -> loaded.countDown());
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 10000;
		// transportProperties stays null until the monitor has read the metadata. After ten
		// seconds the loop gives up, and the assertions then hit the null.
		while (monitor.transportProperties == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(EnumNonJTAGTransportType.FILE, monitor.transportProperties.nonJTAGTransportType);
		assertEquals(EnumUploadMode.JTAGSTOPMODE, monitor.transportProperties.uploadMode);
		assertEquals(EnumTargetType.EMULATOR, monitor.transportProperties.targetType);
	}

	/** Writes a 32-bit little-endian ELF program file with an empty symbol table. */
	private static File elf(File file) throws Exception {
		byte[] shstr = "\0.symtab\0.strtab\0.shstrtab\0".getBytes("US-ASCII");
		// Layout of the file: the 52-byte header, a 16-byte symbol table holding only the null
		// symbol at 52, a one-byte string table at 68, and the section names at 69. The section
		// headers start at the next multiple of 4. With the 27-byte name table, (69 + 27 + 3) & ~3
		// = 96.
		int symOff = 52, strOff = symOff + 16, shstrOff = strOff + 1, shOff = (shstrOff + shstr.length + 3) & ~3;
		// Room is made for four 40-byte section headers: the null section, .symtab, .strtab and
		// .shstrtab.
		ByteBuffer b = ByteBuffer.allocate(shOff + 4 * 40).order(ByteOrder.LITTLE_ENDIAN);
		// Writes the ELF magic, the 32-bit class, the little-endian data encoding and version 1;
		// the rest of e_ident stays zero up to offset 16.
		b.put(new byte[] { 0x7F, 'E', 'L', 'F', 1, 1, 1 }).position(16);
		// Writes an executable type, machine field 40 and version 1, with no entry point and no
		// program headers. The section headers are at shOff; the header size is 52 and the program
		// header entry size 32 with a count of 0. There are four section headers of 40 bytes each,
		// and the section names live in section 3.
		b.putShort((short) 2).putShort((short) 40).putInt(1).putInt(0).putInt(0).putInt(shOff).putInt(0)
				.putShort((short) 52).putShort((short) 32).putShort((short) 0).putShort((short) 40)
				.putShort((short) 4).putShort((short) 3);
		b.position(shstrOff);
		b.put(shstr);
		// Header 0 stays all zero as the null section.
		b.position(shOff + 40);
		// .symtab has name offset 1, type 2, offset symOff and size 16. It links to section 2 for
		// its strings, has info 1, alignment 4 and entry size 16.
		b.putInt(1).putInt(2).putInt(0).putInt(0).putInt(symOff).putInt(16).putInt(2).putInt(1).putInt(4).putInt(16);
		// .strtab (name offset 9, type 3) holds just the one zero byte at strOff.
		b.putInt(9).putInt(3).putInt(0).putInt(0).putInt(strOff).putInt(1).putInt(0).putInt(0).putInt(1).putInt(0);
		// .shstrtab (name offset 17, type 3) holds the section names written at shstrOff.
		b.putInt(17).putInt(3).putInt(0).putInt(0).putInt(shstrOff).putInt(shstr.length).putInt(0).putInt(0)
				.putInt(1).putInt(0);
		Files.write(file.toPath(), b.array());
		return file;
	}
}
