package com.ti.ccstudio.debug.launch;

/**
 * Indicates a target configuration was not compatible with a given launch
 * configuration.
 * 
 */
public class LaunchValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * NO_ERROR is a value for "no failure" and is never thrown by the code shown.
	 */
	public enum AttributeError {
		NO_ERROR,

		/**
		 * Target config file name not specified for the launch
		 */
		TARGET_CONFIG_FILE_NOT_SPECIFIED,

		/**
		 * Target configuration file could not be accessed
		 */
		TARGET_CONFIG_FILE_NOT_ACCESSIBLE,

		/**
		 * Given target configuration file was unable to be validated.
		 */
		TARGET_CONFIG_FILE_INVALID,

		/**
		 * Project does not have associated configuration file
		 */
		PROJECT_DOES_NOT_HAVE_CONFGI_FILE,

		/**
		 * Project device is not device specific.
		 */

		PROJECT_IS_NOT_DEVICE_SPECIFIC,

		/**
		 * Project device ISA does not match any CPU in configuration file.
		 */
		PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU,

		/**
		 * Project device ISA matches more than one CPU in configuration file
		 */
		PROJECT_ISA_MATCHES_MORE_THAN_ONE_CPU,

		/**
		 * Source lookup not able to be set
		 */
		SOURCE_LOOKUP_CANNOT_BE_SET,

		/**
		 * General debugger initialization problem
		 */
		DEBUGGER_INITIALIZATION_ERROR,

		/**
		 * There is already a debugging session in progress
		 */
		DEBUGGER_SESSION_ALREADY_IN_PROGRESS,

		/**
		 * Connection to target failed
		 */
		DEBUGGER_TARGET_CONNECTION_FAILED,

		/**
		 * Target load failed
		 */
		DEBUGGER_TARGET_LOAD_FAILED,

		/**
		 * General DSS debug error with no description
		 */
		DEBUGGER_INITIALIZATION_ERROR_NO_INFO,

		/**
		 * Problems setting project properties
		 */
		PROJECT_PROPERTY_CANNOT_BE_SET,

		/**
		 * There is no CCS debugger license available
		 */
		DEBUGGER_MISSING_LICENCE,

		/*
		 * projects closed or deleted, may have never been opened
		 */
		PROJECTS_CLOSED_OR_DELETED,

		/**
		 * Launch configuration can not be deleted
		 */
		LAUNCH_CONFIG_CANNOT_BE_DELETED,

		/**
		 * Unable to modify a launch configuration
		 */
		LAUNCH_CONFIG_CANNOT_BE_CHANGED,

		/**
		 * Unable to create a needed launch configuration folder.
		 */
		LAUNCH_CONFIG_FOLDER_CANNOT_BE_CREATED
	};

	AttributeError error;

	/**
	 * Empty by default so getDetails never returns null for the single-argument and cause
	 * constructors.
	 */
	String[] details = new String[0];

	public LaunchValidationException(AttributeError error) {
		this.error = error;
	}

	/**
	 * The varargs array is kept as given; a caller passing null explicitly leaves details null.
	 */
	public LaunchValidationException(AttributeError error, String... details) {
		this.error = error;
		this.details = details;
	}

	public LaunchValidationException(AttributeError error, Throwable cause) {
		super(cause);
		this.error = error;
	}

	public AttributeError getError() {
		return error;
	}

	public String[] getDetails() {
		return details;
	}

	/**
	 * Only these two errors mean the failed launch should be dropped; every other error keeps it.
	 */
	public boolean removeLaunch() {
		if ((error == AttributeError.TARGET_CONFIG_FILE_NOT_SPECIFIED)
				|| (error == AttributeError.DEBUGGER_SESSION_ALREADY_IN_PROGRESS)) {
			return true;
		}
		return false;
	}
}
