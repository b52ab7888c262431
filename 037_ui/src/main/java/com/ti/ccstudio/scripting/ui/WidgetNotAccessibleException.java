package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * WidgetNotAccessibleException is a custom exception to handle
 * cases where the Scripting API is unable to obtain some data. 
 * This exception provides the mechanism for the implementing classes 
 * to handle and notify the calling classes why this has occured.
 * 
 */
public class WidgetNotAccessibleException extends ScriptingException {

	/**
	 * Stays 1L unless the class's serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor that defines a message for the scripting exception.
	 * @param message Message indicating the cause of the exception.
	 */
	public WidgetNotAccessibleException(String message) {
		// Always carries the generic code 9000, so callers can tell this exception apart only by
		// its type.
		super(CommonConstants.EXCEPTION_GENERIC,message);
	}

}
