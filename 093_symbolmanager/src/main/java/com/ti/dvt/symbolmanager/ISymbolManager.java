package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Opens program files and shares their symbol packages.
 */
public interface ISymbolManager
{
	/**
	 * @param fileNames the program files, or null for those loaded on the CPU
	 * @param cpu the CPU, or null
	 * @return the package, or null when no file could be read
	 */
	ISymbolPackage getSymbolPackage(String[] fileNames, IDECPU cpu);

	/**
	 * As getSymbolPackage(fileNames, cpu), with the offsets each file is loaded at.
	 */
	ISymbolPackage getSymbolPackage(String[] fileNames, long[] codeOffsets, long[] dataOffsets, IDECPU cpu);

	/** @return the program files of all open packages */
	ISymbolFile[] getSymbolFiles();

	/** @return the open packages */
	ISymbolPackage[] getSymbolPackages();
}
