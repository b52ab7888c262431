// Stand-in for the selection of CDT's traditional rendering: an address range from a start to an end.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

class MemorySelection implements IMemorySelection {

	private BigInteger fStartHigh;
	private BigInteger fStartLow;
	private BigInteger fEndHigh;
	private BigInteger fEndLow;

	public boolean hasSelection() {
		return fStartHigh != null && fEndHigh != null;
	}

	public boolean isSelected(BigInteger address) {
		return hasSelection() && address.compareTo(getLow()) >= 0 && address.compareTo(getHigh()) < 0;
	}

	public BigInteger getStart() {
		return fStartHigh;
	}

	public BigInteger getEnd() {
		return fEndHigh;
	}

	public BigInteger getStartLow() {
		return fStartLow;
	}

	public void setStart(BigInteger high, BigInteger low) {
		fStartHigh = high;
		fStartLow = low;
	}

	public void setEnd(BigInteger high, BigInteger low) {
		fEndHigh = high;
		fEndLow = low;
	}

	public BigInteger getHigh() {
		if (!hasSelection()) {
			return null;
		}
		return fStartHigh.max(fEndHigh);
	}

	public BigInteger getLow() {
		if (!hasSelection()) {
			return null;
		}
		return fStartLow != null && fEndLow != null ? fStartLow.min(fEndLow) : fStartHigh.min(fEndHigh);
	}

	public void clear() {
		fStartHigh = fStartLow = fEndHigh = fEndLow = null;
	}
}
