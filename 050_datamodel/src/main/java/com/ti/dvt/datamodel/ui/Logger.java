package com.ti.dvt.datamodel.ui;

/**
 * API for general use error logging
 *
 */
public class Logger {

	public static String pluginID = RtaPlugin.ID_PLUGIN;
	
	private static class Status {
		public static final int OK = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 4;
		public static final int CANCEL = 8;
	}
	
	public static void log(String message, String pluginId, Throwable e, int severity, int code)
	{
		// When the "scripting" property is "true", output goes to stderr and the trace log instead
		// of the platform log.
		String systemProperty = System.getProperty("scripting");
		boolean isBatchMode = Boolean.valueOf(systemProperty);
		
		if(isBatchMode || RtaPlugin.getDefault() == null || RtaPlugin.getDefault().getLog() == null)
		{
			
			if (null != TraceLog.traceLog)
			{
				TraceLog.traceLog.severe("plugin: " + pluginId + " message: " + message);
			}			
			System.err.println("plugin: " + pluginId + " message: " + message);
			if(e != null)
			{
				e.printStackTrace();
			}
		}

		else
		{
			// Replaces a null message with an empty string before building the Status.
			if (message == null) 
			{
				message = "";
			}
			RtaPlugin.getDefault().log(severity, pluginId, code, message, e);
		}
	}
	
	/**
	 * Logs general messages on the Log View.
	 * If throwable is specified, the appropriate branding is provided.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 * @param severity the severity of the problem
	 * @param code the numeric status code representing this status
	 */
	public static void log(String message, Throwable throwable, int severity, int code, String inPluginId)
	{
		String pluginId = inPluginId;

		if (null == pluginId)
		{
			pluginId = "";
		}

		if (pluginId.length() > 0)
		{
			pluginId += "/";
		}
		// Only warnings and errors are attributed to the calling class; other severities use this
		// plugin's id.
		if (severity == Status.WARNING || severity == Status.ERROR)
		{
			// A fresh Throwable supplies the call site when none was given.
			if(throwable == null) throwable = new Throwable();

			StackTraceElement[] st = throwable.getStackTrace();
			for (int i = 0; i < st.length; i++) {
				// Frames from Logger are dropped, so both the trace and the logged plugin id begin
				// at the first outside caller.
				if (!st[i].getClassName().equals(Logger.class.getName()))
				{
					//strip out the stacktrace for logger api's
					StackTraceElement[] ne = new StackTraceElement[st.length-i];
					System.arraycopy(st, i, ne, 0, ne.length);
					throwable.setStackTrace(ne);
					// Spaces in the prefix become underscores; for example "my tool/" becomes
					// "my_tool/" followed by the caller's class name.
					log(message, (pluginId.replaceAll(" ", "_") + st[i].getClassName()), throwable, severity, code);
					// If every frame belongs to Logger, nothing is logged at all.
					return;
				}
			}
		}
		else
		{
			log(message, pluginId + pluginID, null, severity, code);
		}
	}

	/**
	 * Logs general messages on the Log View.
	 * If throwable is specified, the appropriate branding is provided.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 * @param severity the severity of the problem
	 * @param pluginId the plugin context.
	 */
	public static void log(String message, Throwable throwable, int severity, String pluginId)
	{
		// The severity value is reused as the status code.
		log(message, throwable, severity, severity, pluginId);
	}
	
	/**
	 * Logs general messages on the Log View.
	 * If throwable is specified, the appropriate branding is provided.
	 * 
	 * @param message information that describes this status
	 * @param severity the severity of the problem
	 * @param pluginId the plugin context.
	 */
	public static void log(String message, int severity, String pluginId)
	{
		log(message, null, severity, severity, pluginId);
	}
	
	/**
	 * Logs info messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 */
	public static void log(String message, Throwable throwable)
	{
		log(message, throwable, Status.INFO, "");
	}

	/**
	 * Logs info messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 * @param pluginId the plugin context.
	 */
	public static void log(String message, Throwable throwable, String pluginId)
	{
		log(message, throwable, Status.INFO, pluginId);
	}
	
	/**
	 * Logs info messages on the Log View.
	 * 
	 * @param message information that describes this status
	 */
	public static void log(String message)
	{
		log(message, Status.INFO, "");
	}

	/**
	 * Logs info messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param pluginId the plugin context.
	 */
	public static void log(String message, String pluginId)
	{
		log(message, Status.INFO, pluginId);
	}
	
	/**
	 * Logs warning messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 */
	public static void warn(String message, Throwable throwable)
	{
		log(message, throwable, Status.WARNING, "");
	}

	/**
	 * Logs warning messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 * @param pluginId the plugin context.
	 */
	public static void warn(String message, Throwable throwable, String pluginId)
	{
		log(message, throwable, Status.WARNING, pluginId);
	}

	/**
	 * Logs warning messages on the Log View.
	 * 
	 * @param message information that describes this status
	 */
	public static void warn(String message)
	{
		log(message, Status.WARNING, "");
	}
	
	/**
	 * Logs warning messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param pluginId the plugin context.
	 */
	public static void warn(String message, String pluginId)
	{
		log(message, Status.WARNING, pluginId);
	}
	
	/**
	 * Logs severe messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 */
	public static void error(String message, Throwable throwable)
	{
		error(message, throwable, "");
	}

	/**
	 * Logs severe messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param throwable
	 * @param pluginId the plugin context.
	 */
	public static void error(String message, Throwable throwable, String pluginId)
	{
		log(message, throwable, Status.ERROR, pluginId);		
	}

	/**
	 * Logs severe messages on the Log View.
	 * 
	 * @param message information that describes this status
	 */
	public static void error(String message)
	{
		log(message, Status.ERROR, "");
	}
	
	/**
	 * Logs severe messages on the Log View.
	 * 
	 * @param message information that describes this status
	 * @param pluginId the plugin context.
	 */
	public static void error(String message, String pluginId)
	{
		log(message, Status.ERROR, pluginId);
	}

}
