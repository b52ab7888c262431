package com.ti.uia.transport.jtag.enums;

/**
 * Each priority has a fixed integer and a caption. fromInt and fromString depend on both being
 * unique across the constants.
 */
public enum EnumQueuePriority {
	LOW(0, "Low"),
	STANDARD(1, "Normal"),
	HIGH(2, "High"),
	SYNC(3, "Sync (highest)");
	
	private String caption;
	/**
	 * This is package-visible rather than private, so code in this package can read it without the
	 * getters.
	 */
	int queuePriority;
	
	EnumQueuePriority(int queuePriority, String caption)
	{
		this.queuePriority = queuePriority;
		this.caption = caption;
	}
	/**
	 * Returns a string representation of the queue priority. 
	 * @return string representation of value
	 */
	public String getString()
	{
		return caption;
	}
	
	
	/**
	 * This returns the same value as getInt.
	 */
	public int getQueuePriority() {
		return queuePriority;
	}
	
	/**
	 * Returns the caption of the queue priority
	 * @return string value
	 */
	@Override 
	public String toString()
	{
		return caption;
	}

	/** 
	 * getInt
	 * @return the int associated with the enum
	 */
	public int getInt()
	{
		return queuePriority;
	}
	/**
	 * fromInt converts the int passed to the corresponding enum value and returns it.
	 * @param newIntValue
	 * @return the corresponding EnumQueuePriority enum value
	 */
	public static EnumQueuePriority fromInt(int newIntValue)
	{
		// This is a linear scan over four constants. The first match wins, so the integers must
		// stay distinct.
		for(EnumQueuePriority queuePriorityValue : values() )
		{
			if(queuePriorityValue.getQueuePriority()==newIntValue )
			{
				return queuePriorityValue;
			}
		}

		// An unknown integer throws instead of returning null, so callers never receive a null
		// priority.
		throw new IndexOutOfBoundsException("queuePriorityValue.fromInt: Invalid integer value (" + Integer.toString(newIntValue) + ")");
	}
	/**
	 * Go through all possible values of the enum, return the enum whose string value matches
	 * the input.
	 * @param inputValue
	 * @return the enum value
	 * @throws IndexOutOfBoundsException if the input string does not map to an enum
	 */
	public static EnumQueuePriority fromString(String inputValue)
	{
		for(EnumQueuePriority value : EnumQueuePriority.values()) {
			// The match is exact and case-sensitive, so "normal" and "Normal " fail. A null input
			// throws NullPointerException before any comparison succeeds.
			if(value.caption.contentEquals(inputValue)) {
				return value;
			}
		}
		throw new IndexOutOfBoundsException("EnumQueuePriority.fromString(" + inputValue + "): Invalid String value for EnumQueuePriority");
	}
	
	

}
