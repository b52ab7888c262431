/*
 * Chooses which decoder fields are unpacked for each sample: selectFields turns a list of names
 * into selectedFieldsIndices, which the engine's per-sample loop walks to fill record storage. The
 * decoder is created on demand first, and if that fails the selection is left unchanged.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.proxybuffer.IFieldSelecter;

import java.util.ArrayList;

class TraceFieldSelector implements IFieldSelecter {
	String[] selectedFields;
	int[] selectedFieldsIndices;

	TraceDataSource tds;

	void initialize(TraceDataSource tds) {
		this.tds = tds;
	}

	public boolean selectFields(String[] fieldList) {
		if (!tds.decoderCreated)
			tds.createTraceDecoder(false);
		if (!tds.decoderCreated)
			return false;
		// A null list selects every field, 0 to numberOfFields-1, and leaves selectedFields null.
		if (fieldList == null) {
			selectedFields = null;
			selectedFieldsIndices = new int[tds.numberOfFields];
			for (int i = 0; i < tds.numberOfFields; i++)
				selectedFieldsIndices[i] = i;
			return true;
		}
		// An empty list selects nothing and reports false.
		if (fieldList.length == 0) {
			selectedFields = fieldList.clone();
			selectedFieldsIndices = new int[0];
			return false;
		}

		ArrayList<String> fieldListArrayList = new ArrayList<String>();
		for (String fieldName : fieldList) {
			try {
				tds.traceChannelDescriptor.findField(fieldName);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (!fieldListArrayList.contains(fieldName))
				fieldListArrayList.add(fieldName);
		}

		// Time fields, and Delta Cycles on ARM, also need Cycle, added at the front; e.g. [Secs,
		// Bogus] drops the unknown Bogus and becomes [Cycle, Secs].
		if (fieldListArrayList.contains("Nano Secs")
		||  fieldListArrayList.contains("Micro Secs")
		||  fieldListArrayList.contains("Milli Secs")
		||  fieldListArrayList.contains("Secs")
		|| (tds.isARM && fieldListArrayList.contains("Delta Cycles")))
			if (!fieldListArrayList.contains("Cycle"))
				fieldListArrayList.add(0, "Cycle");

		if (tds.isITM && fieldListArrayList.contains("Program Address") && !fieldListArrayList.contains("Class"))
			fieldListArrayList.add(0, "Class");

		if (fieldListArrayList.contains("Local Timestamp") && !fieldListArrayList.contains("Master ID"))
			fieldListArrayList.add(0, "Master ID");


		selectedFields = fieldListArrayList.toArray(new String[0]);
		selectedFieldsIndices = new int[fieldListArrayList.size()];
		int i = 0;
		// Indices follow the order of tds.fields, not the order of the request.
		for (int n = 0; n < tds.numberOfFields; n++) {
			if (fieldListArrayList.contains(tds.fields[n].name)) {
				selectedFieldsIndices[i++] = n;
			}
		}
		return true;
	}

	public String[] getSelectedFields() {
		return selectedFields;
	}
}
