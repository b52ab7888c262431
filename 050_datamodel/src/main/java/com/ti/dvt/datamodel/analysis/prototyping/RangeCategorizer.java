/*
 * Labels each record with the numeric range that a chosen field falls in. configure builds the
 * output format as the input fields plus a trailing "Ranges" label, parses the comma-separated
 * limits and looks up the range field. Any failure there sets badllimits, and processInput then
 * forwards nothing. Each setter stores its property and reruns configure with the last input
 * format.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

public class RangeCategorizer extends Translator {
	private String rangefield;
	private String rangelimits;
	private IChannelDescriptor inputfmt;
	private int rangefield_index;
	private IDataField[] oprecord;
	private long[] limit;

	public void reset() {
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		inputfmt = fmt;
		if (fmt == null)
			return;
		ChannelDescriptor outfmt = new ChannelDescriptor("out");
		for (int i = 0; i < inputfmt.fieldCount(); i++) {
			outfmt.addField(inputfmt.fieldName(i), inputfmt.fieldType(i));
		}
		outfmt.addField("Ranges", Label.class);
		// Each token must parse as a long, or Long.valueOf throws NumberFormatException out of
		// configure.
		String tokens[] = rangelimits.split(",");
		// Cleared on every configure so that a corrected setting lets records through again; each
		// check below can set it back.
		badllimits = false;
		if (tokens.length >= 1) {
			limit = new long[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				limit[i] = Long.valueOf(tokens[i]);
				// A limit must exceed the one before it by at least 1, so "10,10" or "10,5" stops
				// parsing here.
				if (i != 0 && (limit[i] - limit[i - 1] < 1)) {
					Logger
							.warn("Range Limits should be in increasing order");
					badllimits = true;
					break;
				}
			}
		} else {
			Logger.warn("Only 1 Range Limit");
			badllimits = true;
		}
		try {
			// If the range field is missing, badllimits is set and no records are forwarded.
			rangefield_index = inputfmt.findField(rangefield);
		} catch (NoSuchFieldException e1) {
			Logger.warn("Range field not found in input format");
			badllimits = true;
		}
		output.setFormat(outfmt);
		try {
			oprecord = output.getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		reset();
		output.configureConnection();
	}

	@Override
	public void processInput(IDataField[] data) {
		if (badllimits)
			return;
		// The cast assumes the range field holds a ULong.
		long value = ((ULong) data[rangefield_index]).longValue();
		for (int i = 0; i < data.length; i++) {
			// Clones fill the first data.length slots; the slot after them is the "Ranges" label
			// added in configure.
			oprecord[i] = (IDataField) data[i].clone();
		}
		// When no range matches, the label is left empty.
		((Label) oprecord[data.length]).setText("");
		for (int i = 0; i < limit.length - 1; i++) {
			// Ranges are half-open: with limits "0,10,100" a value of 42 is labelled "10-99",
			// while 100 or -5 match nothing.
			if (value >= limit[i] && value < limit[i + 1]) {
				((Label) oprecord[data.length]).setText(String.valueOf(limit[i])
						+ "-" + String.valueOf(limit[i + 1] - 1));
				break;
			}
		}
		output.sendInput(oprecord);
	}

	@Override
	public void processDiscontinuity(String msg) {
		output.sendDiscontinuity(msg);
	}

	/**
	 * While true, processInput drops every record; only the next configure can clear it.
	 */
	boolean badllimits;

	public String getRangeField() {
		return rangefield;
	}

	public void setRangeField(String value) {
		rangefield = value;
		if (inputfmt != null) {
			try {
				configure(inputfmt);
			} catch (DataModel.ConfigurationException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Object getRangeFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getRangeLimits() {
		return rangelimits;
	}

	/**
	 * configure returns at once when no input format is known yet, so limits can be set before the
	 * channel is configured.
	 */
	public void setRangeLimits(String value) {
		rangelimits = value;
		try {
			configure(inputfmt);
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	public Object getRangeLimitsInfo() {
		return new PropertyInfo(0);
	}
}
