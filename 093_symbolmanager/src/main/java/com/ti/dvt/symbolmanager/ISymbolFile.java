package com.ti.dvt.symbolmanager;

/**
 * The symbols of one program file.
 */
public interface ISymbolFile
{
	String getSymbolFileName();

	/** @return the offset added to code addresses */
	long getCodeOffset();

	/** @return the offset added to data addresses */
	long getDataOffset();

	int getNumberSymbols();

	/**
	 * The index runs from 0 to getNumberSymbols() - 1.
	 */
	ISymbol getSymbolByIndex(int index);

	/**
	 * @param exact true for symbols starting at the address only, else the symbols covering it
	 * @return the symbols found; empty when none
	 */
	ISymbol[] getSymbolByAddress(long address, boolean exact);
}
