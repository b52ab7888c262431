package com.ti.dvt.rta.interfaces;

/** 
 * Interfaces for creating RTAServer instance.
 *
 */
public interface IRTAServer {  

	/**
	 * Checked exception thrown from an RTA server methods.
	 */
	public static class RtaServerException extends Exception {
		/**
		 * Every server accessor throws this checked exception, so callers must handle failure when
		 * getting each helper.
		 */
		private static final long serialVersionUID = 1L;
		
		/** Constructs a RtaServerException */
		public RtaServerException() {
			super();
		}
    
		/**
		 * Constructs a RtaServerException with the specified detail message.
		 * 
		 * @param message the detail message
		 */
		public RtaServerException(String message) {
			super(message);
		}
    
		/**
		 * Constructs a RtaServerException with the specified detail message and cause.
		 * 
		 * @param message the detail message 
		 * @param cause the cause (which is save for later retrieval by the getCause() method)
		 */
		public RtaServerException(String message, Throwable cause) {
			// Keeps the lower-level failure so callers can reach it through getCause.
			super(message,  cause);
		}
	}
	
	/**
	 * Get MetaData object.
	 * 
	 * @return IMetaData
	 * @throws RtaServerException
	 */
	public IMetaData getMetaDataObject() throws RtaServerException;
	
	/**
	 * Get Control object.
	 * 
	 * @return IControl
	 * @throws RtaServerException
	 */
	public IControl getControlObject() throws RtaServerException;
	
	/**
	 * This API provide mechanisms to create required IDataCollector objects.
	 * 
	 * @return - DataCollector object.
	 * @throws RtaServerException
	 */
	public IDataCollector getDataCollectorObject() throws RtaServerException;

	/**
	 *  This API provide mechanisms to create required IDecoder object.
	 * 
	 * @return IDecoder
	 * @throws RtaServerException 
	 */
	public IDecoder getDecoderObject() throws RtaServerException;
	
	/**
	 * Terminate helper objects
	 */
	public void terminate() throws RtaServerException;	
}
