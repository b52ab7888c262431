// Stand-in for CDT DSF's RootDMVMNode: the root node of a DSF view model; the viewer input is its element.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

public class RootDMVMNode extends AbstractVMNode implements IRootVMNode {

	public RootDMVMNode(AbstractVMProvider provider) {
		super(provider);
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate u : updates) {
			u.setHasChilren(true);
			u.done();
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate u : updates) {
			u.setChildCount(1);
			u.done();
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (IChildrenUpdate u : updates) {
			u.setChild(u.getViewerInput(), 0);
			u.done();
		}
	}

	/** A data-model event is for this view unless it comes from another session than the input's. */
	public boolean isDeltaEvent(Object rootObject, Object event) {
		if (event instanceof IDMEvent<?> && rootObject instanceof IDMVMContext) {
			IDMContext eventDmc = ((IDMEvent<?>) event).getDMContext();
			IDMContext inputDmc = ((IDMVMContext) rootObject).getDMContext();
			return eventDmc == null || inputDmc == null || eventDmc.getSessionId() == null
					|| eventDmc.getSessionId().equals(inputDmc.getSessionId());
		}
		return true;
	}

	public void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm) {
		rm.done(new VMDelta(rootObject, IModelDelta.NO_CHANGE));
	}
}
