package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class assigns an integer identifier to each unique key, in the order they arrive.
 * The assigned identifier is appended to the input record.
 */
public class FieldEnumerator extends Translator implements IBuffer {
	
	/**
	 * In-memory map from each unique key to its assigned identifier.
	 */
	class DataFieldEnumTable {
		/**
		 * Identifiers are size*skip+start; with start 0 and skip 1 the third new key gets 2.
		 * Nothing here changes either field.
		 */
		private int start = 0;
        private int skip = 1;
		HashMap<IDataField, UInteger>	imap = new HashMap<IDataField, UInteger>();
		
		/**
		 * Get the associated UInteger if the given IDataField exists in the map
		 * @param src - IDataField to lookup
		 * @return - if src exists, the associated UInteger is returned, Null otherwise.
		 */
		public UInteger get(IDataField src) {
			// Lookup goes through compareTo rather than hashCode/equals, so keys that compare
			// equal match even if the map would treat them as distinct. The cost is a linear scan
			// on every lookup.
			IDataField key = findKey(src);
			// Fetching with the stored key, not src, is what makes the hash lookup succeed when
			// src only compares equal.
			if (key!=null) return imap.get(key);
			return null;
		}
		
		/**
		 * Add the IDataField to the map. If it already exists, the previous value is returned.
		 * @param src
		 * @return - if src already exists, the associated UInteger is returned, else a new UInteger is created and returned.
		 */
		public UInteger add(IDataField src) {
			UInteger val = get(src);
			if (val!=null) return val;

			// The key is cloned because callers pass record fields that get overwritten by later
			// records; storing src itself would let the key change under the map.
			IDataField key = (IDataField)src.clone();
			// The identifier comes from the count before insertion, so identifiers stay dense and
			// in arrival order. This holds only because nothing is ever removed except by clear.
			val = new UInteger(imap.keySet().size()*skip+start);
			imap.put(key, val);
			return val;
		}
		
		/**
		 * Clear the internal map
		 */
		public void clear() {
			imap.clear();
		}
		
		/**
		 * Return the size of the map
		 * @return
		 */
		public int size() {
			return imap.keySet().size();
		}
		
		/**
		 * Get the Map Entry at the given index offset.
		 * @param idx - index offset of Map Entry to return.
		 * @return - Map Entry corresponding to given index offset. Null if not found.
		 */
		@SuppressWarnings("unchecked")
		public Map.Entry<IDataField, UInteger> getMapEntry(int idx) {
			if (idx<0 || idx>=size()) return null;
			// The index follows HashMap iteration order, not the order identifiers were assigned.
			// It is rebuilt as a full copy on every call, so scanning all records costs quadratic
			// time.
			return (Map.Entry<IDataField, UInteger>)(new ArrayList(imap.entrySet()).get(idx));
		}

		/**
		 * Iterate the internal map for a matching Idatafield
		 * @param src
		 * @return
		 */
		private IDataField findKey(IDataField src) {
			// Returns the first key that compares equal. If two stored keys both match src, which
			// one is found depends on hash order.
			Iterator<IDataField> iter = imap.keySet().iterator();
			IDataField key;
			
			while(iter.hasNext()) {
				key = iter.next();
				if (key.compareTo(src)==0) return key;
			}
			
			return null;
		}
		
	}


	/**
	 * This map backs both the appended identifier and the IBuffer view, so clearing it restarts
	 * numbering at start and empties the buffer.
	 */
	DataFieldEnumTable indexMap = new DataFieldEnumTable();
	private int fieldIndex = -1, outFieldIndex = -1;
	private String inFieldName;
	
    /** input for this processor as received from the DataModel */
    private IChannelDescriptor	inFmt = null;

    /** output for this processor to send to DataModel (extension of listed formats) */
    private IDataField[] outRecord;
    
    /** default output, assigned to new data field's unique ID */
    private UInteger defaultOut = new UInteger();
    
    /** boolean flag indicating if processor is ready to accept data for processing */
    private boolean readyToProcess = false;
    
    /** reference to buffer format */
    private IChannelDescriptor buffFmt = null;
    

	@Override
	public void processInput(IDataField[] data) {
		// Processing is gated on a usable configuration; until inFieldName resolves to an input
		// field every record is dropped silently.
		if (!readyToProcess) {
			reconfigure();
			if (!readyToProcess) return;
		}
    	
		//copy inputs to output
		for (int i = 0; i < data.length; i++) {
			// This assumes data has no more entries than the input format; the extra slot at
			// outFieldIndex is written separately below.
			outRecord[i].copy(data[i]);
		}
		
		//copy default to end field
		outRecord[outFieldIndex].copy(defaultOut);

        if (fieldIndex>=0) {
        	UInteger idx = getOrAdd(data[fieldIndex]);
            // The identifier is copied into the output field, not aliased, so the value stored in
            // the map is never shared with the outgoing record.
            if (idx!=null) ((UInteger)outRecord[outFieldIndex]).copy(idx);
    	}

        output.sendInput(outRecord);
		
	}

	boolean isEndOfData=false;
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.Translator#processDiscontinuity(java.lang.String)
	 */
	@Override
	public void processDiscontinuity(String msg) {
		// Only this exact message marks end of data; any other discontinuity is forwarded without
		// changing the flag.
		if (msg.equals("End of Data")) {
			isEndOfData = true;
		}
		output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);
	}
	
	@Override
	public boolean isEndOfData(){
		return isEndOfData;
	}
	
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		inFmt = fmt;
        reconfigure();
	}
	
	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.Translator#reset()
	 */
	@Override
	public void reset() {
		// Reset clears the enumeration, so identifiers assigned after a reset start again from the
		// beginning and can repeat earlier ones.
		clear();
		isEndOfData = false;
	}
	
	private void reconfigure() {
	    readyToProcess = false;
		// Reconfiguring always discards existing identifiers, including when only the field name
		// changed.
		reset();
		updateFieldIndex();
		// An unknown field name leaves fieldIndex at -1 and readyToProcess false, so processInput
		// drops data until a later reconfigure succeeds.
		if (fieldIndex<0) return;
		createOutRecord();
		if (outRecord==null) return;
		readyToProcess = true;
	}
	
	private void updateFieldIndex() {
		fieldIndex = -1;
		if (inFmt==null) return;

		try {
			// A missing field is not an error here; fieldIndex stays -1.
			fieldIndex = inFmt.findField(inFieldName);
		} catch(NoSuchFieldException ex) {	//eat exception
		}
	}
	
	/**
	 * Set up the data containers
	 */
	private void createOutRecord() {
    	outRecord = null;
		if (inFmt==null) return;
    	if ( (fieldIndex<0) || (fieldIndex>=inFmt.fieldCount()) ) return;
		IChannelDescriptor outFmt = new ChannelDescriptor(getName());
		int i;
		
		//add all the input fields to output format
		for (i=0; i<inFmt.fieldCount(); i++) {
			outFmt.addField(inFmt.fieldName(i), inFmt.fieldType(i));
		}
		
		// After the loop i equals the input field count, so the appended field sits right after
		// the copied input fields.
		outFieldIndex = i;	//index to new field
		// The new field is named "e" plus the enumerated field's name; for a field "Task" it is
		// "eTask".
		outFmt.addField("e"+inFmt.fieldName(fieldIndex), UInteger.class); //assign new field ID
		output.setFormat(outFmt);
		outRecord = null;
		
		try {
			// A failed record creation leaves outRecord null, which keeps readyToProcess false in
			// reconfigure.
			outRecord = outFmt.createRecord();
		} catch (IllegalAccessException e) {
			return; 
		} catch (InstantiationException e) {
			return;
		}
		
		// The buffer view has two columns, key then identifier, matching getRecord and getField
		// indices 0 and 1.
		buffFmt = new ChannelDescriptor("EnumOut");
		buffFmt.addField(inFmt.fieldName(fieldIndex), inFmt.fieldType(fieldIndex));
		buffFmt.addField("e"+inFmt.fieldName(fieldIndex), UInteger.class);
	}
	
	/**
	 * Insert a new entry to the map for the given Key, or returns an existing entry if the key exists.
	 * @param key - IDataField to find or insert identifier.
	 * @return - A UInteger identifier associated with the given key.
	 */
	private UInteger getOrAdd(IDataField key) {
		UInteger index;
		
		index = indexMap.add(key);
		
		return index;		
	}

	/**
	 * @return the inFieldName
	 */
	public String getInFieldName() {
		return inFieldName;
	}

	/**
	 * @param inFieldName the inFieldName to set
	 */
	public void setInFieldName(String inFieldName) {
        // A repeated name is ignored, so setting the same field again does not clear identifiers
        // already assigned.
        if (this.inFieldName!=null && inFieldName!=null)
            if (this.inFieldName.compareTo(inFieldName)==0) return;

        Object oldObj=this.inFieldName;
        this.inFieldName = inFieldName;

        if (model!=null) {
            model.firePropertyChangeEvent(this, "inFieldName", oldObj, inFieldName);
            // The model is told before the local reconfigure runs, so listeners see the new name
            // before this processor's state is rebuilt.
            model.configureProcessor(this);
        }
        
        this.reconfigure();
	}

	/**
	 * Returns the properties for the inFieldName property.
	 * @return	- inFieldName properties
	 */
	public static Object getInFieldNameInfo() {
		PropertyInfo p = new PropertyInfo(0);
		p.setLabel("Field to Enumerate");
		return p;
	}
	
	/** features related to IBuffer interface **/
    private ArrayList<IUpdateEvent> updateEventHandlers = new ArrayList<IUpdateEvent>();
    private ArrayList<INewFormatEvent> newFormatEventHandlers = new ArrayList<INewFormatEvent>();
    private ArrayList<IDiscontinuityEvent> newDiscontinuityEventHandlers = new ArrayList<IDiscontinuityEvent>();
    private ArrayList<IResetEvent> newResetEventHandlers = new ArrayList<IResetEvent>();
    
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#addUpdateEventListener(com.ti.dvt.datamodel.core.IBuffer.IUpdateEvent)
     */
    @Override
    public boolean addUpdateEventListener(IUpdateEvent handler) {
        return updateEventHandlers.add(handler);
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#removeUpdateEventListener(com.ti.dvt.datamodel.core.IBuffer.IUpdateEvent)
     */
    @Override
    public boolean removeUpdateEventListener(IUpdateEvent handler) {
        return updateEventHandlers.remove(handler);
    }

    public void fireUpdateEvent(Object ref, int iRecord, int iHint) {
        for (int i = 0 ; i < updateEventHandlers.size(); i++) {
        	updateEventHandlers.get(i).onUpdate(ref, iRecord, iHint);
        }
    }

    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#addNewFormatEventListener(com.ti.dvt.datamodel.core.IBuffer.INewFormatEvent)
     */
    @Override
    public boolean addNewFormatEventListener(INewFormatEvent handler) {
        return newFormatEventHandlers.add(handler);
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#removeNewFormatEventListener(com.ti.dvt.datamodel.core.IBuffer.INewFormatEvent)
     */
    @Override
    public boolean removeNewFormatEventListener(INewFormatEvent handler) {
        return newFormatEventHandlers.remove(handler);
    }

    public void fireNewFormatEvent() {
        for (int i = 0 ; i < newFormatEventHandlers.size(); i++) {
        	newFormatEventHandlers.get(i).onNewFormat(buffFmt);
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#addDiscontinuityEventListener(com.ti.dvt.datamodel.core.IBuffer.IDiscontinuityEvent)
     */
    @Override
	public boolean addDiscontinuityEventListener(IDiscontinuityEvent handler) {
        return newDiscontinuityEventHandlers.add(handler);
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#removeDiscontinuityEventListener(com.ti.dvt.datamodel.core.IBuffer.IDiscontinuityEvent)
     */
    @Override
	public boolean removeDiscontinuityEventListener(IDiscontinuityEvent handler) {
        return newDiscontinuityEventHandlers.remove(handler);
    }

    public void fireDiscontinuityEvent(String msg) {
        for (int i = 0 ; i < newDiscontinuityEventHandlers.size(); i++) {
        	newDiscontinuityEventHandlers.get(i).onDiscontinuity(msg);
        }
    }

    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#addResetEventListener(com.ti.dvt.datamodel.core.IBuffer.IResetEvent)
     */
    @Override
	public boolean addResetEventListener(IResetEvent handler) {
        return newResetEventHandlers.add(handler);
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#removeResetEventListener(com.ti.dvt.datamodel.core.IBuffer.IResetEvent)
     */
    @Override
	public boolean removeResetEventListener(IResetEvent handler) {
        return newResetEventHandlers.remove(handler);
    }

    public void fireResetEvent() {
        for (int i = 0 ; i < newResetEventHandlers.size(); i++) {
        	newResetEventHandlers.get(i).onReset();
        }
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#clear()
     */
    @Override
    public void clear() {
    	indexMap.clear();
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#count()
     */
    @Override
    public int count() {
        return indexMap.size();
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getField(int, int)
     */
    @Override
    public IDataField getField(int iRecord, int iField) {
        // An out-of-range index gives a null entry, and the cast and access in the overload then
        // fail with a NullPointerException.
        return getField(getReferenceToRecord(iRecord), iField);
    }

    @Override
    public void getRecord(int iRecord, IDataField[] buffer) {
        getRecord(getReferenceToRecord(iRecord), buffer);
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getFormat()
     */
    @Override
    public IChannelDescriptor getFormat() {
        return buffFmt;
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getReferenceToRecord(int)
     */
    @Override
    public Object getReferenceToRecord(int iRecord) {
       return indexMap.getMapEntry(iRecord);
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getRecord(java.lang.Object, com.ti.dvt.datamodel.core.IDataField[])
     */
    @SuppressWarnings("unchecked")
	@Override
    public void getRecord(Object ref, IDataField[] buffer) {
        Map.Entry<IDataField, UInteger> entry = (Map.Entry<IDataField, UInteger>) ref;
        // buffer must have at least two slots; the stored key and value are put in directly, not
        // copied, so changing them changes the map.
        buffer[0]=entry.getKey();
        buffer[1]=entry.getValue();
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getField(java.lang.Object, int)
     */
    @SuppressWarnings("unchecked")
	@Override
    public IDataField getField(Object ref, int iField) {
        Map.Entry<IDataField, UInteger> entry = (Map.Entry<IDataField, UInteger>) ref;
        
    	if (iField==0) {
        	return entry.getKey();
    	} else if (iField==1) {
    		return entry.getValue();
    	}
    	
    	return null;
    }
    
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getDataModel()
     */
    @Override
    public DataModel getDataModel() {
        return model;
    }
    

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getMetadataProvider()
     */
    @Override
    public IMetadataProvider getMetadataProvider() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#getMetadataStore()
     */
    @Override
    public MetadataStore getMetadataStore() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IBuffer#isBufferType(java.lang.Class)
     */
    @Override
    public boolean isBufferType(Class<?> type) {
        // This is true for any type this instance is assignable to, including IBuffer and
        // Translator.
        return type.isInstance(this);
    }

}
