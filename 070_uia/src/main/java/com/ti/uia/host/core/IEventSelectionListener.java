package com.ti.uia.host.core;

import java.util.EventListener;

/**
 * Interface definition for a callback to be invoked when an event is selected.
 */
public interface IEventSelectionListener extends EventListener {
	
	public class Selection {
		/**
		 * Boxed types are used so that a field can be null when the selection does not give it.
		 */
		public Integer seqNo;	
		public Long time;	 
		public String endpoint; 
		public Integer module;
		public Integer event;
		public byte[] payload;
	}
	
	/**
	 * Called when a selection is made
	 * @param record is the selected event record
	 */
	void onSelect(Selection record);
	
	/**
	 * Called on termination of the processing of events
	 */
	void onTerminate();
}
