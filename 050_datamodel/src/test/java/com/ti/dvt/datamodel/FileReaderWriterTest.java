/*
 * Reads a three-line CSV through the CSV reader into the CSV writer, then checks the written file:
 * header without type suffix, values in quotes.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.CSVFileWriter;
import com.ti.dvt.datamodel.core.DataModel;

/**
 * File readers and writers: a CSV file read by the CSV reader is written again by the CSV
 * writer, header included.
 */
public class FileReaderWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void csvReaderToCsvWriter() throws Exception {
		File in = tmp.newFile("in.csv");
		File out = new File(tmp.getRoot(), "out.csv");
		Files.write(in.toPath(), "Time:ulong,Name\n1,alpha\n2,beta\n".getBytes());

		DataModel dm = new DataModel();
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName(in.getPath());
		CSVFileWriter writer = new CSVFileWriter();
		writer.setName("writer");
		dm.addProcessor(writer);
		dm.connectOutput(reader.getOutput(0), writer.getInput(0));
		dm.configureProcessor(null);
		// The writer's output name is set only after configureProcessor, before the sources start.
		writer.setFileName(out.getPath());

		dm.startAllSources();
		// Polls up to 100 times at 50 ms until the file exists and holds the header plus both
		// records.
		for (int i = 0; i < 100 && (!out.isFile() || Files.readAllLines(out.toPath()).size() < 3); i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();
		dm.detachAll();

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(3, lines.size());
		// The ':ulong' tag of the input header is not written back; replaceAll drops one trailing
		// comma, so the check holds with or without one.
		assertEquals("Time,Name", lines.get(0).replaceAll(",$", ""));
		assertEquals("\"2\",\"beta\"", lines.get(2).replaceAll(",$", ""));
	}
}
