package com.ti.uia.transport.jtag.enums;

/**
 * Kinds of target configuration change reported through
 * ITargetConfigChangedEventListener.
 *
 */
public enum EnumConfigChangeType {
	/**
	 * Captions are display text only; no lookup method maps them back to a value.
	 */
	SessionCreate("Debug Session launched."),
	SessionTerminate("Debug Session terminated."),
	TargetDisconnect("Target Disconnected.");
	
		
	/**
	 * Each constant stores the caption it was declared with.
	 */
	private EnumConfigChangeType(String caption)
	{
		this.caption = caption;
	}
	
	private String caption;
	
	/**
	 * Returns a string representation of the configuration change type. 
	 * @return string representation of value
	 */
	public String getString()
	{
		return caption;
	}
}
