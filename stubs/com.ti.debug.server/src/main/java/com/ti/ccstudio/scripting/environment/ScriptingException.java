/*
 * Stand-in for the debug server scripting library's error (the scripting library is not shipped).
 */
package com.ti.ccstudio.scripting.environment;

public class ScriptingException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ScriptingException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ScriptingException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}
}
