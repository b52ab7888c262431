// Stand-in for CDT DSF's VMHasChildrenUpdate: asks one node whether it has elements.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class VMHasChildrenUpdate extends VMViewerUpdate implements IHasChildrenUpdate {

	private final DataRequestMonitor<Boolean> fHasRm;

	public VMHasChildrenUpdate(IViewerUpdate clientUpdate, DataRequestMonitor<Boolean> rm) {
		super(clientUpdate, rm);
		fHasRm = rm;
		rm.setData(Boolean.FALSE);
	}

	public void setHasChilren(boolean hasChildren) {
		fHasRm.setData(hasChildren);
	}
}
