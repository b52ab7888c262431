package com.ti.dvt.symbolmanager;

/**
 * A symbol of a program file: a function or a variable with its address and size.
 */
public interface ISymbol
{
	/**
	 * A source line of a function and the address of its first instruction.
	 */
	public static class FunctionLineInfo
	{
		/**
		 * Values are stored as given and not checked, so a null file name or a negative line
		 * number is kept.
		 */
		private final String fileName;
		private final long lineNumber;
		private final long columnNumber;
		private final long lineAddress;

		public FunctionLineInfo(String fileName, long lineNumber, long columnNumber, long lineAddress)
		{
			this.fileName = fileName;
			this.lineNumber = lineNumber;
			this.columnNumber = columnNumber;
			this.lineAddress = lineAddress;
		}

		public String getFileName()
		{
			return fileName;
		}

		public long getLineNumber()
		{
			return lineNumber;
		}

		public long getColummNumber()
		{
			return columnNumber;
		}

		public long getLineAddress()
		{
			return lineAddress;
		}
	}

	/** @return the name as in the symbol table */
	String getSymbolName();

	/** @return the name with its signature where known, else the name */
	String getFullSignature();

	/** @return the address, load offset included */
	long getAbsoluteValue();

	/** @return the size in bits */
	int getBitSize();

	/**
	 * True for a function, false for a variable.
	 */
	boolean isFunction();

	/**
	 * Where two symbols share an address, getBestSymbolByAddress can prefer the global one.
	 */
	boolean isGlobal();

	/** @return true for a symbol of a run-time library */
	boolean isLibrary();

	/** @return the function's source lines in address order; empty when unknown */
	FunctionLineInfo[] getFunctionLineInfo();

	/** @return the source line holding the address, or null */
	FunctionLineInfo getFunctionLineInfoNearAddress(long address);

	/** @return the number of address ranges the symbol covers */
	int getNumLocationRanges();

	/**
	 * Fills the start and end (exclusive) of each address range.
	 */
	void getLexicalScopes(long[] startAddresses, long[] endAddresses);
}
