package com.ti.ccstudio.debug.sourcelookup;

/**
 * Marker for contexts used by context dependant containers.
 * 
 */
public interface ISourceLookupContext
{
	
}
