package com.ti.uia.transport.jtag.model;

/**
 * This exception is thrown when an event packet header cannot be written, because
 * the byte stream is too small or the packet length exceeds the event packet length
 * field maximum length. 
 * 
 */
public class JTEventPacketHeaderException extends Exception
{
	private static final long	serialVersionUID	= 2170065932867477613L;
	
	/**
	 * The message is expected to carry both the required and the actual byte counts.
	 */
	public JTEventPacketHeaderException(String message)
	{
		super(message);
	}
	
}
