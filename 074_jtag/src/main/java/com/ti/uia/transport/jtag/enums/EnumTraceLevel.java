package com.ti.uia.transport.jtag.enums;

/**
 * Levels rise in verbosity from NONE (0) to OBJECT_LIFECYCLE (7). Each constant's integer equals
 * its ordinal.
 */
public enum EnumTraceLevel {

		NONE(0),
		ERRORS(1),
		WARNINGS(2),
		TRANSACTIONS(3),
		EVENTS(4),
		INFO(5),
		VERBOSE(6),
		OBJECT_LIFECYCLE(7);
		
		/**
		 * This is package-visible and is assigned only by the constructor.
		 */
		int traceLevel;

		/**
		 * fromInt converts the int passed to the corresponding enum value and returns it.
		 * @param newIntValue
		 * @return the corresponding EnumTraceLevel enum value
		 * @throws IndexOutOfBoundsException if there isn't any enum with that matching value
		 */
		public static EnumTraceLevel fromInt(int newIntValue)
		{
			// This initial value is never returned, because the loop either returns a match or the
			// method throws.
			EnumTraceLevel returnEnumValue = NONE;
			// The first constant with a matching integer is returned, so fromInt(3) gives
			// TRANSACTIONS.
			for(EnumTraceLevel orionTraceLevelEnum : EnumTraceLevel.values())
			{
				if(orionTraceLevelEnum.getInt()==newIntValue )
				{
					returnEnumValue = orionTraceLevelEnum;
					return returnEnumValue;
				}
			}
	
			// Any value outside 0 to 7 throws IndexOutOfBoundsException rather than defaulting to
			// NONE.
			throw new IndexOutOfBoundsException("EnumTraceLevel.fromInt():Invalid integer value for CacheView.EnumTraceLevel");
		}

	   /**
	    * constructor to set the int value of the trace level, hidden as private
	    * intended to be used by the EnumTraceLevel enum elements
	    * @param traceLevelInt the integer value of the enum element
	    */
	   private EnumTraceLevel(int traceLevelInt)
		{
		   traceLevel = traceLevelInt;
		}

	   /** 
		 * getInt
		 * @return the int associated with the enum
		 */
		public int getInt()
		{
			return traceLevel;
		}
}
