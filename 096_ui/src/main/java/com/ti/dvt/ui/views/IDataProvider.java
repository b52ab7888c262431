package com.ti.dvt.ui.views;

import com.ti.dvt.ui.units.UnitConversion;

/**
 * Gives the views the records of an input (a buffer of the data model) without them knowing its
 * type: format, records, fields and their text, change events, status and progress.
 */
public interface IDataProvider
{
	/**
	 * The format of an input's records.
	 */
	public interface IFormat
	{
		String getName();

		/**
		 * A new record to fill with getDataRecord; TableContentBase shows an empty row when this
		 * throws.
		 */
		Object[] createRecord() throws IllegalAccessException, InstantiationException;

		int getFieldCount();

		String getFieldName(int index);

		Class getFieldType(int index);

		/** @return a short description of the field's type (number, string, block) */
		String getFieldTypeDesc(int index);

		boolean isFloating(Class type);

		boolean isIntegral(Class type);

		/** @return the default display format of the field (see FmtUtil) */
		Object getDisplayFormat(int index);

		int findField(String fieldName) throws NoSuchFieldException;

		/** @return the frequency of the field's time base, NaN when it has none */
		double getFrequencyInHz(int index);

		/** @return the unit of the field's values, "" when it has none */
		String getUnitName(int index);
	}

	/**
	 * Receives the changes of an input.
	 */
	public interface IDataListener
	{
		void onNewFormat(IFormat format);

		/**
		 * @param hint 1 changed, 2 added, 3 cleared, 4 removed; 0 when unknown
		 */
		void onUpdate(Object input, int index, int hint);

		void onDiscontinuity();

		void onReset();
	}

	IFormat getFormat(Object input);

	void registerListener(Object input, IDataListener listener);

	void unregisterListener(Object input, IDataListener listener);

	boolean isInputSupported(Object input);

	int getItemCount(Object input);

	Object getDataField(Object input, int item, int field);

	String getLabel(Object input, int item, int field);

	boolean isDataDiscontinuity(Object input, int item);

	/**
	 * The record is to come from createRecord of this input's format.
	 */
	void getDataRecord(Object input, int item, Object[] record);

	boolean isFieldValid(Object dataField);

	double convertToDouble(Object dataField);

	Object convertToLongOrString(Object dataField);

	/**
	 * A null or empty display unit formats the value without converting it.
	 */
	String format(Number value, String stringFormat, String displayUnit, IFormat format, int fieldIndex) throws UnitConversion.ConversionException;

	String format(long value, Object fmt) throws UnitConversion.ConversionException;

	String format(double value, double res, String stringFormat, String displayUnit, IFormat format, int fieldIndex) throws UnitConversion.ConversionException;

	String format(double value, double res, Object fmt) throws UnitConversion.ConversionException;

	String format(Object dataField, Object fmt) throws UnitConversion.ConversionException;

	boolean isFloating(Object dataField);

	boolean isIntegral(Object dataField);

	IDataDecorator createDecorator();

	IFindService getFindService();

	String getStatusText(Object input);

	String getStatusIcon(Object input);

	boolean getStatusVisible(Object input);

	String getStatusDetailedText(Object input);

	int getProgressValue(Object input);

	String getProgressText(Object input);

	boolean getProgressVisible(Object input);
}
