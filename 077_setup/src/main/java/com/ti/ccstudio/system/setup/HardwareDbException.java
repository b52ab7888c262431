package com.ti.ccstudio.system.setup;

/**
 * Signals a target database file that is missing or cannot be read.
 */
public class HardwareDbException extends Exception {

	private static final long serialVersionUID = 1L;

	public HardwareDbException(String message) {
		super(message);
	}

	public HardwareDbException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the line of the XML error that caused this exception, -1 when unknown
	 */
	public int getLineNumber() {
		// Only a SAXParseException that is the direct cause gives a position; one wrapped deeper
		// in the chain gives -1.
		return getCause() instanceof org.xml.sax.SAXParseException ? ((org.xml.sax.SAXParseException) getCause()).getLineNumber() : -1;
	}

	/**
	 * @return the column of the XML error that caused this exception, -1 when unknown
	 */
	public int getColumnNumber() {
		return getCause() instanceof org.xml.sax.SAXParseException ? ((org.xml.sax.SAXParseException) getCause()).getColumnNumber() : -1;
	}
}
