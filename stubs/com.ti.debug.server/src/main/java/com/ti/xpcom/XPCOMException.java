/*
 * Stand-in for the debug server's XPCOMException (the native server is not shipped): the error
 * a call into the server reports. Unchecked, as callers catch it without declaring it.
 */
package com.ti.xpcom;

public class XPCOMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XPCOMException(String message) {
		super(message);
	}
}
