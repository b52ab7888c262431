/*
 * Checks how a buffer's records reach the views. A CSV reader feeds an unlimited buffer, and the
 * test then checks the data provider's item count and hex formatting, a CSV export with reordered
 * columns and per-column formats, and a backward search with no match limit.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.ui.views.DataProvider;
import com.ti.dvt.datamodel.ui.views.FindService;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ui.internal.FmtUtil;

/**
 * The view glue: a buffer's records as the views get them through the data provider, and the
 * CSV export of chosen columns in chosen display formats.
 */
public class CsvExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportsColumnsInDisplayFormats() throws Exception {
		// Addr is declared as ulong, so 255 and 4096 become numeric fields that can be shown in
		// hex.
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
		// The buffer fills after startAllSources returns, so the test polls up to 100 times at 50
		// ms, about 5 seconds in all, until both records are in.
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		DataProvider provider = new DataProvider();
		assertEquals(2, provider.getItemCount(buffer));
		// Row 0, column 0 is Addr 255, which the HEX format renders as 0xFF.
		assertEquals("0xFF", provider.format(provider.getDataField(buffer, 0, 0), FmtUtil.HEX));

		File out = new File(tmp.getRoot(), "export.csv");
		// Name is exported first and Addr second, with no format for Name and HEX for Addr.
		CSVUtil.writeCsv(new NullProgressMonitor(), out.getPath(), new String[] { "Name", "Addr" },
				new String[] { null, FmtUtil.HEX }, false, null, 0, -1, buffer);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(3, lines.size());
		assertEquals("b,0x1000", lines.get(2).replace("\"", ""));
	}

	@Test(timeout = 20000)
	public void findBackwardWithoutLimitCollectsEachMatchOnce() throws Exception {
		ChannelDescriptor fmt = new ChannelDescriptor("log");
		fmt.addField("Value", ULong.class);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.configure(fmt);
		for (long v : new long[] { 7, 1, 7, 1 }) {
			IDataField[] record = fmt.createRecord();
			((ULong) record[0]).setLong(v);
			buffer.processInput(record);
		}
		FindService find = new FindService();
		find.setInput(buffer);
		find.setForward(false);
		// A limit of 0 is what the test name calls no limit.
		find.setMatchedItemsLimit(0);
		find.setStartAt(3);
		assertEquals(2, find.findByField(0, "7", false, true));
		// Searching backward from row 3 over values 7, 1, 7, 1 finds 7 at rows 2 and then 0, with
		// each row reported once.
		assertArrayEquals(new int[] { 2, 0 }, find.getFoundItems());
	}
}
