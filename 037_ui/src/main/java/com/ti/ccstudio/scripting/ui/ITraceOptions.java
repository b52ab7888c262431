package com.ti.ccstudio.scripting.ui;

/**
 * This interface defines trace logging options for the scripting API
 * 
 */
public interface ITraceOptions {
	/**
	 * Trace option key to enable/disable trace logging of scripting action 
	 * pkg API 
	 */
	public static final String TRACE__API_ACTIONS = "com.ti.ccstudio.scripting.ui/api/actions";
	/**
	 * Trace option key to enable/disable trace logging of scripting controls 
	 * pkg API.
	 */
	public static final String TRACE__API_CONTROLS = "com.ti.ccstudio.scripting.ui/api/controls";
	/**
	 * Trace option key to enable/disable trace logging of scripting services 
	 * pkg API.
	 */
	public static final String TRACE__API_SERVICES = "com.ti.ccstudio.scripting.ui/api/services";
	/**
	 * Trace option key to enable/disable trace logging of scripting views 
	 * pkg API.
	 */
	public static final String TRACE__API_VIEWS = "com.ti.ccstudio.scripting.ui/api/views";
	/**
	 * Trace option key to enable/disable trace logging of general messages.
	 */
	public static final String TRACE__MESSAGES = "com.ti.ccstudio.scripting.ui/messages";
	
	/**
	 * Every trace key above; isTracingEnabled scans this array, so a new key that is left out
	 * never turns on API tracing.
	 */
	public static final String[] ALL = {TRACE__API_ACTIONS, TRACE__API_CONTROLS, TRACE__API_SERVICES, TRACE__API_VIEWS, TRACE__MESSAGES};
}
