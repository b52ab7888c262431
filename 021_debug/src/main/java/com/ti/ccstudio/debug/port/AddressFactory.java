/*
 * Creates Address objects that all share the bit width fixed at construction, so every address it
 * hands out is masked to that width.
 */
package com.ti.ccstudio.debug.port;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;

@SuppressWarnings("unchecked")
public class AddressFactory implements IAddressFactory
{      
    private int addressSizeInBits;
    
    public AddressFactory( int addressSizeInBits )
    {
        this.addressSizeInBits = addressSizeInBits;
    }

    public IAddress getZero()
    {
        return new Address( BigInteger.ZERO, addressSizeInBits );
    }

    /**
     * Takes max from a zero address, which gives 2^n-1, for example 0xFFFF for 16 bits.
     */
    public IAddress getMax()
    {
        return new Address( getZero().getMaxOffset(), addressSizeInBits );
    }

    /**
     * The string is parsed as a decimal number.
     */
    public IAddress createAddress( String address )
    {
        return new Address( address, addressSizeInBits );
    }
    
    public IAddress createAddress( String address, int radix )
    {
        return new Address( address, radix, addressSizeInBits );
    }

    public IAddress createAddress( BigInteger address )
    {
        return new Address( address, addressSizeInBits );
    }
}
