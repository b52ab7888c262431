/*
 * Runs a CSV or text reader into a ScriptableDP whose script file lies in the model's file path,
 * with a buffer after it, and checks the records the script sends. One script defines configure
 * and processInput to build one record per input; the other defines processInputBlock to take the
 * input in blocks. Both tests follow the same order: add and connect the processors, give the
 * script its model and file, call configureProcessor, start, then poll up to about 5 s.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.ScriptableDP;
import com.ti.dvt.datamodel.core.TextFileReader;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * The scripted processor: a JavaScript file (run by Rhino) makes the output channel and fills
 * each output record from the input record.
 */
public class ScriptableDPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scriptDerivesOutputRecords() throws Exception {
		Files.write(new File(tmp.getRoot(), "in.csv").toPath(), "Time:ulong,Name\n3,a\n4,b\n".getBytes());
		// configure makes a two-field output channel; processInput puts Time in field 0 and twice
		// Time in field 1, then sends, so row 1 (Time 4) holds 8.
		Files.write(new File(tmp.getRoot(), "double.js").toPath(), ("function configure(fmt) {\n"
				+ "  ScriptableDP.createChannel(['Time', 'Twice'], ['LongInt', 'LongInt']);\n"
				+ "}\n"
				+ "function processInput(data) {\n"
				+ "  var t = data[0].longValue();\n"
				+ "  ScriptableDP.setOpChannelField(0, t);\n"
				+ "  ScriptableDP.setOpChannelField(1, t * 2);\n"
				+ "  ScriptableDP.sendOutput();\n"
				+ "}\n").getBytes());

		DataModel dm = new DataModel();
		// Relative names such as "in.csv" and "double.js" are resolved against this path.
		dm.setFilePath(tmp.getRoot().getPath());
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName("in.csv");
		ScriptableDP script = new ScriptableDP();
		script.setName("script");
		dm.addProcessor(script);
		dm.connectOutput(reader.getOutput(0), script.getInput(0));
		// The script processor gets its model before the script file is set.
		script.configure(dm);
		script.setJavaScript("double.js");
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(script.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		assertEquals(2, buffer.count());
		assertEquals("8", buffer.getField(1, 1).toString());
	}

	@Test(timeout = 60000)
	public void scriptTakesInputInBlocks() throws Exception {
		Files.write(new File(tmp.getRoot(), "in.txt").toPath(), "a\nb\nc\nd\n".getBytes());
		// Sends only the last record of each block: with block size 2, lines a,b and c,d give b
		// and d.
		Files.write(new File(tmp.getRoot(), "last.js").toPath(), ("function processInputBlock(block, n) {\n"
				+ "  if (n > 0) ScriptableDP.sendOutput(block[n - 1]);\n"
				+ "}\n").getBytes());

		DataModel dm = new DataModel();
		dm.setFilePath(tmp.getRoot().getPath());
		TextFileReader reader = new TextFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName("in.txt");
		ScriptableDP script = new ScriptableDP();
		script.setName("script");
		dm.addProcessor(script);
		dm.connectOutput(reader.getOutput(0), script.getInput(0));
		script.configure(dm);
		script.setJavaScript("last.js");
		script.setBlockSize(2);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(script.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		assertEquals(2, buffer.count());
		// Field 1 of row 1 holds the text of the second record sent, d.
		assertEquals("d", buffer.getField(1, 1).toString());
	}
}
