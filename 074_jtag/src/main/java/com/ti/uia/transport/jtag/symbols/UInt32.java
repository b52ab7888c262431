package com.ti.uia.transport.jtag.symbols;

public class UInt32
{
    
    /**
     * Initializes a new instance.
     */
    public UInt32()
    {
    }
    
    /**
     * Initializes a new instance.
     * @param value can be in the range [0, MaxValue]
     */
    public UInt32(long value)
    {
        setValue(value);
    }
    
    public long getValue()
    {
        return value;
    }
    
    private long value = 0L;
    
    public final static long MAX_VALUE = 0xFFFFFFFFL;
    
    public final static long MIN_VALUE = 0L;
    
    public void setValue(long value)
    {
        if (value >= 0) {
            // no need to truncate value
            this.value = value;
        } else {
            // Masking keeps the two's-complement low 32 bits. For example, -1 becomes 0xFFFFFFFF
            // and -2 becomes 0xFFFFFFFE.
            this.value = value & MAX_VALUE;
        }
        // Positive values above 32 bits are clamped, not wrapped. For example, 0x100000000 becomes
        // 0xFFFFFFFF.
        if (this.value > MAX_VALUE) {
            this.value = MAX_VALUE;
        }
    }
    
    public void setValue(int value)
    {
        setValue((long)value);
    }
    
    public void setValue(UInt32 value)
    {
        // Copies the stored value as is, since it is already in range.
        this.value = value.getValue();
    }
    
    /**
     * Converts a long value into an UInt32 value.
     */
    public static synchronized long getFromSignedLong(long signedValue)
    {
        long result = signedValue;
        
        if (signedValue < 0) {
            // The same rule as setValue: a negative value keeps its low 32 bits, and a positive
            // overflow saturates at MAX_VALUE.
            result = result & MAX_VALUE;
        }
        if (result > MAX_VALUE) {
            result = MAX_VALUE;
        }
        return result;
    }
    
    /**
     * Converts a 32-bit signed value into an UInt32 value.
     */
    public static synchronized long getFromInt32(int value)
    {
        long result = value;
        
        if (value < 0) {
            result = result & MAX_VALUE;
        }
        // An int widened to long and masked never exceeds MAX_VALUE, so this branch cannot be
        // taken.
        if (result > MAX_VALUE) {
            result = MAX_VALUE;
        }
        return result;
    }
}
