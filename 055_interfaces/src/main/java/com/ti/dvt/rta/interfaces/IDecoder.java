package com.ti.dvt.rta.interfaces;

/**
 * Decodes raw log records into LogEvent objects, using the record id to find module, event and
 * argument layout.
 */
public interface IDecoder {
	static class InsufficientDataException extends Exception {
		private static final long serialVersionUID = 1L;
		int expected;
		int actual;
		
		/**
		 * With this constructor getMessage reports zero for both counts.
		 */
		public InsufficientDataException() {
		}
		
		/**
		 * Both counts are in bytes; getMessage reports them, so pass the required size first and
		 * the size actually present second.
		 */
		public InsufficientDataException(int expected, int actual) {
			this.expected = expected;
			this.actual = actual;
		}
		
		@Override
		public String getMessage() {
			return "Need " + expected + " bytes to decode but only get " + actual + ".";
		}
		
	}

	/**
	 * Decode LogEvent.
	 * 
	 * The records Id value provides a mapping from the module name, event name and arg types
	 * to the corresponding values present in the MetaData file 
	 * 
	 * @param recordId 	- Id of a record (module and event)
	 * @param nBuff 	- Buffer that holds record bytes
	 * @param index  	- index of where data starts in Buffer.
	 * 
	 * @throws InsufficientDataException if not enough bytes exist in the buffer to decode the event
	 * 
	 * @return - Fully decoded event.
	 */
	LogEvent decode(int recordId, byte nBuff [], int index) throws InsufficientDataException;
	

	/**
	 * Interface for logging events.
	 */
	public interface LogEvent {
		/**
		 * Everything below is read-only; implementations expose already decoded values.
		 */
		long getTimestamp();
		long getSequenceNum();
		
		int getModuleID();
		int getEventID();
		long [] getArgs();
		
		String getModuleName();
		String getEventName();
		String getFormatString();
		String getFormattedMsg();
		
		/**
		 * Returns the size of the raw packet data from which this event was decoded.
		 * 
		 * @return int
		 */
		int getRawByteSize();
		
		@SuppressWarnings("javadoc")
		public String lookupArgStr(int i);
	}

}
