/*
 * Prints a record's fields to standard output as one comma-separated line, using each field's
 * toString.
 */
package com.ti.dvt.datamodel.util;

import com.ti.dvt.datamodel.core.IDataField;

/**
 * Data Model utilities.
 */
public class DataModelUtil {
	
	public static void print(IDataField[] data) {
		int index = 0;
		StringBuffer stringBuffer = new StringBuffer(100);

		for (IDataField d : data) {
			stringBuffer.append(d.toString());
			// Adds a comma after every field except the last.
			if (index < data.length - 1) {
				stringBuffer.append(",");
			}
			index++;
		}
		System.out.println(stringBuffer);
	}
}
