/*
 * Carries a single long value for a notification, read back through getCurrentPC and initialised
 * in the constructor.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.util.UInt63;

public class CtrvHaltEventArgs extends EventArgs 
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  Fields
	\*-----------------------------------------------------------------------------------------------------------------*/
	
	private long  currentPC  = 0;
	
	public long getCurrentPC() { return currentPC; }
	
	public CtrvHaltEventArgs(long currentPC)
	{
		// The field holds the result of UInt63.getFromSignedLong, not the raw argument, and
		// getCurrentPC returns that converted value.
		this.currentPC = UInt63.getFromSignedLong(currentPC);
	}
	
	
}	// end of class
