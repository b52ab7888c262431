package com.ti.ccstudio.debug.dsf.extensions.model;

import java.math.BigInteger;

import org.eclipse.core.runtime.CoreException;

/**
 * A target address: its value, its size in bits and the memory page it lies in.
 */
public interface IAddress {

	/**
	 * @return a new address of the sum of both values, with this one's bit size and page
	 * @throws CoreException if the address is <code>null</code> or of another bit size or page
	 */
	IAddress add(IAddress address) throws CoreException;

	/**
	 * @return whether value, bit size and page are all the same
	 */
	boolean equals(IAddress address);

	/**
	 * The bit size also sets the digit count of toHexString: 32 bits give "0x" and 8 digits.
	 */
	int getBitSize();

	int getPage();

	BigInteger getValue();

	/**
	 * @return the value as "0x" and as many hex digits as the bit size holds
	 */
	String toHexString();
}
