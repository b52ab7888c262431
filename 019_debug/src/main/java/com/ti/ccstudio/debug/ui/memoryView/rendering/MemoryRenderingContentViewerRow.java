package com.ti.ccstudio.debug.ui.memoryView.rendering;

import java.math.BigInteger;

/**
 * One row the memory rendering shows: either a symbol row (the symbols at its start address) or
 * a memory row of data cells from its start address on. A memory row is cut short where a symbol
 * row follows it.
 */
public class MemoryRenderingContentViewerRow {

	private final BigInteger fStartAddress;
	private final String fSymbolString;
	private final int fNumberOfDataCells;

	/**
	 * A memory row.
	 */
	public MemoryRenderingContentViewerRow(BigInteger startAddress, int numberOfDataCells) {
		fStartAddress = startAddress;
		// A null symbol string is what marks a memory row; callers test getSymbolString() == null.
		fSymbolString = null;
		fNumberOfDataCells = numberOfDataCells;
	}

	/**
	 * A symbol row.
	 */
	public MemoryRenderingContentViewerRow(BigInteger startAddress, String symbolString) {
		fStartAddress = startAddress;
		fSymbolString = symbolString;
		// Zero cells means address-range checks on the cell count never match a symbol row.
		fNumberOfDataCells = 0;
	}

	public BigInteger getStartAddress() {
		return fStartAddress;
	}

	/**
	 * @return the symbols of a symbol row, null for a memory row
	 */
	public String getSymbolString() {
		return fSymbolString;
	}

	/**
	 * @return the data cells of a memory row, 0 for a symbol row
	 */
	public int getNumberOfDataCells() {
		return fNumberOfDataCells;
	}
}
