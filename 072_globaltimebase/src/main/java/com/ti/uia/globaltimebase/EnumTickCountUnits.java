package com.ti.uia.globaltimebase;

/**
 * This enumeration defines the tick count units.  It specifies what tick
 * count units the tick count values are provided in.
 * <p>
 */
public enum EnumTickCountUnits {
    /** Indicates time is provided in clock cycles. */
    CLOCKCYCLES(0),
    /** Indicates time is provided in ticks.  A tick is a processor
     * specific granularity less than one second. */
    TICKS(1);

    /** Constructs a tick count units item of the specified units
     * @param units the units */
    EnumTickCountUnits(int units) {
        // The integer is what fromInt matches on, so each constant must keep a distinct value or
        // fromInt returns the first one declared.
        this.tickCountUnits = units;
    }

    /** The tick count units as an integer. */
    int tickCountUnits = 0;

    /** Interrogation method. Get the tick count units as an integer. */
    public int getInt() {
        return this.tickCountUnits;
    }

    /** Get the EnumTickCountUnits instance for the specified integer
     * tick count units value.
     * @param units The integer to convert to an EnumTickCountUnits.
     * @return an EnumTickCountUnits for the specified value.
     * @throws IndexOutOfBoundsException If the specified value translates
     * to an invalid EnumTickCountUnits index. */
    public static EnumTickCountUnits fromInt(int units) {
        /* assume we will return ticks */
        EnumTickCountUnits result = EnumTickCountUnits.TICKS;

        /* convert the integer for units */
        for (EnumTickCountUnits thisUnits : EnumTickCountUnits.values()) {
            // Linear scan over two values; an unmatched integer falls through to the exception, so
            // TICKS is never returned as a fallback.
            if (thisUnits.getInt() == units) {
                result = thisUnits;
                return result;
            }
        }

        /* no units matched the value */
        throw new IndexOutOfBoundsException
        ("EnumTickCountUnits.fromInt():" +
                "Invalid long value for EnumTickCountUnits");
    }
}
