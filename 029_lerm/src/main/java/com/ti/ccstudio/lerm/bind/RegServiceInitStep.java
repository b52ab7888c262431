package com.ti.ccstudio.lerm.bind;

import com.ti.ccstudio.debug.launch.IServiceInitStep;
import com.ti.ccstudio.lerm.model.RegService;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Initialize register service.
 * 
 * @noimplement This class is not intended to be subclassed by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */

public class RegServiceInitStep implements IServiceInitStep {
	// ---------------------------------------------------------------------
	// Interface Methods

	@Override
	public Class<?> execute(DsfSession session, RequestMonitor rm) {
		// Same pattern as the expression step: construct, initialize asynchronously, and report
		// the class.
		RegService service = new RegService(session);
		service.initialize(rm);

		return service.getClass();
	}
}
