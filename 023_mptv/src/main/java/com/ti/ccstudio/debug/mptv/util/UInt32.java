package com.ti.ccstudio.debug.mptv.util;

/**
 * Unsigned integer representation...
 *
 *
 */

public class UInt32
{

    /**
     * default constructor is explicitly needed because of constructor declared below.
     */
    public UInt32()
    {
    };

    /**
     * constructor
     *
     * @param newValue
     *            the value.
     */
    public UInt32(long newValue)
    {
        // The value is stored unmasked; the bits above 32 are only removed when it is read through
        // getValue.
        value = newValue;
    }

    public long getValue()
    {
        // Masks to the low 32 bits; for example a stored -1 reads back as 0xFFFFFFFF = 4294967295.
        return value & MAX_VALUE;
    }

    private long value = 0;

    public static final long MAX_VALUE = 0xFFFFFFFFL;
    public static final long MIN_VALUE = 0;

    public void setValue(long newValue)
    {
        value = newValue;
    }

    public void setValue(int newValue)
    {
        value = getFromInt32(newValue);
    }

    public void setValue(UInt32 newValue)
    {
        value = newValue.getValue();
    }

    /**
     * get the UInt32 value from a long number...
     *
     * @param signedLongValue
     *            the value
     * @return the long value of the UInt32 value.
     */

    static public long getFromSignedLong(long signedLongValue)
    {
        long result = signedLongValue;

        if(signedLongValue < 0)
        {
            // For example, -1 becomes 0xFFFFFFFF; values that are not negative, even those above
            // 32 bits, pass through unchanged.
            result = signedLongValue & MAX_VALUE; // remove the extra sign bits
        }

        return result;
    }

    static public long getFromInt32(int intValue)
    {
        long result = intValue;

        // For example, the int -2 becomes 0xFFFFFFFE = 4294967294.
        if(intValue < 0)
            result = intValue & MAX_VALUE; // remove the extra sign bits
        return result;
    }
}
