// Stand-in for CDT DSF's AbstractDMVMAdapter: the view-model adapter of a DSF session.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;

public abstract class AbstractDMVMAdapter extends AbstractVMAdapter {

	private final DsfSession fSession;

	public AbstractDMVMAdapter(DsfSession session) {
		fSession = session;
	}

	public DsfSession getSession() {
		return fSession;
	}
}
