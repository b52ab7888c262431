/*
 * Checks TableView.exportData on a live data model: a CSV reader fills an unlimited buffer with
 * two records from a temporary file, the buffer is exported with its columns in a new order, and a
 * buffer with no format returns a message instead of null.
 */
package com.ti.dvt.scripting.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * A script's export of a table view's buffer to CSV, and the message it gets for a view that is
 * not connected to a buffer.
 */
public class TableViewExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportsTheBufferOrSaysItIsNotConnected() throws Exception {
		Files.write(new File(tmp.getRoot(), "in.csv").toPath(), "Addr:ulong,Name\n255,a\n4096,b\n".getBytes());
		DataModel dm = new DataModel();
		dm.setFilePath(tmp.getRoot().getPath());
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName("in.csv");
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(reader.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);
		dm.startAllSources();
		// Waits at most 100 × 50 ms, about 5 s, for the reader to deliver both rows, and stops
		// early once they are in.
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		File out = new File(tmp.getRoot(), "export.csv");
		assertNull(TableView.exportData(out.getPath(), new String[] { "Name", "Addr" }, false, buffer, null));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(3, lines.size());
		// Quotes are stripped so the check holds whether or not fields are quoted; the requested
		// order Name, Addr gives "b,4096".
		assertEquals("b,4096", lines.get(2).replace("\"", ""));

		// A fresh buffer that was never connected has no format.
		assertEquals("Buffer format is null! View is not connected to a buffer.",
				TableView.exportData(out.getPath(), new String[] { "Name" }, false, new UnlimitedBuffer(), null));
	}
}
