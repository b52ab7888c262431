/*
 * Contract for objects that store a page table entry handler and return it on request.
 */
package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.mptv.model.MptvPageTableEntryHdlr;

public interface IPageTableEntryOwner
{
	public abstract void setPteHdlr(MptvPageTableEntryHdlr pteHdlr);
	public abstract MptvPageTableEntryHdlr getPteHdlr();
}
