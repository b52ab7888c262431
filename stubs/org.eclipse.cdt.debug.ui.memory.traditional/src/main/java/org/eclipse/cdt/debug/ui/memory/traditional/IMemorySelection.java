// Stand-in for CDT's traditional-rendering IMemorySelection: the selected address range of the rendering.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

public interface IMemorySelection {

	boolean hasSelection();

	boolean isSelected(BigInteger address);

	BigInteger getStart();

	BigInteger getEnd();

	BigInteger getStartLow();

	void setStart(BigInteger high, BigInteger low);

	void setEnd(BigInteger high, BigInteger low);

	BigInteger getHigh();

	BigInteger getLow();

	void clear();
}
