/*
 * Expands each incoming trace record with eight extra fields: four 0/1 Memory Event flags taken
 * from the bits of "Memory Event binary", and four Stall Cycle Data values, of which the one
 * picked by "Stall Cycle Data binary" carries the record's Delta Cycles. configure builds the
 * extended format and one reusable output record, and processInput fills and forwards it.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;

public class TraceEventDecoder extends Translator {
	private boolean   decodeAETEvents;
	private IDataField[] outDataField; 

	private int memoryEventFieldIndex, stallCycleFieldIndex, deltaCyclesFieldIndex;

	public void configure(IChannelDescriptor niDescriptor) throws DataModel.ConfigurationException {
		ChannelDescriptor eventDescriptor = new ChannelDescriptor("", niDescriptor); 

		// If any of the three source fields is missing, processInput drops every record.
		decodeAETEvents = true;
		try {
			memoryEventFieldIndex = eventDescriptor.findField("Memory Event binary");
			stallCycleFieldIndex  = eventDescriptor.findField("Stall Cycle Data binary");
			deltaCyclesFieldIndex = eventDescriptor.findField("Delta Cycles");
		} catch(NoSuchFieldException e) { 
			decodeAETEvents = false;
		}

		// Appended after the input fields, so processInput finds them starting at the input
		// record's length.
		for (int i = 0; i < 4; i++) {
			eventDescriptor.addField("Memory Event " + (i + 1), UByte.class);
		}

		for (int i = 0; i < 4; i++) {
			eventDescriptor.addField("Stall Cycle Data " + (i + 1), ULong.class);
		}

		output.setFormat(eventDescriptor);
		try {
			outDataField = eventDescriptor.createRecord();
		} catch (IllegalAccessException e) {
			Logger.error("IllegalAccessException", e);
		} catch (InstantiationException e) {
			Logger.error("InstantiationException", e);
		}
	}

	public void processDiscontinuity(String message) {
		output.sendDiscontinuity(message);
	}

	public void processInput(IDataField[] niDataField) {
		if (!decodeAETEvents) {
			return;
		}
		int i;
		for (i = 0; i < niDataField.length; i++) {
			outDataField[i] = niDataField[i];
		}
		if (((Numeric)niDataField[memoryEventFieldIndex]).isValidNumber()) {
			// Bit p goes to flag p+1; e.g. code 5 (binary 0101) gives flags 1, 0, 1, 0.
			int eventCode = ((UByte)niDataField[memoryEventFieldIndex]).intValue();
			for (int p = 0; p < 4; p++) {
				((UByte)outDataField[i + p]).setByte((byte)((eventCode & (1<<p)) >> p));
			}
		} else {
			for (int p = 0; p < 4; p++) {
				((UByte)outDataField[i + p]).setByte((byte) 0); 
			}
		}

		// The output record is reused, so all stall fields are zeroed before at most one is set.
		for (int p = 0; p < 4; p++) {
			((ULong)outDataField[i + 4 + p]).setByte((byte) 0);
		}

		if (((Numeric)niDataField[stallCycleFieldIndex]).isValidNumber()) {
			// Values 1 to 4 pick the field; e.g. 3 with Delta Cycles 120 sets Stall Cycle Data 3
			// to 120, and any other value throws.
			int sc = ((UByte)niDataField[stallCycleFieldIndex]).intValue();
			if (sc < 1 || sc > 4)
				throw new IllegalArgumentException("Stall Cycle Data binary"
						+ "values must be 1,2,3 or 4");
			long delta = ((ULong)niDataField[deltaCyclesFieldIndex]).longValue();
			((ULong)outDataField[i + 4 + sc - 1]).setLong(delta);
		}

		if (output.getInput() != null) {
			output.getInput().processInput(outDataField);
		}
	}

	public void reset() {
	}
}
