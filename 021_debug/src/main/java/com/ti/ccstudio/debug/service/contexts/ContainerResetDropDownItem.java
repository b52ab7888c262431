/*
 * Presents several advanced resets as one drop-down entry. The name comes from the first reset,
 * and the entry is allowed when any reset allows it. Issuing calls every reset in turn. XPCOM
 * failures are swallowed: a failing reset counts as not allowed, and issuing goes on with the
 * rest.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.internal.IContainerResetDropDownItem;
import com.ti.debug.engine.IAdvancedReset;
import com.ti.xpcom.XPCOMException;

public class ContainerResetDropDownItem implements IContainerResetDropDownItem {
	IAdvancedReset fResets[];
	boolean fDefault;
	
	public ContainerResetDropDownItem(IAdvancedReset[] resets, boolean b) {
		this.fResets = resets;
		fDefault = b;
	}

	public String getName() {
		try {
			// The name comes from the first reset only. An XPCOM failure gives an empty name.
			return fResets[0].getName();
		} catch (XPCOMException e) {
			return "";
		}
	}

	public boolean isAllowed() {
		for(IAdvancedReset reset : fResets) {
			try {
				if(!reset.allowed())
					continue;
				return true;
			} catch (XPCOMException e) {
			}
		}
		return false;
	}

	public void issueReset() {
		for(IAdvancedReset reset : fResets) {
			try {
				reset.issueReset();
			} catch (XPCOMException e) {
			}
		}
	}

	public boolean isDefault() {
		return fDefault;
	}

}
