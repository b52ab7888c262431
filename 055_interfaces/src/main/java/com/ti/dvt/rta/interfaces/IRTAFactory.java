package com.ti.dvt.rta.interfaces;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;

/** 
 * Interfaces for creating an RTA server instance.
 */
public interface IRTAFactory {
	
	/**
	 * Exception from RTA factory.
	 */
	public static class RTAFactoryException extends Exception {
		/**
		 * Only the checked exception type matters to callers; it holds no state of its own.
		 */
		private static final long serialVersionUID = 1L;
		
		/** 
		 * Constructs a RTAFactoryException 
		 */
		public RTAFactoryException() {
			super();
		}
		
		/**
		 * Constructs a RTAFactoryException with the specified detail message.
		 * @param message the detail message
		 */
		public RTAFactoryException(String message) {
    		super(message);
    	}
		
		/**
		 * Constructs a RTAFactoryException with the specified detail message and cause.
		 * @param message the detail message 
		 * @param cause the cause (which is save for later retrieval by the getCause() method)
		 */
		public RTAFactoryException(String message, Throwable cause) {
			super(message, cause);
		}
	}
	
    /**
     * Creates a server for the named class; any failure comes back as RTAFactoryException, with
     * the underlying cause kept where one exists.
     */
    public IRTAServer createServer(ScriptingEnvironment scriptEnv, String className) throws RTAFactoryException;
}
