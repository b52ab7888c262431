package com.ti.dvt.symbolmanager;

import org.w3c.dom.Element;

/**
 * The symbols of the program files loaded together on one CPU.
 */
public interface ISymbolPackage
{
	/**
	 * Receives the package's events.
	 */
	public interface ISymbolPackageEventListener
	{
		/**
		 * nEvent is one of the EVENT_ constants, and symbolpkg is the package that raised it.
		 */
		void onSymbolPackageEvent(int nEvent, ISymbolPackage symbolpkg);
	}

	/** The package's files were read again. */
	public static final int EVENT_SYMBOLS_CHANGED = 1;

	ISymbolFile[] getSymbolFiles();

	/** @see ISymbolFile#getSymbolByAddress(long, boolean) */
	ISymbol[] getSymbolByAddress(long address, boolean exact);

	/** @return the symbol nearest below or at the address, or null */
	ISymbol getBestSymbolByAddress(long address, boolean exact);

	/**
	 * @param globalPriority prefer global symbols to local ones at the same address
	 * @return the symbol nearest below or at the address, or null
	 */
	ISymbol getBestSymbolByAddress(long address, boolean exact, boolean globalPriority);

	/**
	 * @param loadAddress the load address, or -1 for the same as address
	 * @return the function holding the address, or null
	 */
	ISymbol getFunctionSymbolByAddress(long address, long loadAddress, boolean exact);

	/**
	 * This counts the sections of all files in the package. Section indexes below run from 0 to
	 * getNumSections() - 1.
	 */
	int getNumSections();

	boolean isCodeSection(int index);

	/**
	 * This is the address the section runs at. getSectionLoadAddress gives the address it is
	 * loaded at.
	 */
	long getSectionAddress(int index);

	long getSectionLoadAddress(int index);

	long getSectionLength(int index);

	/**
	 * @return the name of the section holding the address, or null
	 */
	String getSectionNameByAddress(long address, boolean codeOnly);

	/**
	 * @return the zero-terminated string stored at the address in the program file, or null
	 */
	String getSectionStringDataByAddress(long address);

	/** Functions with no symbol get generated names when set. */
	void setGenFunction(boolean generate);

	/** Sets user-defined functions (function elements with name, start and end attributes). */
	void setFunctionsNode(Element functions);

	/**
	 * Listeners hear of the package's files being read again.
	 */
	void addEventListener(ISymbolPackageEventListener listener);

	void removeEventListener(ISymbolPackageEventListener listener);
}
