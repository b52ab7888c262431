package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.ui.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Queue;

/**
 * Queue whose fields are identified by meaningful names instead of
 * fixed indexes [0, N-1] for specific data sets.
 * 
 * Data model accepts arbitrary data source
 * 
 * 1. descriptor may be defined by processors
 * 2. descriptor may be created from a class
 * 
 *
 */
public class NamedQueue implements IQueue<Record> {
	/**
	 * Backing store for every queue operation; subclasses assign it, and nothing here creates it,
	 * so a bare NamedQueue fails on first use.
	 */
	Queue<Record> queue;
	IChannelDescriptor descriptor;
	ArrayList<String> referenceFields = new ArrayList<String>();
	/**
	 * -1 means no primary reference field; offer only reads it when an adjuster exists, and
	 * setAdjustParameters creates one only for an index in range.
	 */
	int primaryRefFieldIdx = -1;
	FieldAdjuster fAdj = null;

	/**
	 * Adjusts the primary reference field if an adjuster is set, then queues the record.
	 * @return true if it successfully adds rec, otherwise false.
	 */
	@Override
	public boolean offer(Record o) {
		if(fAdj!=null) {
			// The field object inside the record is adjusted in place before queueing, so the
			// caller's record changes too.
			fAdj.adjust(o.getField(primaryRefFieldIdx));
		}
		return queue.offer(o);
	}

	@Override
	public Record poll() {
		return queue.poll();
	}

	@Override
	public Record peek() {
		return queue.peek();
	}

	@Override
	public int size() {
		return queue.size();
	}
	
	@Override
	public void clear() {
		queue.clear();
	}

	/**
	 * Not supported by this queue.
	 * @param  index position in queue
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Record get(int index) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only support classes that contain IDataField variables
	 * @param dataType
	 */
	@SuppressWarnings("unchecked")
	public void createChannelDescriptor(Class dataType) {
		// Replaces any previous descriptor, so calling this again with another class starts over
		// instead of appending fields.
		descriptor = new ChannelDescriptor(dataType.getSimpleName());
		Field[] dataFields = dataType.getFields();
		for(int i=0; i<dataFields.length; i++) {
			Field dataField = dataFields[i];
			String fieldName = dataField.getName();
			Class fieldType = dataField.getType();
			// A public field whose type is not an IDataField, or an add that returns -1, stops
			// here with an AssertionError.
			if(addField(fieldName, fieldType)==-1) {
				throw new AssertionError();
			}
		}
	}

	/**
	 * Add a field
	 * @param name
	 * @param type
	 * @return the index of added field; if the field already exists as a
	 * reference field, returns its existing index.
	 */
	public int addField(String name, Class type) {
		assert(descriptor!=null);
		assert(IDataField.class.isAssignableFrom(type));
		
		int nameIdx = 0;
		try {
			// A name the descriptor doesn't have yet is added as is; only a clash is handled
			// below.
			nameIdx = descriptor.findField(name);
		} catch (NoSuchFieldException e1) {
			descriptor.addField(name, type);
			return descriptor.fieldCount()-1;
		}
		
		// A shared reference field such as time maps every channel onto the same output column
		// instead of getting its own copy.
		if(isReferenceField(name)) {
			return nameIdx;
		}
		
		// Any other clash gets a numbered copy, e.g. a second "value" becomes "value 1", then
		// "value 2".
		name = createUniqueName(name);
		descriptor.addField(name, type);
		return descriptor.fieldCount()-1;
	}
	
	/**
	 * @return true on success, otherwise false
	 */
	public boolean addReferenceField(String name) {
		// Duplicates are accepted; isReferenceField only needs one match.
		return this.referenceFields.add(name);
	}
	
	public void setPrimaryRefFieldIndex(String name) {
		try {
			// Must run after the descriptor is set, and before setAdjustParameters, which reads
			// this index.
			this.primaryRefFieldIdx = descriptor.findField(name);
		} catch (NoSuchFieldException e) {
			primaryRefFieldIdx = -1;
			Logger.error("Failed to set reference field.");
		}
	}
	
	public void setAdjustParameters(double scale, double offset, double round) {
		// Without a valid primary field the adjuster is dropped, so offer queues records
		// unadjusted.
		if(primaryRefFieldIdx>=0 && primaryRefFieldIdx < descriptor.fieldCount()) {
			fAdj = new FieldAdjuster(descriptor.fieldType(primaryRefFieldIdx), scale, offset, round);
		}
		else {
			fAdj = null;
		}	
	}
	
	/**
	 * if fAdj is null, do nothing
	 * @param offset
	 */
	public void modifyOffset(double offset) {
		if(fAdj!=null) {
			fAdj.setOffset(offset);
		}
	}
	
	/**
	 * if fAdj is null, do nothing
	 * @param scale
	 */
	public void modifyScale(double scale) {
		if(fAdj!=null) {
			fAdj.setScale(scale);
		}
	}
	
	private boolean isReferenceField(String name) {
		for(int i=0; i<referenceFields.size(); i++) {
			// Exact, case-sensitive match.
			if(referenceFields.get(i).compareTo(name)==0) {
				return true;
			}
		}
		return false;
	}
	
	private String createUniqueName(String name) {
		assert(descriptor!=null);
		
		Integer x = new Integer(1);
		String newName = name;
		while(true) {
			try {
				descriptor.findField(newName);
			} catch (NoSuchFieldException e) {
				return newName;
			}
			// Suffixes are always built from the original name, not from the last candidate, so
			// names don't grow as "a 1 2".
			newName = name + " " + x.toString();
			x++;
			// Numbered copies can't outnumber existing fields, so with assertions on this catches
			// a search that never ends.
			assert(x<descriptor.fieldCount());
		}
	}

	public void setDescriptor(IChannelDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public IChannelDescriptor getDescriptor() {
		return descriptor;
	}

}
