// Stand-in for CDT DSF's AbstractDebugVMAdapter: the view-model adapter of a debug session, with its stepping
// controller.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMAdapter;

public abstract class AbstractDebugVMAdapter extends AbstractDMVMAdapter {

	private final SteppingController fController;

	public AbstractDebugVMAdapter(DsfSession session, SteppingController controller) {
		super(session);
		fController = controller;
	}

	public SteppingController getSteppingController() {
		return fController;
	}
}
