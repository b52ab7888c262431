package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes a record layout as an ordered list of named and typed fields.
 */
public interface IChannelDescriptor extends Serializable
{
	public enum DisplayFormat
	{
		Decimal, Hex, Scientific, Binary
	};

	String name();

	/**
	 * Field indexes run from 0 to fieldCount minus 1.
	 */
	int fieldCount();

	String fieldName(int field);
	
	void setFieldName(int field, String name);

	/**
	 * 
	 * @param field
	 *            [in] column index in range [0, fieldCount)
	 * @return class type of field
	 * @see IDataField
	 */
	Class<IDataField> fieldType(int field);
	
	/**
	 * alter the field type at the specified index
	 * 
	 * @param field
	 *            [in] column index in range [0, fieldCount)
	 * @param newType
	 *            class - note: the caller is responsible for making sure the
	 *            ChannelDescriptor contains an instance of the newType at the
	 *            specified field index - else the results are unpredictable
	 */
	void setFieldType(int field, Class newType);
	
	/**
	 * New fields go at the end, so indexes of existing fields do not change.
	 */
	void addField(String name, Class type);

	void addField(String name, Class type, DisplayFormat format);

	void addField(String name, Class type, DisplayFormat format, ArrayList<IMetadata> metadata);

	/**
	 * 
	 * @return an array of IDataField objects with the types as defined by the
	 *         fields
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * 
	 * @see IDataField
	 */
	IDataField[] createRecord() throws IllegalAccessException, InstantiationException;

	IDataField[] createRecord(int initialAlloc) throws IllegalAccessException, InstantiationException;

	/**
	 * Adds new field objects to an existing record starting at startIndex; the exact use of length
	 * and repeat depends on the implementation.
	 */
	void addToRecord(IDataField[] rec, int startIndex, int length, int repeat) throws IllegalAccessException, InstantiationException;
	
	//map string to field number
	int findField(String fieldName) throws NoSuchFieldException;

	/**
	 * Removing a field moves the index of every later field down by one.
	 */
	void removeField(int field_index);

	DisplayFormat getDisplayFormat(int field_index);
	
	void setDisplayFormat(DisplayFormat format, int field_index);
	
	ArrayList<IMetadata> getMetadata(int field_index);

	void setFieldMetaData(int field_index, ArrayList<IMetadata> items);

}
