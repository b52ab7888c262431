// Stand-in for CDT DSF's FullStackRefreshEvent: asks the debug view to refresh the whole stack of a context.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.launch;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

public class FullStackRefreshEvent extends AbstractDMEvent<IExecutionDMContext> {

	public FullStackRefreshEvent(IExecutionDMContext execCtx) {
		super(execCtx);
	}
}
