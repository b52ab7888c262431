package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.FileBuffer;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ULong;

/**
 * State that copies and added inputs share with the original: a copied file buffer writing on
 * into the shared page.
 */
public class SharedStateTest {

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
		first.setBufferSize(2);
		first.Initialize();
		first.createRandomAccessFile();
		first.configure(runs);
		first.processInput(run(runs, 7), 0);
		FileBuffer copy = new FileBuffer(first);
		copy.processInput(run(runs, 9), 0);
		copy.processInput(run(runs, 11), 0);
		assertEquals("7", ((IDataField[]) copy.getReferenceToRecord(0, 0))[0].toString());
		assertEquals("9", ((IDataField[]) copy.getReferenceToRecord(1, 1))[0].toString());
		first.close();
	}
}
