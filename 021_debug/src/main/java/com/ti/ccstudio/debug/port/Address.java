/*
 * Represents a target address as an immutable non-negative BigInteger kept within a fixed bit
 * width. The constructor derives three values from the width: the hex digit count, the formatted
 * length and the largest value 2^n-1. It then masks the address into range, so add() results wrap
 * around. Comparison, distance and equality use the numeric value only, and the hex and binary
 * formatters pad the output to the width.
 */
package com.ti.ccstudio.debug.port;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

@SuppressWarnings("unchecked")
public class Address implements IAddress
{
    private static final BigInteger ONE     = BigInteger.ONE;
    private static final BigInteger TWO     = BigInteger.valueOf( 2L );

    private final BigInteger   		address;
    private final int 				sizeInBits;
    
    private final int               numDigits;
    private final int               numChars;
    private final BigInteger        max;
    
    /**
     * Out-of-range values, including negatives, are reduced with a bitwise AND against max. With 8
     * bits, 0x1FF becomes 0xFF, and -1 also becomes 0xFF because BigInteger uses two's complement.
     * For 10 bits, numDigits is ceil(2.5) = 3 and numChars is 5, counting the 0x prefix. The
     * assert is checked only when assertions are enabled.
     */
    public Address( BigInteger address, int sizeInBits )
    {
        assert   sizeInBits > 0;
        
        this.sizeInBits = sizeInBits;
        numDigits = (int)Math.ceil( sizeInBits/4.0 );
        numChars  = numDigits + 2;
        max       = TWO.pow( sizeInBits ).subtract( ONE  );
        if  ( address.compareTo( max ) > 0 || address.compareTo( BigInteger.ZERO ) < 0 )
        {
            address = address.and( max );
        }
        
        this.address = address;
    }
    
    public Address( String address, int sizeInBits )
    {
        this( new BigInteger( address ), sizeInBits );
    }
    
    public Address( String address, int radix, int sizeInBits )
    {
        this( new BigInteger( address, radix ), sizeInBits );
    }

    /**
     * The sum goes through the constructor's mask, so it wraps: an 8-bit 0xFF plus 1 gives 0.
     */
    public IAddress add( BigInteger offset )
    {
        return new Address( address.add( offset ), sizeInBits );
    }

    public IAddress add( long offset )
    {
        return new Address( address.add( BigInteger.valueOf( offset ) ), sizeInBits );
    }

    public  BigInteger getMaxOffset()
    {
        return max;
    }

    public BigInteger getValue()
    {
        return address;
    }

    /**
     * Returns the other address minus this one, so the result is negative when the other address
     * is lower, and it is not masked. Any argument that is not an Address, including null, throws
     * IllegalArgumentException.
     */
    public BigInteger distanceTo( IAddress addr )
    {
        if ( ! ( addr instanceof Address ) )
        {
            throw new IllegalArgumentException();
        }
    
        Address other = (Address)addr;
        return other.address.subtract( address );
    }

    public int compareTo( Object addr )
    {
        if ( ! ( addr instanceof Address ) )
        {
            throw new IllegalArgumentException();
        }
    
        Address other = (Address)addr;
        return address.compareTo( other.address );
    }

    public boolean isMax()
    {
        if ( address.compareTo( max ) == 0 )
        {
            return true;
        }
        return false;
    }

    public boolean isZero()
    {
        if ( address.compareTo( BigInteger.ZERO ) == 0 )
        {
            return true;
        }
        return false;
    }

    public String toString()
    {
        return address.toString();
    }
    
    public String toString( int radix )
    {
        return address.toString( radix );
    }
    
    /**
     * Only the value is compared, so an 8-bit address and a 16-bit address that both hold 5 are
     * equal; hashCode uses the same value to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) 
    {
        if ( obj == this )
        {
            return true;
        }

        if ( ! ( obj instanceof Address ) )
        {
            return false;
        }

        Address other = (Address)obj;
        return address.equals(other.address);
    }

    @Override
    public int hashCode() 
    {
        return address.hashCode();
    }
    
    // Formats hex output of the form : 0x00000002.
    // The number of digits is determined by the size of the address in bits
    // given to the constructor, so the address is always padded with 0's
    // to the same width.  Values exceeding that size are masked in the
    // constructor.
    public String toHexAddressString()
    {
        String		addressString = address.toString( 16 );
        int 		count = numDigits - addressString.length();
        StringBuffer sb    = new StringBuffer( numChars );
        
		sb.append( "0x" );
		for( int i = 0; i < count; i++ )
		{
			sb.append('0');
		}
		sb.append( addressString );
        return sb.toString();
    }
	
	public int getCharsNum()
	{
		return numChars;
	}
    
    /**
     * For example, 12 bits gives 11/8 + 1 = 2 bytes.
     */
    public int getSize()
    {
        // This calculation is the same as ((sizeInBits + 7)/8 )
        return ( (sizeInBits - 1) / 8 + 1 );
    }

    /**
     * Pads to exactly sizeInBits digits after the 0b prefix; with 4 bits, the value 5 becomes
     * 0b0101.
     */
    public String toBinaryAddressString()
	{
		String		addressString = address.toString( 2 );
		StringBuffer sb    = new StringBuffer( sizeInBits );
		int 		count = sizeInBits - addressString.length();
        
		sb.append( "0b" );
		for( int i = 0; i < count; i++ )
		{
			sb.append('0');
		}
		sb.append( addressString );
		return sb.toString();
	}			
}
