/*
 * Base for message types that hold their raw bytes and a header type code; read, the only abstract
 * method, is what each subclass must supply.
 */
package com.ti.uia.host.core;

public abstract class AbstractMessage {
	
	
	// raw representation of the message
	byte [] raw;
	/**
	 * Stays 0 until a subclass assigns its header type constant.
	 */
	int hdrType = 0;
	
	public int getRawSize() {
		// A message with no raw buffer yet reports size 0 instead of failing.
		if (raw == null)
			return 0;
		return raw.length;
	}

	/**
	 * IllegalSize and UnsupportedType extend Throwable rather than Exception, so they are checked,
	 * yet a catch (Exception) block does not catch them.
	 */
	public static class IllegalSize extends Throwable {
		private static final long serialVersionUID = 1L;
		public IllegalSize(int length) {
			super ("UIA - Illegal raw message size: "+length);
		}
	}	
	public static class UnsupportedType extends Throwable {
		private static final long serialVersionUID = 1L;
		public UnsupportedType(int type) {
			super ("UIA - Unsupported header type: "+type);
		}
	}
	
	public static class IllegalMessageException extends Exception {
		private static final long serialVersionUID = 1L;
		public IllegalMessageException() {
			super();
		}
		public IllegalMessageException(String message) {
			super(message);
		}
		public IllegalMessageException(String message, Throwable cause) {
			super(message, cause);
		}
		public IllegalMessageException(Throwable cause) {
			super(cause);
		}
	}
	
	abstract public void read (byte [] b, int offset) throws IllegalMessageException;
		
	public byte[] getRaw () {
		return raw;
	}
	
	public int getHdrType() {
		return hdrType;
	}
	
	
}
