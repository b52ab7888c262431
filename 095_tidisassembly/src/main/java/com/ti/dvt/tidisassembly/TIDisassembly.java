package com.ti.dvt.tidisassembly;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolFile;

/**
 * Disassembler of the target processors' instructions. The disassembler is a native library of
 * the debug tools, which this installation does not have: opening reports that, and an unopened
 * disassembler knows no instructions.
 */
public class TIDisassembly
{
	public static final String NOT_AVAILABLE = "The disassembler library is not available";

	/**
	 * Both open methods return an error, so this stays false and isOpen always reports false.
	 */
	private boolean open = false;

	/**
	 * Opens the disassembler for the program loaded on a CPU.
	 * @return null when open, else the error message
	 */
	public String disassemblyOpen(IDECPU cpu)
	{
		// Resets to closed before reporting the failure, so a failed open never leaves an earlier
		// open in place.
		open = false;
		return NOT_AVAILABLE;
	}

	/**
	 * Opens the disassembler for a program file of a processor family.
	 * @return null when open, else the error message
	 */
	public String disassemblyOpen(String fileName, ISymbolFile symbolFile, int family, int subFamily, int revision)
	{
		open = false;
		return NOT_AVAILABLE;
	}

	public void disassemblyClose()
	{
		open = false;
	}

	public boolean isOpen()
	{
		return open;
	}

	/**
	 * @return the instruction at the address, or null when unknown
	 */
	public String disassemblyAddr(long address)
	{
		// The address doubles as its own load address.
		return disassemblyAddr(address, address);
	}

	/**
	 * @return the instruction at the address (loaded at loadAddress), or null when unknown
	 */
	public String disassemblyAddr(long address, long loadAddress)
	{
		// Always null, since no instructions are known without the library.
		return null;
	}

	/**
	 * @return the size in bytes of the smallest opcode of the processor
	 */
	public int getMinOpCodeSize()
	{
		return 1;
	}

	/**
	 * @return the number of minimum-size opcodes of the instruction at the address; 0 when unknown
	 */
	public int getNumOfOpCodes(long address)
	{
		return getNumOfOpCodes(address, false);
	}

	/**
	 * @param fetchPacket count a whole fetch packet header as one instruction
	 * @return the number of minimum-size opcodes of the instruction at the address; 0 when unknown
	 */
	public int getNumOfOpCodes(long address, boolean fetchPacket)
	{
		// Always 0. Callers stepping through code must treat 0 as unknown rather than advance by
		// it.
		return 0;
	}
}
