package com.ti.uia.transport.jtag.enums;

/**
 * Each queue type has a fixed integer, 0 through 8, and a caption. The integers must stay unique
 * for fromInt to be unambiguous.
 */
public enum EnumQueueType {
	NONE(0, "None"),
	CMDTOHOST(1, "Cmd To Host"),
	CMDFROMHOST(2, "Cmd From Host"),
	EVENTTOHOST(3, "Event To Host"),
	EVENTOVERFLOW(4, "Event Overflow"),
	DATATOHOST(5, "Data To Host"),
	DATAFROMHOST(6, "Data From Host"),
	EVENTPACKET_RUNMODE_TOHOST(7, "Event Packet RunMode to Host"),
	EVENTPACKET_STOPMODE_TOHOST(8, "Event Packet StopMode to Host");
	
	private String caption;
	/**
	 * This is package-visible rather than private, so code in this package can read it directly.
	 */
	int queueType;
	
	EnumQueueType(int queueType, String caption)
	{
		this.queueType = queueType;
		this.caption = caption;
	}
	/**
	 * Returns a string representation of the queue type. 
	 * @return string representation of value
	 */
	public String getString()
	{
		return caption;
	}
	
	/** 
	 * getInt
	 * @return the int associated with the enum
	 */
	public int getInt() {
		return queueType;
	}
	
	/**
	 * Returns the caption of the queue type
	 * @return string value
	 */
	@Override 
	public String toString() {
		return caption;
	}

	/**
	 * fromInt converts the int passed to the corresponding enum value and returns it.
	 * @param newIntValue
	 * @return the corresponding EnumQueueType enum value
	 */
	public static EnumQueueType fromInt(int newIntValue)
	{
		// The first constant whose integer matches is returned. With 0 to 8 assigned, any other
		// value throws.
		for(EnumQueueType queueTypeValue : values() ) {
			if(queueTypeValue.getInt()==newIntValue ) {
				return queueTypeValue;
			}
		}

		// Out-of-range integers throw IndexOutOfBoundsException rather than mapping to NONE.
		throw new IndexOutOfBoundsException("queueTypeValue.fromInt: Invalid integer value (" + Integer.toString(newIntValue) + ")");
	}
	/**
	 * Go through all possible values of the enum, return the enum whose string value matches
	 * the input.
	 * @param inputValue
	 * @return the enum value
	 * @throws IndexOutOfBoundsException if the input string does not map to an enum
	 */
	public static EnumQueueType fromString(String inputValue)
	{
		for(EnumQueueType value : EnumQueueType.values()) {
			// The comparison is exact and case-sensitive against the caption, not the constant
			// name. A null input throws NullPointerException.
			if(value.caption.contentEquals(inputValue)) {
				return value;
			}
		}
		throw new IndexOutOfBoundsException("EnumQueueType.fromString(" + inputValue + "): Invalid String value for EnumQueueType");
	}

}
