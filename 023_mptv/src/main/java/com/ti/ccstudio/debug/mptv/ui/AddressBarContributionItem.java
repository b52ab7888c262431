package com.ti.ccstudio.debug.mptv.ui;

import org.eclipse.jface.action.IAction;

/**
 * The virtual address box in the MMU page table view's toolbar: the cache view's address box.
 */
public class AddressBarContributionItem extends com.ti.ccstudio.debug.cacheview.ui.AddressBarContributionItem {

	/**
	 * This class adds no behaviour; it places the cache view's box under this view's package.
	 */
	public AddressBarContributionItem(IAction setStartAdrsAction) {
		super(setStartAdrsAction);
	}
}
