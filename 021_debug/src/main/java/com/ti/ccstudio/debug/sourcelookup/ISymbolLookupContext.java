package com.ti.ccstudio.debug.sourcelookup;

/**
 * A context giving method to get the module associated with a Symbol.
 * 
 */
public interface ISymbolLookupContext extends ISourceLookupContext
{
	String getModuleName();
	
	String getFileName();
	
	String getDirName();
	
	/**
	 * Lookup in ModuleMappingSourceContainer uses only getModuleName and getFileName.
	 */
	String getCombinedFileName();
	
	public String getThreadId();
}
