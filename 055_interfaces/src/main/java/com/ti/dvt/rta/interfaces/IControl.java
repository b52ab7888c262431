package com.ti.dvt.rta.interfaces;

import java.io.IOException;

/**
 * The overall Interface for Control operations. Each Control
 * Protocol needs to implement this Interface.
 */
public interface IControl {
	/**
	 * Interface to be notified when async call is done.
	 */
	public interface IAsyncResponse {
		/**
		 * Called when done.
		 */
		public void done();
		
		/**
		 * Set Response Type.
		 * 
		 * @param type - Type of response
		 */
		void setResponseType(Class<?> type);
		
		/**
		 * Set Response - should be of type the same as 
		 * specified in setResponseType method.
		 * 
		 * @param response - response.
		 */
		public void setResponse(Object response);
		
		/**
		 * Set Error.
		 * 
		 * @param subject
		 */
		public void setError(String subject);
	}

	/**
	 *  Request the target to send the current CPU frequency
     * of the target being controlled. The speed will be reported
     * back via an asynchronous upcall.
	 * 
	 * @param response - Response when complete.
	 */
	void getCPUSpeed(IAsyncResponse response);
		
    /**
     * Enable logging for this module name.
     * @param response - Response when complete.
     * @param moduleName - Module to enable logging for.
     */
    void enableLogging(IAsyncResponse response, String moduleName);
    
    /**
     * Disable logging for this module name.
     * 
     * @param response - Response when complete.
     * @param moduleName - Module to disable loogging for.
     */
    void disableLogging(IAsyncResponse response, String moduleName);
   
    /**
     * Get Logging state for this module name.
     * 
     * @param response - true, Logging is enabled, otherwise false.
     * @param moduleName - Module to get the state of.
     */
    void getLoggingState(IAsyncResponse response, String moduleName);
    
    /**
     * Resets module logger on the target for the module name.
     * 
     * @param response - Response when complete.
     * @param moduleName - Module to reset the logger for.
     */
    void resetLogger(IAsyncResponse response, String moduleName);
    
    /**
     * Get the current logging configuration for this module.
     * 
     * @param response - Configuration
     * @param moduleName - Module to get configuration for.
     * @throws Exception
     */
    void getLogConfig(IAsyncResponse response, String moduleName) throws Exception;
    
    /**
     * Set the current logging configuration for this module.
     * 
     * @param response - Configuration
     * @param moduleName - Module to set configuration for.
     * @throws Exception
     */
    void setLogConfig(IAsyncResponse response, String moduleName, ILogConfig config) throws Exception;
    
    /**
     * Return the initial logging configuration for this module.
     * @param moduleName - Module to get configuration for.
     * @return - The initial configuration of this module.
     */
    ILogConfig getInitialLogConfig(String moduleName);

    /**
     * Get Logger associated with this module.
     * 
     * @param moduleName - Module to get the logger from.
     * 
     * @return - Logger for module name.
     */
    String getModuleLogger(String moduleName);

    /**
     * Return all modules associated with this logger.
     * 
     * @param loggerName - Logger name
     * @return - Array of Module names associated to this logger.
     */
    String[] getLoggersModules(String loggerName);
    
    /**
     * Stop and Clean up since we are done with Control.
     * 
     * @throws Exception
     */
    void stop() throws Exception;
    
	/**
	 * Close the control.
	 * 
	 * @throws IOException
	 */
	void close() throws IOException; 
	
	/**
	 * Initialize the control.
	 * 
	 * @throws Exception
	 */
	void initialize() throws Exception;
	
	/**
	 * Clean up after ourselves.
	 * 
	 * @throws Exception
	 */
	void terminate() throws Exception;
	
	/**
	 * Determines if the control object supports a feature denoted by this mask.
	 * Can be a leading mask, i.e., Diags_EXIT.
	 * @param mask
	 * @return Whether it supports that mask.
	 */
	boolean hasDiagsMask(String mask);
	
	/**
	 * Sets the polling rate of the RTA server. Given in ms.
	 * @param response
	 * @param rate
	 */
	void setPollingRate(IAsyncResponse response, int rate);
	
	/**
	 * Gets the polling rate of the RTA server. In ms. 
	 * @param response
	 */
	void getPollingRate(IAsyncResponse response);
	
}
