// Stand-in for CDT DSF's VMChildrenCountUpdate: asks one node for its number of elements.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class VMChildrenCountUpdate extends VMViewerUpdate implements IChildrenCountUpdate {

	private final DataRequestMonitor<Integer> fCountRm;

	public VMChildrenCountUpdate(IViewerUpdate clientUpdate, DataRequestMonitor<Integer> rm) {
		super(clientUpdate, rm);
		fCountRm = rm;
		rm.setData(0);
	}

	public void setChildCount(int count) {
		fCountRm.setData(count);
	}
}
