package com.ti.uia.host.core;

import java.util.Properties;

/**
 * represents a runtime event instance
 */
public class EventRecord {
	public long     sequenceNum;		
	public long     timestamp;
	public long     globalTimestamp;
	public int      moduleID;
	public int      eventID;
	public long[]   args;
	public byte[]   payload = null; // logical view of the payload that the event was based on.
	public int      payloadSize; // logical payload size because of re-encoding.
	public int      loggerID;
	public int      idxInLog;
	public int      priority;
	public int      type;
	public int      recLength;
	public String   moduleName;
	public int      parentModuleID;
	public String   parentModuleName;
	public String   eventName;
	public String   formatString;
	public String[] argStrings;
	public String   formattedMsg;
	public EndpointMetaModel.Event    evtObj;
	public EndpointMetaModel.Module   modObj;
	public EndpointMetaModel.Module   parentModObj;
	
	//If a host needs to attach random information to the Event Record, this is the map...
	public Properties exProperties = new Properties();
	
	//Specific to UAPacket Events as a Service
	public String   master;
	public int      masterID;
	public int      endpointID;
	public int      processID;
	
	/**
	 * Default ctor
	 */
	public EventRecord() { ; }
	
	public void reset() {
		// Most ids are reset to -1 rather than 0, so 0 stays a valid id; globalTimestamp is not
		// reset.
		eventID     = -1;
		args        = null;
		payload     = null;
		recLength   = 0;
		type        = 0;
		priority    = 0;
		sequenceNum = -1;
		moduleID    = -1;
		timestamp   = -1;
		payloadSize = 0;
		parentModuleID   = -1;
		endpointID  = -1;
		processID   = -1;
		moduleName  = null;
		eventName   = null;
		formatString = null;
		argStrings  = null;
		parentModuleName  = null;
		formattedMsg = null;
		master       = null;
		masterID     = -1;
		loggerID     = -1;
		idxInLog     = -1;
		exProperties.clear();

		evtObj       = null;
		modObj       = null;
		parentModObj = null;		
	}
	
	/**
	 * These give deep copies, so changes to the copy's arrays do not reach the source.
	 */
	long[] cloneArray(long[] src) {
		if (src == null) {
			return null;
		}
		
		long[] dst = new long[src.length];
		System.arraycopy(src, 0, dst, 0, src.length);
		return dst;
	}
	
	byte[] cloneArray(byte[] src) {
		if (src == null) {
			return null;
		}
		
	    byte[] dst = new byte[src.length];
	    System.arraycopy(src, 0, dst, 0, src.length);
	    return dst;
	}	
	
	/**
	 * copies the specified source record to this event record
	 * @param src the record to copy from
	 */
	public void copy(EventRecord src) {
		eventID      = src.eventID;
		args         = cloneArray(src.args);
		payload      = cloneArray(src.payload);
		recLength    = src.recLength;
		type         = src.type;
		priority     = src.priority;
		sequenceNum  = src.sequenceNum;
		moduleID     = src.moduleID;
		timestamp    = src.timestamp;
		payloadSize  = src.payloadSize;
		endpointID   = src.endpointID;
		processID    = src.processID;
		parentModuleID   = src.parentModuleID;
		moduleName   = src.moduleName;
		eventName    = src.eventName;
		formatString = src.formatString;
		// argStrings and the metadata objects are shared, not copied; globalTimestamp, master,
		// masterID, loggerID, idxInLog and exProperties are not copied at all.
		argStrings   = src.argStrings;
		parentModuleName  = src.parentModuleName;
		formattedMsg = src.formattedMsg;
		
		evtObj       = src.evtObj;
		modObj       = src.modObj;
		parentModObj = src.parentModObj;
	}
	
	/**
	 * clones this record
	 * @return clone of this
	 */
	@Override
	public EventRecord clone() {
		EventRecord dst = new EventRecord();
		dst.copy(this);
		return dst;
	}	
}
