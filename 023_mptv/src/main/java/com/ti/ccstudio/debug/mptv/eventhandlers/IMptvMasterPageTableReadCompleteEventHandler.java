package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.model.MptvPageTableHdlr;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface for handling events notifying end of the full MMU table read.
 */
public interface IMptvMasterPageTableReadCompleteEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleMasterPageTableReadCompleteEvent
	 *   The event handler interface for handling events notifying end of the full MMU table read.
	 * @param sourceObj  The object that raised this event.
	 * @param masterPageTableHdlr The root page table handler object for the MMU table.
	 ******************************************************************************************************************/
	public abstract void handleMasterPageTableReadCompleteEvent(EventObject sourceObj, MptvPageTableHdlr masterPageTableHdlr);
}
