/*
 * Declares the address-to-name queries that DefaultLookupManager calls, then caches their answers
 * by masked address.
 */
package com.ti.uia.host.decoder;

public interface IExternalSymbolTable {

	public String getSymbolName(long addr);

	public String getFunctionName(long addr);

	public String getDataString(long addr);

	public long getSymbolValue(String symName);

	/**
	 * DefaultLookupManager uses only the first entry; a null or empty array caches a null name.
	 */
	public String[] lookupDataSymbol(long addr);

	public String[] lookupFuncName(long addr);
	
	public int getISA();
}
