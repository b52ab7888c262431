package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.IDataField;

import java.lang.reflect.Field;

/**
 * A set of IDataField is an equivalent to the data type in the C language
 * This class can be used to describe the properties of an input data sample, an
 * output sample and a temporary sample. It contains an array of instances of
 * IDataField. The first purpose is to simplify correlation logic, hence the
 * user doesn't need to be aware of the specific type of input data sample.
 * Other input data samples can be pushed into it.
 * 
 * @see IDataField
 * 
 * 
 */
public class Record {

	/**
	 * Null until a structure is set; most methods here then fail with NullPointerException.
	 */
	public IDataField[] fields = null;

	/**
	 * Creates empty record with no passed in class. Note that either the constructor or
	 * setStructure must be used in order to use this class.
	 */
	public Record() {
		
	}
	
	/**
	 * This will call setStructure with the given class.
	 */
	public Record(Class dataType) {
		setStructure(dataType);
	}
	
	/**
	 * This will call setStructure using the passed in data's class and updateFieldContents if successful.
	 */
	public Record(Object data) {
		// The contents are copied only if every public field of data's class is an IDataField that
		// can be built with a no-argument constructor.
		if(setStructure(data.getClass())){
			updateFieldContents(data);
		}
	}
	
	public Record clone() {
		Record newRecord = new Record();
		newRecord.fields = new IDataField[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// Deep copy: the new record shares no field objects with this one.
			newRecord.fields[i] = (IDataField) fields[i].clone();
		}

		return newRecord;
	}
	
	/**
	 * Copy value of 'val' to 'index' entry.
	 * 
	 * @param index
	 *            index must be within [0, fields.length - 1]
	 * @param val
	 *            value compatible with the field at index
	 */
	public void copyField(int index, IDataField val) {
		this.getField(index).copy(val);
	}

	/**
	 * Copy all entries of 'list' starting at 'index'! e.g.
	 * this.fields={a,b,c,x,y,z}, list={d,e,f} and index=3 then this.fields={a,b,c,d,e,f}
	 * 
	 * Before this operation the fields and list's type are not known, it may be
	 * any relationship between them.
	 * 
	 * @param index
	 *            valid index within [0, fields.length - 1]
	 * @param list
	 *            should be compatible with fields that index pointed to.
	 */
	public void copyFields(int index, IDataField[] list) {
		for (int i = 0; i < list.length; i++) {
			// Throws IndexOutOfBoundsException once index + list.length passes the end; fields
			// copied before that stay changed.
			this.copyField(i + index, list[i]);
		}
	}

	/**
	 * Copy the field values of src into this record, starting at the first field.
	 * 
	 * @param src
	 *            record whose fields are compatible with this record's fields
	 */
	public void copy(Record src) {
		this.copyFields(0, src.fields);
	}

	/**
	 * Copy src into this record starting at 'index', e.g. 'index' = 3 and this.fields={a,b,c,x,y,z}, src={d,e,f}
	 * then this.fields={a,b,c,d,e,f}, likes copyMemory.
	 * 
	 * @param index
	 *            index must be within [0, fields.length - 1]
	 * @param src
	 *            record whose fields are compatible with the target fields
	 */
	public void copyTo(int index, Record src) {
		this.copyFields(index, src.fields);
	}

	/**
	 * Will append the input array of fields. Does not try to see if they are
	 * unique, just appends them. Does not alter the input array.
	 * 
	 */
	public void appendFields(IDataField[] fieldList) {
		// Both branches clone, so the new record never shares field objects with fieldList or with
		// its own old array.
		if(this.fields==null){
			this.fields=new IDataField[fieldList.length];
			for(int i=0; i<fieldList.length; i++){
				this.fields[i] = (IDataField)fieldList[i].clone();
			}
		}else{
			int newSize = this.fields.length+fieldList.length;
			IDataField[] expandedFields=new IDataField[newSize];
			int i=0;
			for(int j=0; j<this.fields.length; j++,i++){
				expandedFields[i]=(IDataField)this.fields[j].clone();
			}
			for(int j=0; j<fieldList.length; j++,i++){
				expandedFields[i]=(IDataField)fieldList[j].clone();
			}
			this.fields=expandedFields;
		}	
	}

	/**
	 * getField is one of the most frequent used function. To maximize
	 * efficiency, it just returns the internal variable pointer.
	 * 
	 * @param index
	 *            is out of index, it throws IndexOutOfBoundsException exception.
	 */
	public IDataField getField(int index) {
		// Checked explicitly so a bad index fails the same way as in getField callers elsewhere; a
		// null fields array throws NullPointerException instead.
		if (index < 0 || index >= this.fields.length) {
			throw new IndexOutOfBoundsException();
		}

		// Returns the stored object itself, so changing it changes this record.
		return this.fields[index];
	}

	/**
	 * Update the contents of the input sample to the Record of this instance and
	 * return the pointer of the fields.
	 * 
	 * @param data
	 *            one input sample that contains at least one IDataField
	 *            instance.
	 * @return fields one input sample that converted to a Record.
	 */
	public IDataField[] getFields(Object data) {
		updateFieldContents(data);
		return this.fields;
	}

	/**
	 * Update the contents of the input sample to this Record instance.
	 * 
	 * There is no sense to compare input sample's and this Record's time information
	 * 
	 * @param data
	 *            one input sample that contains at least one IDataField
	 *            instance. Each field in input sample match with the field of
	 *            this Record instance. Set up the structure by calling setStructure before using this method. 
	 */
	public void updateFieldContents(Object data) {
		if (this.fields == null)
			return;
		Field[] dataFields = data.getClass().getFields();
		// A sample with a different number of public fields is ignored without an error, so the
		// record keeps its old values.
		if (dataFields.length != this.fields.length) {
			return;
		}
		for (int i = 0; i < dataFields.length; i++) {
			try {
				// Only objects derived from IDataField are allowed in input sample
				IDataField inFieldObj = (IDataField) dataFields[i].get(data);
				this.fields[i].copy(inFieldObj);
			} catch (Exception e) {
				// A non-IDataField field, or an unreadable one, is treated as a broken setup, not
				// as bad data.
				throw new AssertionError();
			}
		}
	}

	/**
	 * Compare a field of rec1 with a field of rec2. Find the fields
	 * pointed to by the given indexes, then call the compareTo method of the
	 * IDataField.
	 * 
	 * @param rec1
	 *            one sample that contains at least one IDataField instance.
	 * @param rec2
	 *            one sample that has same IDataField instances as rec1.
	 * @param index1
	 *            index of the field in rec1 to compare
	 * @param index2
	 *            index of the field in rec2 to compare
	 * @return the comparison result, or 0 if either field is null.
	 */
	@SuppressWarnings("unchecked")
	static int compareTo(Record rec1, Record rec2, int index1, int index2) {
		IDataField first = (rec1.getField(index1));
		IDataField second = (rec2.getField(index2));
		// A null field counts as equal, so it never reorders anything.
		if (first == null || second == null)
			return 0; // doesn't change anything
		return first.compareTo(second);
	}

	/**
	 * Output all IDataField instances with order and separator.
	 * 
	 */
	public String toString() {
		String result = new String();
		for (IDataField field : fields) {
			// Every field, including the last, is followed by three spaces.
			result += (field.toString() + "   ");
		}
		return result;
	}

	public IDataField[] getFields() {
		return fields;
	}

	public void setFields(IDataField[] fields) {
		this.fields = fields;
	}

	/**
	 * 
	 * @param dataType Class object that will define the structure of the record
	 * 
	 * @return true if success.
	 */
	@SuppressWarnings("unchecked")
	private boolean setStructure(Class dataType) {	
		// Cleared first so that a failure below leaves no half-built array behind.
		fields=null;
		Field[] dataFields = dataType.getFields();
		// Fields keep the order of getFields, which updateFieldContents relies on.
		fields = new IDataField[dataFields.length];
		for (int i = 0; i < dataFields.length; i++) {
			Field dataField = dataFields[i];
			Class fieldType = dataField.getType();
			if (IDataField.class.isAssignableFrom(fieldType)) {
				try {
					// Create empty IDataField instance for each field used by Record
					fields[i] = (IDataField) fieldType.newInstance();
				} catch (Exception e) {
					fields=null;
					return false;
				}
			} else {
				fields=null;
				return false;
			}
		}
		return true;
	}
}
