/*
 * Holds a symbol's name, its address with the load offset applied, its size in bytes, and whether
 * it is a function and global. Coverage uses the range from address up to, but not including,
 * address plus size. No source lines are held, so line lookups come back empty or null.
 */
package com.ti.dvt.symbolmanager;

/**
 * A symbol read from a program file.
 */
class Symbol implements ISymbol
{
	private final String name;
	private final long address;
	private final long size;
	private final boolean function;
	private final boolean global;

	Symbol(String name, long address, long size, boolean function, boolean global)
	{
		this.name = name;
		this.address = address;
		this.size = size;
		this.function = function;
		this.global = global;
	}

	boolean covers(long a)
	{
		// The separate equality check lets a zero-size symbol cover its own address; a symbol at
		// 0x100 of size 4 covers 0x100 to 0x103.
		return a == address || (a > address && a < address + size);
	}

	public String getSymbolName()
	{
		return name;
	}

	public String getFullSignature()
	{
		return name;
	}

	public long getAbsoluteValue()
	{
		return address;
	}

	public int getBitSize()
	{
		// Bytes times eight; sizes above Integer.MAX_VALUE / 8 bytes overflow the int.
		return (int) (size * 8);
	}

	public boolean isFunction()
	{
		return function;
	}

	public boolean isGlobal()
	{
		return global;
	}

	/**
	 * Run-time library symbols of the compilers start with an underscore or a dollar sign.
	 */
	public boolean isLibrary()
	{
		return name.startsWith("_") || name.startsWith("$");
	}

	public FunctionLineInfo[] getFunctionLineInfo()
	{
		return new FunctionLineInfo[0];
	}

	public FunctionLineInfo getFunctionLineInfoNearAddress(long a)
	{
		// Picks the line with the highest address not above a; with no line information the result
		// is null.
		FunctionLineInfo best = null;
		for (FunctionLineInfo info : getFunctionLineInfo())
		{
			if (info.getLineAddress() <= a && (best == null || info.getLineAddress() > best.getLineAddress()))
				best = info;
		}
		return best;
	}

	public int getNumLocationRanges()
	{
		// A zero-size symbol reports no range.
		return size > 0 ? 1 : 0;
	}

	public void getLexicalScopes(long[] startAddresses, long[] endAddresses)
	{
		// Only the first slot of each array is filled, and only when the array has room.
		if (startAddresses.length > 0)
			startAddresses[0] = address;
		if (endAddresses.length > 0)
			endAddresses[0] = address + size;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
