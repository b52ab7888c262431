package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.Translator;

import java.util.ArrayList;

//This class will have 4 properties
//1. DataFieldName (string): Fields to be duplicated
//2. KeyFieldName (string): Names of field whose values become the headers of the new field
//3. Prefix (string): A prefix to the fields in front "custom" would result in the value of a field getting a new name "customvalue"
//4. Separator: Character that would come in-between data field name and key value

public class FieldDistributor extends Translator {

	// Structure for each field passed in our list
	class FieldElm {

		IDataField key = null;
		IDataField[] value = null;

		boolean[] isNumeric;

		public FieldElm(IDataField key, IDataField[] value) {
			// no_of_data_fields comes from the enclosing distributor, so every element is sized
			// for the current data-field list; key and values are cloned so later input records
			// cannot change them.
			this.value = new IDataField[no_of_data_fields];
			isNumeric = new boolean[no_of_data_fields];

			this.key = (IDataField) key.clone();
			for (int i = 0; i < no_of_data_fields; i++) {
				isNumeric[i] = true;
				this.value[i] = (IDataField) value[i].clone();
			}
		}

		// Methods ////////////////////////////////////////////////////////
		// Header Name needs to be found by calling the toString() method on
		// the object
		String getHeaderName() {
			if (this.key == null) {
				return "";
			} else {
				return this.key.toString();
			}
		}

		IDataField getValue(int index) {
			return value[index];
		}

		public void setValue(IDataField[] value) {
			for (int i = 0; i < value.length; i++) {
				// Values are copied into the element's own field objects and their references are
				// kept, so output slots that point at them see the update.
				this.value[i].copy(value[i]);
			}
		}
	}

	private ArrayList<FieldElm> dataFields = new ArrayList<FieldElm>();
	private String keyFieldName = null;
	private String dataFieldName = new String();
	private int colKey;// column number of key field
	private String prefix = "c";
	private String separator = "_";

	private IChannelDescriptor outputFmt, inputFmt;

	private IDataField[] outputRec;

	// Number of data fields
	private boolean datafields_ok;
	private int no_of_data_fields;
	private int[] dataIndex;

	// This method is called per record that is passed in
	@Override
	public void processInput(IDataField[] data) {
		// Records are dropped completely until configure() has resolved both the key and the data
		// fields.
		if (colKey < 0 || !datafields_ok)
		{
			return;
		}
		IDataField key = data[colKey];
		IDataField value[] = new IDataField[no_of_data_fields];

		FieldElm elm = findElm(key);
		// Every element is cleared on each record, so only the column matching this record's key
		// is filled in the output; the others read as uninitialized or "".
		resetElms();

		if (elm != null) {
			for (int i = 0; i < no_of_data_fields; i++) {
				value[i] = data[dataIndex[i]];
			}
			elm.setValue(value);
		} else {
			// Is it a string that is not empty?
			String keyName = key.toString();

			// A key seen for the first time adds new output columns and rebuilds the output
			// format; an empty key is not stored but the record is still sent on.
			if (keyName != null && keyName.length() > 0) {
				for (int i = 0; i < no_of_data_fields; i++) {
					value[i] = data[dataIndex[i]];
				}
				// Add element to the list
				addElm(key, value);
				reformatOutput();
			}
		}

		sendOutput(data);
	}

	@Override
	public void processDiscontinuity(String message) {
		output.sendDiscontinuity(message);
	}

	// ///////////////////Class methods
	// Input methods--------------------------------

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {

		inputFmt = fmt;

		dataFields.clear();

		datafields_ok = false;
		if (dataFieldName != null && dataFieldName.length() > 0) {
			datafields_ok = true;
			String[] temp = null;
			// A comma-separated list; the names are used exactly as split, with no trimming, so a
			// space after a comma makes that lookup fail.
			temp = dataFieldName.split(",");

			no_of_data_fields = temp.length;

			dataIndex = new int[no_of_data_fields];
			for (int i = 0; i < no_of_data_fields; i++) {
				try {
					dataIndex[i] = inputFmt.findField(temp[i]);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					dataIndex[i] = -1;
				}
				// An unknown name throws and leaves datafields_ok false, so processInput drops
				// every record.
				if (dataIndex[i] < 0) {
					datafields_ok = false;
					throw new DataModel.ConfigurationException("Invalid data field");
				}
			}
		}

		colKey = lookUpField(inputFmt, keyFieldName);
		if (colKey < 0) {
			throw new DataModel.ConfigurationException("Invalid key field");
		}

		reformatOutput();
	}

	@Override
	public void reset() {
		dataFields.clear();
		reformatOutput();
	}

	private void reformatOutput() {

		// If the key or data fields are invalid, no output--------------
		if (inputFmt == null || colKey == -1 || !datafields_ok)
		{
			return;
		}

		// Configure the output channel descriptor------------------------
		// First - copy all the input fields over

		outputFmt = new ChannelDescriptor(inputFmt.name());
		for (int i = 0; i < inputFmt.fieldCount(); i++) {
			outputFmt.addField(inputFmt.fieldName(i), inputFmt.fieldType(i));
		}

		// check for number of data fields
		int d;
		FieldElm elm;

		// With one data field the columns are prefix+key, e.g. "c"+"A" = "cA"; with more they are
		// prefix+field+separator+key, e.g. "c"+"val"+"_"+"A" = "cval_A", grouped by data field and
		// then by key.
		if (no_of_data_fields == 1) {
			for (d = 0; d < dataFields.size(); d++) {
				elm = dataFields.get(d);
				outputFmt.addField(prefix + elm.getHeaderName(), elm.getValue(0)
						.getClass());
			}
		} else {
			for (int i = 0; i < no_of_data_fields; i++) {
				for (d = 0; d < dataFields.size(); d++) {
					elm = dataFields.get(d);
					outputFmt.addField(prefix + inputFmt.fieldName(dataIndex[i]) + separator
							+ elm.getHeaderName(), elm.getValue(i)
							.getClass());
				}
			}
		}

		outputRec = null;
		try {
			// A creation failure is ignored and leaves outputRec null.
			outputRec = outputFmt.createRecord();
			output.setFormat(outputFmt);

			if (model != null) {
				model.configureProcessor(this);
			}
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	FieldElm findElm(IDataField key) {
		for (FieldElm elm : dataFields) {
			// Keys are matched by compareTo, so keys that compare equal share one column.
			if (key.compareTo(elm.key) == 0) {
				return elm;
			}
		}
		return null;
	}

	void addElm(IDataField key, IDataField[] value) {
		FieldElm fobj = new FieldElm(key, value);

		for (int i = 0; i < value.length; i++) {
			if (! (value[i] instanceof Numeric)) {
				fobj.isNumeric[i] = false;
			}
		}

		// Add in the field
		dataFields.add(fobj);
	}

	private void resetElms() {
		for (FieldElm elm : dataFields) {
			for (int i = 0; i < no_of_data_fields; i++) {
				// isNumeric decides how to clear each value, so it must stay in step with the
				// value's actual type.
				if (elm.isNumeric[i] == true) {
					((Numeric) (elm.value[i])).setUninitialized();
				} else {
					((Label) (elm.value[i])).setText("");
				}
			}
		}
	}

	private int lookUpField(IChannelDescriptor fmt, String name) {
		int result = -1;

		if (fmt == null || name == null || name.length() <= 0) {
			result = -1;
		} else {
			try {
				result = fmt.findField(name);
			} catch (NoSuchFieldException e) {
				result = -1;
			}
		}
		return result;
	}

	private void modifyStringField(String objName, String oldVal,
			String newVal) {
		if (model != null) {
			model.firePropertyChangeEvent(this, objName, oldVal, newVal);
			model.configureProcessor(this);
		}
	}

	void sendOutput(IDataField[] data) {

		if (output.getInput() == null)
			return; // No output attached!

		// Now build the output record...
		int i, j, d;
		FieldElm elm;

		for (i = 0; i < inputFmt.fieldCount(); i++) {
			outputRec[i] = data[i];
		}

		// The loop order (data field outer, key inner) must match the column order that
		// reformatOutput builds.
		for (j = 0; j < no_of_data_fields; j++) {
			for (d = 0; d < dataFields.size(); d++) {
				elm = dataFields.get(d);
				outputRec[i++] = (elm.getValue(j));

			}
		}

		output.getInput().processInput(outputRec);
	}

	// Method for Setting property sheets---------------------------
	public String getDataFieldName() {
		return this.dataFieldName;
	}

	public void setDataFieldName(String dataFieldName) {
		// This is a reference comparison, so an equal but distinct string still fires a change
		// event and reconfigures.
		if (this.dataFieldName == dataFieldName) {
			return;
		}
		String oldObj = this.dataFieldName;
		this.dataFieldName = dataFieldName;
		modifyStringField("dataFieldName", oldObj, this.dataFieldName);
	}

	public String getKeyFieldName() {
		return this.keyFieldName;
	}

	public void setKeyFieldName(String keyFieldName) {
		if (this.keyFieldName == keyFieldName) {
			return;
		}
		String oldObj = this.keyFieldName;
		this.keyFieldName = keyFieldName;
		modifyStringField("keyFieldName", oldObj, this.keyFieldName);
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		if (this.prefix == prefix) {
			return;
		}
		String oldObj = this.prefix;
		this.prefix = prefix;
		modifyStringField("prefix", oldObj, this.prefix);
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		if (this.separator == separator) {
			return;
		}
		String oldObj = this.separator;
		this.separator = separator;
		modifyStringField("separator", oldObj, this.separator);
	}
}
