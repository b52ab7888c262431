package com.ti.dvt.ideadapter;

/**
 * A program file loaded on a CPU, with the offsets it was loaded at.
 */
public interface IDESymbolFile
{
	/** @return the program file's path */
	String getFileName();

	/** @return the offset added to code addresses */
	long getCodeOffset();

	/** @return the offset added to data addresses */
	long getDataOffset();
}
