/*
 * Adds a running per-key counter to each record that passes through. configure looks up the key
 * field, builds an output format of an optional ULong sequence field followed by every input
 * field, and creates one output record that is reused. processInput reads the key field as text
 * and looks up the last number issued for that key. A new key starts at sequence_start_no, and a
 * known key gets the next number. The record is then sent downstream. The setters rerun configure
 * when an input format is known, so the output layout follows the current settings.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;

public class SequenceGenerator extends Translator {

	private IDataField[] oprecord;
	
	/**
	 * Holds the last sequence number issued for each key's text. It is emptied by reset, and
	 * configure calls reset.
	 */
	private HashMap<String,Long> key_sequence_map = new HashMap<String, Long>();
	
	private IChannelDescriptor inputfmt;
	
	private String keyfield;
	
	private boolean generatesequence=true;
	
	/**
	 * Position of keyfield in the input format. It is set by configure and read by processInput.
	 */
	int key_index;
	
	long sequence_start_no = 0;
	
	final private String DEFAULT_SEQUENCE_OP_FIELD_NAME ="Sequence";

	private String sequence_op_field_name = DEFAULT_SEQUENCE_OP_FIELD_NAME;
	
	@Override
	public void reset() {
		key_sequence_map.clear();
		
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {

		inputfmt = fmt;
		
		// A null format is still stored in inputfmt, so later setters see no format and skip
		// reconfiguring.
		if(fmt == null)
			return;
		
		try {
			key_index = inputfmt.findField(keyfield);
			
		} catch (NoSuchFieldException e) {
			// When the key field is missing, configure returns before building a format, so the
			// previous output format, record and counters stay in place.
			Logger.error("Field not found");
			return;
		}
		
		ChannelDescriptor outfmt = new ChannelDescriptor("out");
		
		// The sequence field comes first, so processInput shifts each input field i to output slot
		// i+1.
		if(generatesequence)
			outfmt.addField(sequence_op_field_name, ULong.class);
		
		for(int i=0;i<inputfmt.fieldCount();i++)
		{
			outfmt.addField(inputfmt.fieldName(i), inputfmt.fieldType(i));
		}
		
		output.setFormat(outfmt);
		
		try {
			oprecord = output.getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		// The counters are cleared because the key or layout may have changed.
		reset();
		
		output.configureConnection();
	}

	@Override
	public void processInput(IDataField[] data) {
		
		if(generatesequence)
		{
		
			// Keys are compared by their string form, so fields that print the same text share one
			// counter.
			String key=data[key_index].toString();
			
			long sequence;
			
			// For keys A, B, A with a start number of 0, the sequences are 0, 0, 1.
			if(key_sequence_map.containsKey(key))
			{
				sequence = key_sequence_map.get(key);
				
				sequence++;
			}
			else
			{
				sequence = sequence_start_no;
			}
			
			key_sequence_map.put(key, sequence);
			
		
			((ULong) oprecord[0]).setLong(sequence);
		}
		
		// The input field objects are placed directly into the reused record, after the sequence
		// slot if there is one.
		for(int i=0; i<data.length; i++)
		{
			oprecord[i+(generatesequence?1:0)] = data[i];
		}

		output.sendInput(oprecord);

	}

	@Override
	public void processDiscontinuity(String msg) {
		output.sendDiscontinuity(msg);
	}

	public String getKeyField() {
		return keyfield;
	}
	
	public void setKeyField(String value) 
	{
		keyfield=value;
		if(inputfmt!=null)
		{
			try {
				configure(inputfmt);
			} catch (DataModel.ConfigurationException e) {
				e.printStackTrace();
			}
		}

	}
	
	public Object getKeyFieldInfo()
	{
		PropertyInfo info=new PropertyInfo(0);
		
		return info;
	}
	
	public String getSequenceOutputFieldName()
	{
		return sequence_op_field_name;
	}
	
	public void setSequenceOutputFieldName(String value) 
	{
		sequence_op_field_name=value;
		if(inputfmt!=null)
		{
			try {
				configure(inputfmt);
			} catch (DataModel.ConfigurationException e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean isGenerateSequence()
	{
		return generatesequence;
	}
	
	public void setGenerateSequence(boolean value)
	{
		generatesequence = value;
		
		// Unlike the other setters, this calls configure even when no input format is known.
		// configure then returns early.
		try {
			configure(inputfmt);
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
		
	}

}
