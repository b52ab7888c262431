package com.ti.uia.globaltimebase;

/**
 * This enumeration defines the time units.  It specifies what time units
 * the time values are provided in.
 * <p>
 */
public enum EnumTimeUnits {
    /** Indicates time is provided in seconds. */
    SECONDS(1L),
    /** Indicates time is provided in milli-seconds. */
    MILLISECONDS(1000L),
    /** Indicates time is provided in micro-seconds. */
    MICROSECONDS(1000000L),
    /** Indicates time is provided in nano-seconds. */
    NANOSECONDS(1000000000L),
    /** Indicates time is provided in pico-seconds. */
    PICOSECONDS(1000000000000L);

    /** Constructs a time units item of the specified units
     * @param units the units */
    EnumTimeUnits(long units) {
        // Each value is the count of this unit in one second, e.g. MILLISECONDS is 1000 per
        // second, so a larger value means a finer unit.
        this.timeUnits = units;
    }

    /** The time units as a long. */
    long timeUnits = 0;

    /** Interrogation method. Get the time units as a long.
     * @return a long for the time units */
    public long getLong() {
        return this.timeUnits;
    }

    /** Interrogation method. Get the time units as a double.
     * @return a double for the time units */
    public double getDouble() {
        // Widened to double so ratios between units keep their fraction instead of truncating.
        return this.timeUnits;
    }

    /** Get the EnumTimeUnits instance for the specified long units value.
     * @param timeUnits The long value to convert to an EnumTimeUnits.
     * @return an EnumTimeUnits for the specified value.
     * @throws IndexOutOfBoundsException If the specified timeUnits value
     * translates to an invalid EnumTimeUnits index. */
    public static EnumTimeUnits fromLong(long timeUnits) {
        /* assume we will return seconds */
        EnumTimeUnits result = EnumTimeUnits.SECONDS;

        /* convert the long for time units */
        for (EnumTimeUnits thisTimeUnits : EnumTimeUnits.values()) {
            // Only the exact per-second counts listed above match; any other long throws, so
            // SECONDS is never returned as a default.
            if (thisTimeUnits.getLong() == timeUnits) {
                result = thisTimeUnits;
                return result;
            }
        }

        /* no time units matched the value */
        throw new IndexOutOfBoundsException
        ("EnumTimeUnits.fromLong():" +
                "Invalid long value for EnumTimeUnits");
    }

    /** Get the scaling factor from one EnumTimeUnits to another
     * @param fromTimeUnits from units
     * @param toTimeUnits to units
     * @return a double scaling factor that must be applied to fromTimeUnits
     * to convert to toTimeUnits. */
    public static double getScalingFactor
    (final EnumTimeUnits fromTimeUnits, final EnumTimeUnits toTimeUnits) {
        /* calculate the scaling factor, which is the conversion of
         * toTimeUnits / fromTimeUnits */
        final double result =
                (double) toTimeUnits.getLong() / fromTimeUnits.getLong();

        /* return the result */
        return result;
    }
}
