// Stand-in for CDT DSF's IRootVMNode: the root node of a view model; it stands for the viewer's input.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface IRootVMNode extends IVMNode {

	/** Whether the event may change the view whose input is rootObject. */
	boolean isDeltaEvent(Object rootObject, Object event);

	/** The delta node of the view's input, under which the other nodes add their changes. */
	void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm);
}
