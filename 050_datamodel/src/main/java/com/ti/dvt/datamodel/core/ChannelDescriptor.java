/*
 * Describes a named channel as an ordered list of fields, each holding a name, an IDataField
 * implementation class, an optional display format and metadata. createRecord and addToRecord use
 * these classes to build record arrays by reflection, one new IDataField per field through its
 * no-argument constructor. Getters return null for an index past the end, while setters and
 * removeField go straight to the ArrayList and throw for a bad index.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

import java.io.Serializable;
import java.util.ArrayList;

// TODO - implement a parse based on varargs (name, fieldName1, fieldType1, fieldName2, fieldType2, ...)
public class ChannelDescriptor implements IChannelDescriptor {
	private static final long serialVersionUID = 1L;

	public ChannelDescriptor(String channelName) {
		name = channelName;
		fields = new ArrayList<>();
	}
	public ChannelDescriptor(String channelName, IChannelDescriptor fmt) {
		name = channelName;
		if (fmt == null) {
			fields = new ArrayList<>();
		} else {
			// ArrayList.clone is a shallow copy, so both descriptors share the same Field objects
			// and renaming a field through one renames it in the other; other descriptor types are
			// copied by name and type only, dropping display format and metadata.
			if (fmt instanceof ChannelDescriptor) {
				fields = (ArrayList)((ChannelDescriptor) fmt).fields.clone();
			} else {
				fields = new ArrayList<>();
				for (int i=0; i<fmt.fieldCount(); i++)
					addField(fmt.fieldName(i), fmt.fieldType(i));
			}
		}
	}

	public String name() { return name; }

	public int fieldCount() { return fields.size(); }

	public String fieldName(int i) {
		if (i >= fields.size()) return null;
		return fields.get(i).name;
	}

	public void setFieldName(int i, String sName) {
		fields.get(i).name = sName;
	}

	public Class fieldType(int i) {
		if (i >= fields.size()) return null;
		return fields.get(i).type;
	}

	public void setFieldType(int i, Class tType) {
		fields.get(i).type = tType;
	}


	public void setFieldMetaData(int index, ArrayList<IMetadata> metadata){
		//metadata assignment
		fields.get(index).metadata = metadata;
	}


	public IDataField[] createRecord() throws IllegalAccessException, InstantiationException {
		return createRecord(0);
	}

	/**
	 * Extra slots stay null at the end: 3 fields and 2 extras give a length-5 array with entries 3
	 * and 4 null.
	 */
	public IDataField[] createRecord(int nExtraFields)
			throws IllegalAccessException, InstantiationException {
		int nFields = fieldCount();
		IDataField[] record = new IDataField[nFields + nExtraFields];
		while (nFields-- > 0) {
			record[nFields] = (IDataField) fieldType(nFields).newInstance();
		}
		return record;
	}

	// fills fields beginIndex..endIndex (inclusive) starting at record[index]
	public void addToRecord(IDataField[] record, int index,
			int beginIndex, int endIndex)
			throws IllegalAccessException, InstantiationException {
		// Walks fields from endIndex down to beginIndex; with index 10, beginIndex 2 and endIndex
		// 4, fields 4, 3 and 2 go to record[12], record[11] and record[10].
		int nFields = endIndex + 1;
		while (nFields-- > beginIndex) {
			record[index + nFields - beginIndex] =
				(IDataField) fieldType(nFields).newInstance();
		}
	}

	public void addField(String name, Class type) {
		fields.add(new Field(name, type));
	}

	public void addField(String name, Class type, IChannelDescriptor.DisplayFormat displayFormat) {
		fields.add(new Field(name, type, displayFormat));
	}

	public void addField(String name, Class type, IChannelDescriptor.DisplayFormat displayFormat, ArrayList<IMetadata> metadata) {
		fields.add(new Field(name, type, displayFormat, metadata));
	}

	public int findField(String fieldName) throws NoSuchFieldException {
		// Searches from the last field backwards and ignores case, so with fields "A", "b", "a" a
		// lookup of "a" returns 2; when nothing matches the loop leaves -1 and the exception is
		// thrown.
		int iField = fieldCount();
		while (iField-- > 0) {
			if(fieldName(iField).equalsIgnoreCase(fieldName)) break;
		}
		if(iField < 0) throw new NoSuchFieldException(fieldName);
		return iField;
	}

	public void removeField(int fieldID) {
		fields.remove(fieldID);
	}

	public String toString() {
		// Produces "name: field1,field2", with no trailing comma.
		StringBuffer result = new StringBuffer(name());
		result.append(": ");
		for (int i=0; i < fieldCount(); i++) {
			if (i > 0) result.append(',');
			result.append(fieldName(i));
		}
		return result.toString();
	}

	private String name;
	private class Field implements Serializable{
		private static final long serialVersionUID = 1L;
		public Field(String name, Class type) {
			this(name, type, null);
		}
		public Field(String name, Class type, IChannelDescriptor.DisplayFormat displayFormat) {
			this.name = name;
			this.type = type;
			this.displayFormat = displayFormat;
		}
		public Field(String name, Class type, IChannelDescriptor.DisplayFormat displayFormat, ArrayList<IMetadata> metadata) {
			this.name = name;
			this.type = type;
			this.displayFormat = displayFormat;
			this.metadata = metadata;
		}

		public String name;
		public Class type;
		public IChannelDescriptor.DisplayFormat displayFormat;
		public ArrayList<IMetadata> metadata;

		/**
		 * Compares name, type and display format by identity with == and ignores metadata.
		 */
		public boolean equals(Field x) {
			if (name == x.name
					&& type == x.type
					&& displayFormat == x.displayFormat) return true;
			return false;
		}
	}
	private ArrayList<Field> fields;

	public IChannelDescriptor.DisplayFormat getDisplayFormat(int i) {
		if (i >= fields.size()) return null;
		return fields.get(i).displayFormat;
	}

	public void setDisplayFormat(IChannelDescriptor.DisplayFormat displayFormat, int i) {
		fields.get(i).displayFormat = displayFormat;
	}

	public ArrayList<IMetadata> getMetadata(int i) {
		if (i >= fields.size()) return null;
		return fields.get(i).metadata;
	}

	public void setMetadata(ArrayList<IMetadata> metadata, int i) {
		fields.get(i).metadata = metadata;
	}
}
