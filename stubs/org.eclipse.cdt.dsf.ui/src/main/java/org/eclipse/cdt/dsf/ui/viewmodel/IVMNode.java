// Stand-in for CDT DSF's IVMNode: a node of a view model's layout; it supplies the elements of one kind and the
// deltas for events that change them.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;

public interface IVMNode extends IElementContentProvider {

	IVMProvider getVMProvider();

	/** The IModelDelta flags this node adds for the event, 0 if none. */
	int getDeltaFlags(Object event);

	/** Adds this node's changes for the event to the parent delta. */
	void buildDelta(Object event, VMDelta parent, int nodeOffset, RequestMonitor rm);

	/** The elements of this node that the event is about. */
	void getContextsForEvent(VMDelta parentDelta, Object event, DataRequestMonitor<IVMContext[]> rm);

	void dispose();
}
