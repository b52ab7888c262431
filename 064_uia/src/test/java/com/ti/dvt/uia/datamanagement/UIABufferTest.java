/*
 * A FIFO buffer that is written, flushed and saved is reopened read-only from its metadata file
 * and must return every byte. Metadata that adds an object outside the saved form must load as
 * null without running its calls. A DeepFIFO must return cached bytes together with flushed ones,
 * and a flush into a missing folder must throw.
 */
package com.ti.dvt.uia.datamanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ti.dvt.uia.utils.MultipleBinaryDataFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A buffer's data saved to a folder loads back as a read-only buffer with the same bytes.
 */
public class UIABufferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedBufferLoadsBackWithTheSameBytes() throws Exception {
		UIABuffer fifo = UIABuffer.createFIFO("log0", tmp.newFolder("temp").getPath());
		// The pattern i * 7, cut to a byte, makes neighbouring bytes differ, so a shifted or
		// reordered read shows in the comparison; index 37 holds 259, stored as 3.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		fifo.getWritePort().write(data);
		fifo.getWritePort().flush();
		File saved = tmp.newFolder("saved");
		fifo.saveBufferTo(saved.getPath());
		fifo.close(true);

		// The metadata file is expected in the saved folder under the buffer's name with the .xml
		// suffix.
		UIABuffer loaded = UIABuffer.createReadOnlyBuffer("log0", new File(saved, "log0.xml").getPath());
		assertEquals(data.length, loaded.getAvailable());
		byte[] back = new byte[data.length];
		int n = 0;
		// A read may return fewer bytes than asked, so the loop advances n by each count until the
		// array is full.
		while (n < back.length)
			n += loaded.getReadPort().read(back, n, back.length - n);
		assertArrayEquals(data, back);
		loaded.close(false);
	}

	@Test
	public void metadataNamingAnotherClassMakesNoObject() throws Exception {
		// Only a path: if the decoder ran the createNewFile call, a file would appear here.
		File made = new File(tmp.getRoot(), "made");
		File meta = tmp.newFile("log3.xml");
		Files.write(meta.toPath(), ("<java class=\"java.beans.XMLDecoder\">"
				+ "<object class=\"" + MultipleBinaryDataFile.MetaDataFile.class.getName() + "\"/>"
				+ "<object class=\"java.io.File\"><string>" + made.getPath() + "</string>"
				+ "<void method=\"createNewFile\"/></object></java>").getBytes(StandardCharsets.UTF_8));
		// The MetaDataFile object and the java element's class are in the saved form, but the
		// java.io.File object and its createNewFile call are not. So isSavedForm rejects the file,
		// and loadFrom returns null before any XMLDecoder is built.
		assertNull(MultipleBinaryDataFile.loadFrom(meta.getPath()));
		assertFalse(made.exists());
	}

	@Test(timeout = 10000)
	public void readOfAllPendingBytesReturnsThemAll() throws Exception {
		DeepFIFO fifo = new DeepFIFO("log1", tmp.getRoot().getPath());
		fifo.init();
		// Ten bytes go out of the write cache and five stay in it, so the read of 15 must take
		// from both; the timeout catches a read that waits for more.
		fifo.write(new byte[10]);
		fifo.flushWriteCache();
		fifo.write(new byte[5]);
		assertEquals(15, fifo.read(new byte[15]));
		fifo.close(true);
	}

	@Test(expected = IOException.class)
	public void aFlushThatCannotReachTheDiskFails() throws Exception {
		// the buffer's temporary folder is gone, so the cached bytes cannot be written out
		DeepFIFO fifo = new DeepFIFO("log2", new File(tmp.getRoot(), "gone").getPath());
		fifo.init();
		fifo.write(new byte[5]);
		fifo.flushWriteCache();
	}
}
