/*
 * Checks state that two objects hold in common. In the first test a FileBuffer copy keeps writing
 * where the original left off, so records from both share pages. In the second test a
 * TimeSensitiveDiff given three inputs pairs records only between its first two inputs. The run
 * helper builds one-field Duration records, and the diff test feeds inputs by hand through a model
 * whose output collects into an UnlimitedBuffer.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.dvt.datamodel.analysis.TimeSensitiveDiff;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FileBuffer;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * State that copies and added inputs share with the original: a copied file buffer writing on
 * into the shared page, and a third input of a two-channel diff.
 */
public class SharedStateTest {

	/**
	 * The record follows the format of runs, and its first field is expected to be the ULong
	 * Duration.
	 */
	private static IDataField[] run(ChannelDescriptor runs, long duration) throws Exception {
		IDataField[] record = runs.createRecord();
		((ULong) record[0]).setLong(duration);
		return record;
	}

	@Test
	public void copiedFileBufferWritesOnIntoSharedPage() throws Exception {
		ChannelDescriptor runs = new ChannelDescriptor("runs");
		runs.addField("Duration", ULong.class);
		FileBuffer first = new FileBuffer();
		// The steps run in order: buffer size, Initialize, random access file, then configure, all
		// before any input. Here first holds 7 before the copy exists.
		first.setBufferSize(2);
		first.Initialize();
		first.createRandomAccessFile();
		first.configure(runs);
		first.processInput(run(runs, 7), 0);
		// The copy is made from first after one record, and the next two records are written
		// through the copy only.
		FileBuffer copy = new FileBuffer(first);
		copy.processInput(run(runs, 9), 0);
		copy.processInput(run(runs, 11), 0);
		// The copy must read back first's 7 and its own 9.
		assertEquals("7", ((IDataField[]) copy.getReferenceToRecord(0, 0))[0].toString());
		assertEquals("9", ((IDataField[]) copy.getReferenceToRecord(1, 1))[0].toString());
		// Only first is closed; the copy is expected to use the same file.
		first.close();
	}

	@Test
	public void thirdDiffInputLeavesFirstChannelAlone() throws Exception {
		DataModel dm = new DataModel();
		TimeSensitiveDiff diff = new TimeSensitiveDiff();
		diff.setName("diff");
		// The input count is set before the diff joins the model, and all three inputs get the
		// same format.
		diff.setNumInputs(3);
		dm.addProcessor(diff);
		UnlimitedBuffer rows = new UnlimitedBuffer();
		rows.setName("rows");
		dm.addProcessor(rows);
		dm.connectOutput(diff.getOutput(0), rows.getInput(0));
		ChannelDescriptor sizes = new ChannelDescriptor("sizes");
		sizes.addField("Event", Label.class);
		sizes.addField("Time", ULong.class);
		sizes.addField("Size", ULong.class);
		for (int side = 0; side < 3; side++) {
			diff.getInput(side).configure(sizes);
		}
		dm.configureProcessor(null);
		// Every record has Event "A" and Size 9. They arrive on input 2 at time 20, input 1 at 30,
		// and input 0 at 40.
		int[][] sent = { { 2, 20 }, { 1, 30 }, { 0, 40 } }; // input, time
		for (int[] one : sent) {
			IDataField[] record = sizes.createRecord();
			((Label) record[0]).setText("A");
			((ULong) record[1]).setLong(one[1]);
			((ULong) record[2]).setLong(9);
			diff.getInput(one[0]).processInput(record);
		}
		// only input 0's record meets the one queued on input 1: a diff row and its source row
		assertEquals(2, rows.count());
	}
}
