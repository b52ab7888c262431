/*
 * Exports buffer records to a delimited text file. writeCsv resolves the requested field names to
 * indices and has writeFormat write a header of name:type:format cells, with types from
 * findTypeString. It then writes one line per record in range, each value formatted by
 * formatString (or toString for full-precision floats), quoted by escape and joined by
 * getSeparator. A polling thread watching the progress monitor and a low-disk-space listener share
 * one cancel flag, which the row loop checks. The finally block closes the file, deletes it if
 * cancelled and removes the listener. The separator is chosen from the default locale once and
 * cached.
 */
package com.ti.dvt.datamodel.util;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.StringParserOperator;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.views.DataProvider;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.util.diskspacemonitor.DiskSpaceMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.eclipse.core.runtime.IProgressMonitor;

public class CSVUtil {

	/**
	 * 0 means not yet computed; once set it is kept for the life of the class.
	 */
	private static char separator = 0; 
	private static AbstractDataProvider dp = new DataProvider();
	
	public static char getSeparator() {
		if (separator == 0) {
			DecimalFormat  decimalFormat = new DecimalFormat();
			DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
			char decimalSeparator = symbols.getDecimalSeparator();
			// Locales with a comma decimal get ';' so that values such as "1,5" stay in one
			// column; all others get ','.
			if (decimalSeparator == ',')
				separator = ';';			
			else if (decimalSeparator == '.')
				separator = ',';
			else
				separator = ',';
		}
		return separator;
	}

	/**
	 * export data to csv file
	 * @param monitorObject
	 * @param fileName
	 * @param fieldsToExport      
	 * @param fieldsDisplayFormatView
	 * @param maxPrecisionFloat
	 * @param selectedRecords
	 * @param startRecord
	 * @param endRecord
	 * @param buffer
	 * @throws IOException 
	 */
	public static void writeCsv(Object monitorObject, String fileName, String[] fieldsToExport,
			String[] fieldsDisplayFormatView, boolean maxPrecisionFloat,
			Object[] selectedRecords, int startRecord, int endRecord,
			IBuffer buffer) throws IOException {

		IProgressMonitor monitor = (IProgressMonitor)monitorObject;
		IChannelDescriptor format = buffer.getFormat();
		// jobCancelled is set by the polling thread or the disk listener and read by the row loop;
		// jobDone tells the polling thread to stop.
		class ExportJobInfo { public boolean jobCancelled = false; public boolean jobDone = false; }
		final ExportJobInfo exportJobInfo = new ExportJobInfo();		// Allows inner class to access variables in outer classes
		
		class DiskSpaceMonitorListener implements DiskSpaceMonitor.IListener {
			public void onLowDiskSpace() {
				exportJobInfo.jobCancelled = true;
			}		
		}
		DiskSpaceMonitorListener diskSpaceMonitorListener = new DiskSpaceMonitorListener();
		// Registered before the file is opened, so the failure path below must remove it again.
		DiskSpaceMonitor.getInstance().addListener(diskSpaceMonitorListener);
		
		PrintWriter fileWriter = null;
		try {
			fileWriter = new PrintWriter(fileName);
		} catch (FileNotFoundException e) {
			Logger.error("", e);
			DiskSpaceMonitor.getInstance().removeListener(diskSpaceMonitorListener);
			return;
		}

		// write format
		if (fieldsToExport == null) {
			// With no field list, every field is exported in descriptor order.
			fieldsToExport = new String[format.fieldCount()];
			for (int i = 0; i < format.fieldCount(); i++)
				fieldsToExport[i] = format.fieldName(i);
		}
		int[] fieldIndicesToExport = new int[fieldsToExport.length];
		for (int i = 0; i < fieldIndicesToExport.length; i++) {
			try {
				fieldIndicesToExport[i] = format.findField(fieldsToExport[i]);
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
		writeFormat(fileWriter, fieldIndicesToExport, fieldsDisplayFormatView, format);

		int clientId = -1;
		// A proxy client is registered only when the whole buffer is exported; its id is passed to
		// getReferenceToRecord for each row.
		if (selectedRecords == null) {
			if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
				clientId = ((IBuffer.IProxyBuffer) buffer).registerClient("csv",
						fieldsToExport, null);
			}
		}

		// Checks the monitor once a second, so a cancel is seen up to about a second after it is
		// requested. The thread ends on cancel or when jobDone is set.
		Thread cancelCheckThread = new Thread(new Runnable() {
			public void run() {
				boolean exitThread = false;
				while (exitThread == false && exportJobInfo.jobDone == false) {
					try { Thread.sleep(1000); } catch (InterruptedException e) {}	// Sleep a 1000ms before checking for cancel
					if (monitor != null && monitor.isCanceled() == true) {
						exportJobInfo.jobCancelled = true;
						exitThread = true;
					}
				}
				
			}
		});
		cancelCheckThread.start();

		try {
		
		IDataField[] record = null;
		IDataField[] fields;
		String fieldDisplayFormat;
		String formattedString;

		try {
			// A reusable record filled by getRecord for non-proxy buffers; if creation fails it
			// stays null.
			record = buffer.getFormat().createRecord();
		} catch (IllegalAccessException e1) {
			Logger.error("", e1);
		} catch (InstantiationException e1) {
			Logger.error("", e1);
		}

		int recordCount;
		if (selectedRecords == null) {
			recordCount = buffer.count();
		} else {
			recordCount = selectedRecords.length;
		}

		// Clamps the end to the last record: with 50 records, endRecord -1 or 80 both become 49.
		if ((endRecord == -1) || (endRecord > (recordCount-1))) {
			endRecord = recordCount-1;
		}

		// With 250 records the step is 2, so the monitor advances by 2 every two rows; under 200
		// records the step is 1.
		int updateStep = Math.max(recordCount / 100, 1);
		int stepCounter = 0;

		for (int recordIndex = startRecord; recordIndex <= endRecord; recordIndex++) {
			if (selectedRecords == null) {
				if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
					// record will be modified by getReferenceToRecord().  Do
					// not modify the contents of the variables.
					record = (IDataField[]) ((IBuffer.IProxyBuffer) buffer)
							.getReferenceToRecord(recordIndex, clientId);
				} else {
					// the returned values will not be modified by any other
					// process
					buffer.getRecord(recordIndex, record);
				}
				fields = record;
			} else {
				// startRecord and endRecord index into selectedRecords here, not into the buffer.
				fields = (IDataField[]) selectedRecords[recordIndex]; // record already holds the needed types
			}
			for (int j = 0; j < fieldIndicesToExport.length; j++) {
				int index = fieldIndicesToExport[j];
				// The view's format list is indexed by column position j; without it the
				// descriptor's display format for the field is used.
				fieldDisplayFormat = null;
				if (fieldsDisplayFormatView != null)
					fieldDisplayFormat = fieldsDisplayFormatView[j];
				else {
					if (format.getDisplayFormat(index) != null)
						fieldDisplayFormat = format.getDisplayFormat(index).toString();
				}
				formattedString = null;
				// Full-precision floats skip display formatting and use toString.
				if (fields[index] instanceof FloatingPoint && (maxPrecisionFloat == true))
					formattedString = fields[index].toString();
				else
					formattedString = formatString(fieldDisplayFormat, fields[index]);

				if (fields[index] instanceof Label) {
					// double any quote characters inside labels
					formattedString = formattedString.replace("\"",
							"\"\"");
				}
				// Every value is quoted, numbers included.
				fileWriter
						.write(escape(formattedString, getSeparator()));
				if (j < fieldIndicesToExport.length - 1) {
					fileWriter.write(getSeparator());
				}
			}
			fileWriter.write("\n");

			stepCounter++;
			if (monitor != null && stepCounter == updateStep) {
				monitor.worked(stepCounter);
				stepCounter = 0;
			}

			// On the last record the leftover progress is reported and the monitor is closed. With
			// 250 records and step 2, 125 updates cover all rows and the remainder is 0.
			if (monitor != null && recordIndex == (recordCount - 1)) {
				monitor.worked(buffer.count() % updateStep);
				monitor.done();
			}
			// Checked after each row is written; the partial file is deleted in the finally block.
			if (exportJobInfo.jobCancelled == true) {
				exportJobInfo.jobDone = true;
				break;
			}
		}

		} finally {
			// Also stops the polling thread when the loop ends normally or throws.
			exportJobInfo.jobDone = true;
			fileWriter.flush();
			fileWriter.close();
			
			if (exportJobInfo.jobCancelled == true) {
				File deleteFile = new File(fileName);
				deleteFile.delete();
			}
			DiskSpaceMonitor.getInstance().removeListener(diskSpaceMonitorListener);
		}
	}
	
	
	/**
	 * A null format gives the field's toString, or "-" for a null field.
	 */
	private static String formatString(Object fmt, Object datafield) {
		String retVal = null;

		if (fmt == null)
			return (datafield != null ? datafield.toString() : "-");

		try {
			// Formats starting with a DEC, BIN, HEX or SCI prefix are reduced to that base
			// constant; any other format is passed whole. An empty result is retried with the full
			// format.
			if (fmt.toString().startsWith(FmtUtil.DEC))
				retVal = dp.format(datafield, FmtUtil.DEC);
			else if (fmt.toString().startsWith(FmtUtil.BIN))
				retVal = dp.format(datafield, FmtUtil.BIN);
			else if (fmt.toString().startsWith(FmtUtil.HEX))
				retVal = dp.format(datafield, FmtUtil.HEX);
			else if (fmt.toString().startsWith(FmtUtil.SCI))
				retVal = dp.format(datafield, FmtUtil.SCI);
			else
				retVal = dp.format(datafield, fmt);

			if (retVal == null || retVal.length() == 0)
				retVal = dp.format(datafield, fmt);
		} catch (UnitConversion.ConversionException e) {
			// On a unit-conversion failure, the string carried by the exception is written
			// instead.
			retVal = e.getStringValue();
			e.printStackTrace();
		}
		
		return retVal;
	}

	/**
	 * Each header cell is the field name followed by ":" and its parser type string, plus ":" and
	 * the lowercased display format when one exists. For a type with no known string only the name
	 * is written and a warning is logged.
	 */
	private static void writeFormat(PrintWriter fileWriter,
			int[] fieldIndicesToExport, String[] fieldsDisplayFormatView, IChannelDescriptor format) throws IOException {
		Class<IDataField> type;
		int fieldIndex;
		String parserType;
		String fieldDisplayFormat;
		for (int i = 0; i < fieldIndicesToExport.length; i++) {
			fieldIndex = fieldIndicesToExport[i];
			fileWriter.write(format.fieldName(fieldIndex));
			if (format.fieldType(fieldIndex) != null) {
				type = format.fieldType(fieldIndex);
				parserType = findTypeString(type);
				if (parserType != null) {
					fileWriter.write(':');
					fileWriter.write(parserType);
					fieldDisplayFormat = null;
					if (fieldsDisplayFormatView != null)
						fieldDisplayFormat = fieldsDisplayFormatView[i];
					else {
						if (format.getDisplayFormat(fieldIndex) != null)
							fieldDisplayFormat = format.getDisplayFormat(
									fieldIndex).toString();
					}
					if (fieldDisplayFormat != null) {
						fileWriter.write(':');
						fileWriter.write(fieldDisplayFormat.toString()
								.toLowerCase());
					}
				} else
					Logger.warn("Type '" + type
							+ "' Not Found, Using string type");
			}
			if (i < fieldIndicesToExport.length - 1) {
				fileWriter.write(getSeparator());
			}
		}
		fileWriter.write('\n');
		// Flushed so the header is on disk before any rows are written.
		fileWriter.flush();

	}

	@SuppressWarnings("unchecked")
	private static String findTypeString(Class atype) {
		String typeString = StringParserOperator.ExportTypeMap.get(atype);
		if (typeString != null) {
			return typeString;
		}
		String[] keys = StringParserOperator.TypeMap.keySet()
				.toArray(new String[0]);
		StringParserOperator.TypeInfo parserType = null;
		Class compType = null;
		for (int i = 0; i < keys.length; i++) {
			parserType = StringParserOperator.TypeMap.get(keys[i]);
			if (atype.equals(parserType.type)) {
				return keys[i];
			}
		}
		for (int i = 0; i < keys.length; i++) {
			parserType = StringParserOperator.TypeMap.get(keys[i]);
			compType = parserType.type;
			if (atype.isAssignableFrom(compType) && !keys[i].startsWith("hex")) {
				return keys[i];
			}
		}

		return null;
	}

	// wraps the input in quotes; escapeChar is not used
	public static String escape(String input, char escapeChar) {
		// Inner quotes are not doubled here; writeCsv does that only for Label values before
		// calling this.
		return new StringBuffer("\"").append(input).append("\"").toString();
	}
}
