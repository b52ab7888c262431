/*
 * Checks that each file reader turns a file in its format into records in an in-memory buffer.
 * Every test writes its input into the temporary folder and builds a fresh model in the shared dm
 * field. It then hands the reader to run, which wires source, optional decoder and buffer, starts
 * the sources and polls the buffer; for value-change dumps the decoder sits behind a plain text
 * reader. Rows are compared as field strings joined by bars through row. twoEventsReader also
 * replaces dm, so it must be called before anything is added to the model.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.BinaryFileReader;
import com.ti.dvt.datamodel.core.BinaryFileWriter;
import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.RegExTextFileReader;
import com.ti.dvt.datamodel.core.TextFileReader;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.core.VCDDecoder;

/**
 * Each reader reads a file made in its format: value-change dump, text matched by the regular
 * expressions of a descriptor, and the binary snapshot of a buffer.
 */
public class FileFormatsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Model of the current test; decodeVcd, twoEventsReader and the tests assign it before calling
	 * run, which adds to it without creating it.
	 */
	private DataModel dm;

	/**
	 * Builds source, then decoder if given, then buffer in dm, and configures them. It then runs
	 * the sources until the buffer holds expected records or 100 polls of 50 ms (about 5 s) have
	 * passed. The count is not checked here, so a short read shows up only in the caller's
	 * assertions.
	 */
	private UnlimitedBuffer run(IDataProcessor source, IDataProcessor decoder, int expected) throws Exception {
		dm.addSource(source);
		// last tracks the tail of the chain, so the buffer is attached after the decoder when
		// there is one and after the source otherwise.
		IDataProcessor last = source;
		if (decoder != null) {
			dm.addProcessor(decoder);
			dm.connectOutput(source.getOutput(0), decoder.getInput(0));
			last = decoder;
		}
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(last.getOutput(0), buffer.getInput(0));
		// Configuration comes after every connection is made and before the sources start.
		dm.configureProcessor(null);
		dm.startAllSources();
		for (int i = 0; i < 100 && buffer.count() < expected; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();
		return buffer;
	}

	/**
	 * Joins the fields of record r with '|' in format order, using each field's string form;
	 * fields 2 and 200 give "2|200".
	 */
	private static String row(IBuffer b, int r) {
		StringBuilder sb = new StringBuilder();
		for (int f = 0; f < b.getFormat().fieldCount(); f++) {
			sb.append(f == 0 ? "" : "|").append(b.getField(r, f));
		}
		return sb.toString();
	}

	/**
	 * Writes the dump under name, reads it with a text reader and passes the lines to the VCD
	 * decoder.
	 */
	private UnlimitedBuffer decodeVcd(String name, String dump, int expected) throws Exception {
		File vcd = tmp.newFile(name);
		Files.write(vcd.toPath(), dump.getBytes());
		dm = new DataModel();
		TextFileReader text = new TextFileReader();
		text.setName("text");
		text.setFileName(vcd.getPath());
		VCDDecoder decoder = new VCDDecoder();
		decoder.setName("vcd");
		return run(text, decoder, expected);
	}

	@Test
	public void valueChangeDump() throws Exception {
		// The dump declares a 1-bit signal a (clk) and a 4-bit signal b (data) in scope top. Both
		// are dumped at #0 and change at #10, giving 4 changes. The last, b0101 at time 10, is 5
		// and reads "10|top.data|4|Value|5|5.0".
		UnlimitedBuffer changes = decodeVcd("wave.vcd", "$timescale 1ns $end\n$scope module top $end\n$var wire 1 a clk $end\n"
				+ "$var wire 4 b data $end\n$upscope $end\n$enddefinitions $end\n#0\n$dumpvars\n0a\nb0000 b\n$end\n"
				+ "#10\n1a\nb0101 b\n", 4);

		assertEquals(4, changes.count());
		assertEquals("10|top.data|4|Value|5|5.0", row(changes, 3));
	}

	@Test
	public void valueChangeDumpOfRealSignal() throws Exception {
		// A real variable carries its value after r; 2.5 at #0 is the only change, and the 64 in
		// the row is the width from its $var line.
		UnlimitedBuffer changes = decodeVcd("level.vcd", "$scope module top $end\n$var real 64 r level $end\n$upscope $end\n"
				+ "$enddefinitions $end\n#0\n$dumpvars\nr2.5 r\n$end\n", 1);

		assertEquals(1, changes.count());
		assertEquals("0|top.level|64|Value|2.5|2.5", row(changes, 0));
	}

	@Test
	public void regularExpressionText() throws Exception {
		File log = tmp.newFile("log.txt");
		Files.write(log.toPath(), "cpu=12\nmem=7\n".getBytes());
		File descriptor = tmp.newFile("log.xml");
		// Each text match of the channel pattern makes one record; group $1 fills Name and $2
		// Value, so "mem=7" gives row 1 "mem|7".
		Files.write(descriptor.toPath(), ("<channels>\n"
				+ " <channel name=\"values\" pattern=\"([a-z]+)=([0-9]+)\\n\">\n"
				+ "  <field name=\"Name\" type=\"com.ti.dvt.datamodel.core.Label\" translate=\"$1\"/>\n"
				+ "  <field name=\"Value\" type=\"com.ti.dvt.datamodel.core.Label\" translate=\"$2\"/>\n"
				+ " </channel>\n"
				+ "</channels>\n").getBytes());
		dm = new DataModel();
		RegExTextFileReader reader = new RegExTextFileReader();
		reader.setName("regex");
		reader.setChannelDescriptorFileName(descriptor.getPath());
		reader.setFileName(log.getPath());
		UnlimitedBuffer values = run(reader, null, 2);

		assertEquals(2, values.count());
		assertEquals("mem|7", row(values, 1));
	}

	@Test
	public void binaryRecordsDescribedInXml() throws Exception {
		com.ti.dvt.datamodel.core.BinFileReader reader = twoEventsReader("events");
		UnlimitedBuffer events = run(reader, null, 2);

		assertEquals(2, events.count());
		assertEquals("2|200", row(events, 1));
	}

	@Test
	public void binarySnapshot() throws Exception {
		File csv = tmp.newFile("in.csv");
		Files.write(csv.toPath(), "Time:ulong,Name\n5,a\n6,b\n".getBytes());
		dm = new DataModel();
		CSVFileReader reader = new CSVFileReader();
		reader.setName("csv");
		reader.setFileName(csv.getPath());
		UnlimitedBuffer original = run(reader, null, 2);
		// Not created up front, since snapshot writes the file itself.
		File bin = new File(tmp.getRoot(), "records.bin");
		// Writes the buffer's records to the binary file, which a second model reads back; row 1
		// of the copy must match the original field for field.
		BinaryFileWriter.snapshot(bin.getPath(), original);

		dm = new DataModel();
		BinaryFileReader binary = new BinaryFileReader();
		binary.setName("bin");
		binary.setFileName(bin.getPath());
		UnlimitedBuffer copy = run(binary, null, 2);

		assertEquals(2, copy.count());
		assertEquals(row(original, 1), row(copy, 1));
	}

	@Test
	public void binaryRecordsReadInSteps() throws Exception {
		com.ti.dvt.datamodel.core.BinFileReader reader = twoEventsReader("steps");
		// twoEventsReader has already put a new model in dm; the chain is wired by hand instead of
		// through run so the reader can be stepped.
		dm.addSource(reader);
		UnlimitedBuffer events = new UnlimitedBuffer();
		events.setName("buffer");
		dm.addProcessor(events);
		dm.connectOutput(reader.getOutput(0), events.getInput(0));
		dm.configureProcessor(null);

		// Each runAndStopAfter(1) is expected to deliver one record; the poll after each waits up
		// to about 5 s for the count to reach 1, then 2.
		reader.runAndStopAfter(1);
		for (int i = 0; i < 100 && events.count() < 1; i++) {
			Thread.sleep(50);
		}
		reader.runAndStopAfter(1);
		for (int i = 0; i < 100 && events.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		assertEquals(2, events.count());
		assertEquals("2|200", row(events, 1));
	}

	/**
	 * Writes a binary file of two events (Id 1, Value 100; Id 2, Value 200) and its XML
	 * description, both named after the given name, and sets up their reader in a new model.
	 */
	private com.ti.dvt.datamodel.core.BinFileReader twoEventsReader(String name) throws Exception {
		File data = tmp.newFile(name + ".bin");
		// Two records of a little-endian short and int, 6 bytes each and 12 in all: (1, 100) then
		// (2, 200).
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 1).putInt(100).putShort((short) 2).putInt(200);
		Files.write(data.toPath(), b.array());
		File description = tmp.newFile(name + ".xml");
		// The section repeats over the whole file: each pass reads Id as a short and Value as an
		// int into channel events, then sends that record.
		Files.write(description.toPath(), ("<reader>\n"
				+ " <section repeat=\"*\">\n"
				+ "  <read type=\"short\" fieldname=\"Id\" channelname=\"events\"/>\n"
				+ "  <read type=\"int\" fieldname=\"Value\" channelname=\"events\"/>\n"
				+ "  <send channelname=\"events\"/>\n"
				+ " </section>\n"
				+ "</reader>\n").getBytes());
		dm = new DataModel();
		com.ti.dvt.datamodel.core.BinFileReader reader = new com.ti.dvt.datamodel.core.BinFileReader();
		reader.setName("binfile");
		reader.setReaderConfigFileName(description.getPath());
		reader.setFileName(data.getPath());
		return reader;
	}
}
