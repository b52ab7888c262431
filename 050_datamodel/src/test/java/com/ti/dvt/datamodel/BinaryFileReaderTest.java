/*
 * Writes a small one-column binary file with BinaryFileWriter.snapshot, reads it back through a
 * BinaryFileReader wired into a DataModel, and collects what arrives in an UnlimitedBuffer that
 * each test inspects. The read helper does all the setup. Plain strings become records, and any
 * other object goes into the file unchanged, so a test can place a non-record object ahead of a
 * valid record. Each test runs the model once and then stops it before checking the buffer.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.BinaryFileReader;
import com.ti.dvt.datamodel.core.BinaryFileWriter;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * The binary file reader reads back the records that the binary file writer saved, and reads no
 * object of a class that the writer does not write.
 */
public class BinaryFileReaderTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so the fixed name
	 * notes.bin never carries over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UnlimitedBuffer read(Object... objects) throws Exception {
		ChannelDescriptor fmt = new ChannelDescriptor("notes");
		fmt.addField("Text", Label.class);
		ArrayList<Object> records = new ArrayList<Object>();
		for (Object o : objects) {
			// A String is wrapped as a one-field record holding a Label. Anything else is passed
			// to the writer as it is.
			records.add(o instanceof String ? new IDataField[] { new Label((String) o) } : o);
		}
		File bin = new File(tmp.getRoot(), "notes.bin");
		BinaryFileWriter.snapshot(bin.getPath(), fmt, records);

		DataModel dm = new DataModel();
		BinaryFileReader reader = new BinaryFileReader();
		reader.setName("bin");
		reader.setFileName(bin.getPath());
		dm.addSource(reader);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(reader.getOutput(0), buffer.getInput(0));
		// Configuration runs only after every source, processor and connection has been added, and
		// before any source starts.
		dm.configureProcessor(null);
		dm.startAllSources();
		// Polls at most 100 times at 50 ms, about five seconds. When the wait runs out nothing is
		// reported, so a reader that never stops shows up as a wrong count, not as a hang.
		for (int i = 0; i < 100 && !reader.isStoppedOrHalted(); i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();
		return buffer;
	}

	@Test
	public void savedRecordsLoad() throws Exception {
		UnlimitedBuffer buffer = read("first", "second");

		assertEquals(2, buffer.count());
		assertEquals("second", buffer.getField(1, 0).toString());
	}

	@Test
	public void anObjectOfAnotherClassIsNotRead() throws Exception {
		UnlimitedBuffer buffer = read(new StringBuilder("not a record"), "after");

		// The record after the StringBuilder is valid, yet the buffer must stay empty. Reading
		// stops at the foreign object instead of skipping past it.
		assertEquals(0, buffer.count());
	}
}
