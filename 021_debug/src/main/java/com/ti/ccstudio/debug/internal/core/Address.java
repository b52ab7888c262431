package com.ti.ccstudio.debug.internal.core;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;

import java.math.BigInteger;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides an implementation of an Address object.
 *
 * <p>This class fulfills the IAddress contract specified.
 *
 * @see IAddress
 */
public class Address implements IAddress {
  /**
   * Value, bit size and page together define identity; all are immutable.
   */
  private final BigInteger fValue;
  private final int fBitSize;
  private final int fPage;

  /** Creates a new Address with a value of Zero. */
  public Address() {
    fValue = BigInteger.ZERO;
    fBitSize = 0;
    fPage = 0;
  }

  /**
   * Creates a new Address with the given values.
   *
   * @param value The value to be contained in the address object. Must not be <code>null</code>.
   * @param bitSize The bit size of the address.
   * @param page The page of the address.
   */
  public Address(BigInteger value, int bitSize, int page) {
    fValue = value;
    fBitSize = bitSize;
    fPage = page;
  }

  /**
   * Used to create a new Address with the sum of two address' values.
   *
   * @param address The address used in the add operation. Must not be <code>null</code>.
   * @return A new Address object of the resulting sum. The new Address object should have the same
   *     bit size and page values as this object.
   * @exception CoreException If the address is <code>null</code> or the two objects are
   *     incompatible for the add operation (e.g. the bit size and page values differ).
   */
  public IAddress add(IAddress address) throws CoreException {
    if (address == null) {
      throw CCSDebugPlugin.createCoreException(
          4, 0, "address can not be null");
    }
    // Adding addresses across different bit sizes or pages is refused rather than widened.
    if (fBitSize != address.getBitSize() || fPage != address.getPage()) {
      throw CCSDebugPlugin.createCoreException(
          4, 0, "address is incompatible");
    }
    // The sum is not truncated to fBitSize, so the result may exceed the stated width.
    return new Address(fValue.add(address.getValue()), fBitSize, fPage);
  }

  /**
   * Used to compare two addresses for equality.
   *
   * @param address The address to be compared to this object.
   * @return true if the objects are equal; false otherwise, including if a <code>null</code> value
   *     is given.
   */
  @Override
  public boolean equals(IAddress address) {
    // This overloads rather than overrides Object.equals, so collections still use identity
    // equality.
    if (address != null
        && fValue.equals(address.getValue())
        && fBitSize == address.getBitSize()
        && fPage == address.getPage()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This method is used to find the bit size of the address.
   *
   * @return The bit size of the address. The bit size of the address is its total size in bits,
   *     that is, the number of bits used to represent this address.
   */
  @Override
  public int getBitSize() {
    return fBitSize;
  }

  /**
   * Used to find the page size of the address.
   *
   * @return The page value of the Address.
   */
  @Override
  public int getPage() {
    return fPage;
  }

  /**
   * Used to find the value of the address.
   *
   * @return The value of the Address.
   */
  @Override
  public BigInteger getValue() {
    return fValue;
  }

  /**
   * Returns the object's value as a hex string using "0xXXXX" format.
   *
   * <p>Any leading zeros are included in the string.
   *
   * <p>Please note that only the calling method should prepend additional indicators to the string.
   *
   * @return The hex string representation of this address, prepended by the string "0x".
   */
  @Override
  public String toHexString() {
    int value;
    String ret = "";
    // For sizes up to 32 bits, intValue keeps only the low 32 bits; a negative value prints as its
    // two's-complement hex.
    if (32 >= fBitSize) {
      value = fValue.intValue();
      ret = Integer.toHexString(value).toUpperCase();
    } else if (64 >= fBitSize) {
      long value1 = fValue.longValue();
      ret = Long.toHexString(value1).toUpperCase();
    }
    // Pads to one hex digit per 4 bits, e.g. bitSize 16 and value 0xA gives 0x000A.
    int width = fBitSize / 4;
    // Sizes over 64 leave ret empty, so the result is all zeros plus the 0x prefix.
    int leadingZeros = width - ret.length();
    for (int i = 0; i < leadingZeros; i++) ret = "0" + ret;

    ret = "0x" + ret;

    return ret;
  }

  /**
   * Returns the object's value as a <code>String</code>.
   *
   * @return The string representation of this object, i.e. the big integer value.
   */
  @Override
  public String toString() {
    return fValue.toString();
  }
}
