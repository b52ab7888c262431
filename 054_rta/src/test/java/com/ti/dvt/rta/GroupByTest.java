/*
 * Builds a data model in which a CSV reader feeds GroupBy and GroupBy feeds an unlimited buffer.
 * The test runs the sources until two records arrive, then checks the label that GroupBy adds from
 * the Task and Cpu fields. The connections and configureProcessor come before startAllSources, so
 * records flow through a chain that is already configured.
 */
package com.ti.dvt.rta;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * GroupBy in a data model: each record gets the label built from its order-by fields.
 */
public class GroupByTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendsOrderByLabel() throws Exception {
		File csv = tmp.newFile("log.csv");
		Files.write(csv.toPath(), "Task,Event,Cpu\nidle,run,0\nrx,wait,1\n".getBytes());

		DataModel dm = new DataModel();
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName(csv.getPath());
		GroupBy groupBy = new GroupBy();
		groupBy.setName("groupBy");
		groupBy.setOrderBy("Task,Cpu");
		dm.addProcessor(groupBy);
		dm.connectOutput(reader.getOutput(0), groupBy.getInput(0));
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("buffer");
		dm.addProcessor(buffer);
		dm.connectOutput(groupBy.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		// The test polls for about 5 seconds, 100 times at 50 ms, and stops early once both rows
		// are buffered.
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		assertEquals(2, buffer.count());
		int orderBy = buffer.getFormat().findField(GroupBy.DEFAULT_GROUPBYFIELDNAME);
		// For the second row, rx,wait,1, the expected label is "rx Cpu:1 "; Event is missing
		// because it is not in the order-by list.
		assertEquals("rx Cpu:1 ", buffer.getField(1, orderBy).toString());
	}
}
