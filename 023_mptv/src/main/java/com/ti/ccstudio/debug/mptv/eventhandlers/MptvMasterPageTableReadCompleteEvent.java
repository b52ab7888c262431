package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.model.MptvPageTableHdlr;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * Event raised when the complete master page table has been read.
 */
public class MptvMasterPageTableReadCompleteEvent extends MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvMasterPageTableReadCompleteEvent(Object sender)
	{
		super(sender);
	}

	/**
	 * Raises the event to all registered listeners
	 * @param masterPageTableHdlr The root page table handler object for the MMU table
	 */
	public void raise(MptvPageTableHdlr masterPageTableHdlr)
	{
		// The same handler object is passed to every listener, so a change one listener makes to
		// it is seen by the listeners after it.
		for(int i=0; i<listOfEventListeners.size(); i++)
		{
			EventListener hdlr = listOfEventListeners.get(i);
			if(hdlr != null)
			{
				try
				{
					  ((IMptvMasterPageTableReadCompleteEventHandler)hdlr).handleMasterPageTableReadCompleteEvent(sourceObj, masterPageTableHdlr);
				}
				catch(Exception e)
				{
					// Failures are logged only when error tracing is enabled; the other listeners
					// are still notified.
					if(MptvTrace.IsTraceErrorsEnabled){ MptvTrace.logException("IMptvMasterPageTableReadCompleteEventHandler exception","MptvMasterPageTableReadCompleteEvent.raise",e,null); }
				}
			}
		}
	}
}
