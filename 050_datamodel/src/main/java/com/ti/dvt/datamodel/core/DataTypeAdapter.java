/*
 * Rewrites the types of chosen fields in each record passing through, following a spec such as
 * "count:int,level:double". configure parses the spec against the input format, maps field indexes
 * to converters, publishes an output format with the converted types and creates one output
 * record. processInput then fills that same record per call, copying or converting each field
 * before sending it on. An empty spec passes the input format and records through unchanged.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DataTypeAdapter extends Translator {
	private String typeconvert_spec = "";
	private IChannelDescriptor inputfmt;

	private ArrayList<Boolean> convert_ipfield = new ArrayList<Boolean>();
	String[] fields_to_convert;
	String[] field_type;
	IDataField[] outrec;

	/**
	 * Holds only fields whose name was found and whose type passed legalType; other fields keep
	 * their input type.
	 */
	private HashMap<Integer, DataTypeConversion> fieldno_to_convertor_map = new HashMap<Integer, DataTypeConversion>();

	public void reset() {
		fieldno_to_convertor_map.clear();
		convert_ipfield.clear();
		try{
			configure(inputfmt);
		} catch (DataModel.ConfigurationException e){
			e.printStackTrace();
		}
	}

	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {

		// With no format yet, the call is a no-op; a spec set earlier through setTypeConvert takes
		// effect on the first configure with a real format.
		if (fmt == null) return;
		fieldno_to_convertor_map.clear();
		convert_ipfield.clear();
		inputfmt = fmt;
		IChannelDescriptor ch = new ChannelDescriptor("abc");
		if (! typeconvert_spec.equals("")) {

			fields_to_convert = typeconvert_spec.split(",");
			field_type = new String[fields_to_convert.length];

			for (int i=0;i<fields_to_convert.length;i++) {
				// " count : int" splits into " count " and " int ", which are trimmed to the name
				// "count" and the type "int".
				String[] t = fields_to_convert[i].split(":");

				// An entry without ':' is skipped, so it converts nothing.
				if (t.length < 2) continue;
				field_type[i] = t[1];
				if (field_type[i].equals("") == false)
					field_type[i] = field_type[i].trim();
				fields_to_convert[i] = t[0];
				if (fields_to_convert[i].equals("") == false)
					fields_to_convert[i] = fields_to_convert[i].trim();

				int f = -1;
				try {
					f = inputfmt.findField(fields_to_convert[i]);
				}
				catch (NoSuchFieldException e) {
					continue;
				}

				DataTypeConversion dtc = new DataTypeConversion();
				
				if ( dtc.legalType(field_type[i])) {
					dtc.setType(field_type[i]);
					dtc.setInputField(inputfmt.fieldType(f));
					fieldno_to_convertor_map.put(f, dtc);
				}
			}

			for (int i=0;i<inputfmt.fieldCount();i++) {
				if (fieldno_to_convertor_map.containsKey(i)) {
					ch.addField(inputfmt.fieldName(i), fieldno_to_convertor_map.get(i).findClass());
					convert_ipfield.add(true);
				}
				else {
					ch.addField(inputfmt.fieldName(i), inputfmt.fieldType(i));
					convert_ipfield.add(false);

				}
			}
			
			output.setFormat(ch);
			
			try {
				outrec = ch.createRecord();
			} catch (IllegalAccessException e) {
				Logger.error("IllegalAccessException while creating a new record", e, getName());
			} catch (InstantiationException e) {
				Logger.error("IllegalAccessException while creating a new record", e, getName());
			}
		} else {
			output.setFormat(inputfmt);
		}
	}

	public void processInput(IDataField[] data) {

		// Empty only when the spec is empty, where the output format equals the input format.
		if (convert_ipfield.isEmpty()) {
			output.sendInput(data);
			return;
		}

		for(int i=0;i<data.length;i++) {
			if (convert_ipfield.get(i) == false)  {
				// The single outrec array is refilled on every call, so each record sent
				// downstream is the same array object.
				outrec[i] = data[i];
			}
			else {
				outrec[i] = fieldno_to_convertor_map.get(i).convert(data[i]);
			}
		}

		output.sendInput(outrec);
	}

	public void processDiscontinuity(String msg) {
		output.sendDiscontinuity(msg);
	}

	public String getTypeConvert() {return typeconvert_spec;}

	public void setTypeConvert(String value) {

		typeconvert_spec = value;
		try {
			// Reapplies the spec against the last input format, so a change takes effect without
			// reconnecting.
			configure(inputfmt);
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
	}
	public Object getTypeConvertInfo() {
		return new PropertyInfo(0);
	}
}
