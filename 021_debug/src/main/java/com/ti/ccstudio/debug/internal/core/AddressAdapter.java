package com.ti.ccstudio.debug.internal.core;

import org.eclipse.cdt.core.IAddress;

/** Simple adapter that will convert address to an address that can be used by CDT eclipse calls. */
public class AddressAdapter {
  /**
   * Conversion of a model address back to a CDT address; not supported.
   *
   * @param address Address object of type model address.
   * @return Always <code>null</code>.
   */
  public static IAddress toCAddress(
      com.ti.ccstudio.debug.dsf.extensions.model.IAddress address) {
    // Callers always receive null and must handle it.
    return null;
  }

  /**
   * Converts a CDT address to an adapted address.
   *
   * @param cAddress Address object of type CDT address.
   * @param bitSize Maximum bit size of the resulting address.
   * @return IAddress object of type model address, always on page 0.
   */
  public static com.ti.ccstudio.debug.dsf.extensions.model.IAddress toAddress(
      IAddress cAddress, int bitSize) {
    // The width is the smaller of the CDT address size in bits and the requested limit, e.g. 8
    // bytes and limit 32 gives 32.
    int numBit = Math.min(cAddress.getSize() * 8, bitSize);

    return new Address(cAddress.getValue(), numBit, 0);
  }
}
