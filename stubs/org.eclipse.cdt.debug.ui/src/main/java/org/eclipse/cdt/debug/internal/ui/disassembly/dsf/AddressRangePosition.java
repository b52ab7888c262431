// Stand-in for CDT's AddressRangePosition: a range of the disassembly document that covers a range of addresses.
package org.eclipse.cdt.debug.internal.ui.disassembly.dsf;

import java.math.BigInteger;

import org.eclipse.jface.text.Position;

public class AddressRangePosition extends Position {

	public BigInteger fAddressOffset;
	public BigInteger fAddressLength;
	public boolean fValid = true;

	public AddressRangePosition(BigInteger addressOffset, BigInteger addressLength, int offset, int length) {
		super(offset, length);
		fAddressOffset = addressOffset;
		fAddressLength = addressLength;
	}

	/** Whether the address lies in this range. */
	public boolean containsAddress(BigInteger address) {
		return address.compareTo(fAddressOffset) >= 0 && address.compareTo(fAddressOffset.add(fAddressLength)) < 0;
	}
}
