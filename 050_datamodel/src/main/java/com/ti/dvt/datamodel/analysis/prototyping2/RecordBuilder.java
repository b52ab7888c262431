package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class for building new data records
 * 
 */

public class RecordBuilder {
	
	/**
	 * Record wraps ChannelDescriptor with IDataField[] as a logic record/message generator.
	 * 
	 */
	public static class Record {
		public ChannelDescriptor cd;
		public ArrayList<IDataField> data = null;
		
		/**
		 * pass-thru mechanism that bridges within Decoder path.
		 * Maps incoming DataField object and new record's data field.
		 */
		TreeMap<Integer, Integer> passthruMap = new TreeMap<Integer, Integer>();
		
		/**
		 * field count
		 */
		int fCount = 0;
		
		/**
		 * Constructing a new Record by assigning a new record name/label. 
		 * 
		 * @param String name : new record name
		 */
		public Record(String name) {
			// The descriptor and the data list grow together, so field index i in cd matches
			// data.get(i).
			cd = new ChannelDescriptor(name);
			data = new ArrayList<IDataField>();
		}
		
		/**
		 * Add a DataField
		 * 
		 * @param String name - field's name
		 * @param IDataField - DataField object to be added
		 * @return int - new field count
		 */
		public int addField(String name, IDataField dataObj) {
			cd.addField(name, dataObj.getClass());
			data.add(dataObj);
			return cd.fieldCount();
		}
		
		/**
		 * Pass-thru a DataField object in an incoming message.
		 * 
		 * @param IChannelDescriptor fmt : ChannelDesciptor of the incoming message
		 * @param String name : a field's name to be passed-thru from incoming msg
		 * @param (OPTIONAL) String newName : optional, the field's rename, if any. null is specified, keep old name.
		 * @return IDataField : new DataField is bridged with source message that can be used for other purpose;
		 * 		null when incoming message does not have a field named [name] or the field cannot be instantiated.
		 */
		public IDataField addPassthru(IChannelDescriptor fmt, String name, String newName) {
			if (fmt == null) { return null; }
			if (newName == null) { newName = name; }
			IDataField newObj = null;
			try {
				int idx = fmt.findField(name);
				// The new field is a blank instance of the incoming field's class; values arrive
				// only later through doPassthru.
				newObj = (fmt.fieldType(idx)).newInstance();
				// addField returns the new count, so minus one is the index just added.
				int idx2 = addField(newName, newObj) - 1;
				// Keyed by incoming index; passing the same source field twice keeps only the
				// latest output index.
				passthruMap.put(idx, idx2);
			}
			catch (NoSuchFieldException ex) { return null; }
			catch (InstantiationException ex) { return null; }
			catch (IllegalAccessException ex) { return null; }
			return newObj;
		}
		
		/**
		 * Pass-thru DataField objects from an incoming message as a bulk operation.
		 * Only the fields named in the given list are bridged.
		 * Do nothing if fmt is null.
		 * No rename in this bulk operation.
		 * 
		 * @param IChannelDescriptor fmt : ChannelDesciptor of the incoming message
		 * @param ArrayList<String> : a list of field name to be bridged.
		 */
		public void addPassthru(IChannelDescriptor fmt, ArrayList<String> fields) {
			if (fmt == null) { return; }
			for (int i = 0; i < fmt.fieldCount(); i++) {
				String fname = fmt.fieldName(i);
				// Walks the incoming format's order, not the list's, so output fields follow
				// source order; names absent from fmt are ignored. A null list throws.
				if (fields.contains(fname)) { addPassthru(fmt, fname, null); }
			}
		}
		
		/**
		 * Pass-thru DataField objects from an incoming message as a bulk operation.
		 * Method uses a ArrayList<String> parameter to filter "what no need to bridge".
		 * No rename in this bulk operation.
		 * 
		 * @param IChannelDescriptor fmt : ChannelDesciptor of the incoming message
		 * @param ArrayList<String> : a list of field name NOT to be bridged.
		 */
		public void addPassthruAll(IChannelDescriptor fmt, ArrayList<String> except) {
			if (fmt == null) { return; }
			for (int i = 0; i < fmt.fieldCount(); i++) {
				String fname = fmt.fieldName(i);
				// perform a simple filer on given field names.
				if (except.contains(fname)) { continue; }
				addPassthru(fmt, fname, null);
			}
		}
		/**
		 * Append DataField objects by reflecting the public fields of dataObj.
		 * Fields that are not IDataField objects are rejected with a RuntimeException.
		 * 
		 * @param Object obj : a data-object containing IDataField objects.
		 * 
		 */
		public void appendByObj(Object dataObj) {
			if (dataObj == null) { return; }
			Class dataClass = dataObj.getClass();
			// getFields returns only public fields, including inherited ones; the order is not
			// guaranteed by reflection.
			Field[] fields = dataClass.getFields();
			for (int i=0; i < fields.length; i++) {
				Field field = fields[i];
				Object fieldObj;
				try {
					fieldObj = field.get(dataObj);
					String fieldName = field.getName();
					// A null value in a field declared as IDataField passes this test and then
					// fails in addField when getClass is called on it.
					if (IDataField.class.isAssignableFrom(field.getType()) || fieldObj instanceof IDataField) {
						// directly add in IDataField and throws exception in addField.
						addField(fieldName, (IDataField)fieldObj); 
						continue; 
					} else { 
						throw new RuntimeException("Non-IDataField type is not supported"); 
					}
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e.getMessage());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		
		/**
		 * Do passthru from i DataField objects to o DataField objects of its own DataField[];
		 * @param inRec
		 * i DataField objects from a previous stage Decoder or prior Record. 
		 */
		public void doPassthru(IDataField[] inRec) {
			// Every mapped incoming index must exist in inRec or the lookup throws
			// ArrayIndexOutOfBoundsException.
			if (passthruMap == null) { return; }
			for (Map.Entry<Integer, Integer> e : passthruMap.entrySet()) {
				IDataField inField = inRec[e.getKey()];
				IDataField outField = data.get(e.getValue());
				// Copies values into the record's own fields, so records built by reflection
				// update the source object's fields in place.
				outField.copy(inField);
			}
		}
		
		/**
		 * returns the underlying field values.
		 * 
		 * @return IDataField[] : current container's IDataField[], null if there is no data list.
		 */
		public IDataField[] getFields() {
			if (data == null) { return null; }
			// Returns a new array each call, but the elements are the live field objects.
			IDataField[] fields = new IDataField[data.size()];
			for (int i = 0; i < data.size(); i++) {
				fields[i] = data.get(i);
			}
			return fields;
		}
	}
	
	/**
	 * On a given Object (container), reflect the object and return a DataField[] directly from that object.
	 * @param name of the new Record
	 * @param dataObj
	 * @return newRecord with its fields refer back to dataObj's fields
	 */
	public static Record buildRecordByObj(String name, Object dataObj) {
		if (dataObj == null) { return null; }
		Record rec = new Record(name);
		rec.appendByObj(dataObj);
		return rec;
	}
}
