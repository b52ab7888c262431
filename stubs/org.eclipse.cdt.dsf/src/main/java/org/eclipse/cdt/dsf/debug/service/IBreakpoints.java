// Stand-in for CDT DSF's debug service interface IBreakpoints: breakpoints inserted in a breakpoints target.
package org.eclipse.cdt.dsf.debug.service;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface IBreakpoints extends IDMService {

	interface IBreakpointsTargetDMContext extends IDMContext {
	}

	interface IBreakpointDMContext extends IDMContext {
	}

	interface IBreakpointDMData extends IDMData {
		String getBreakpointType();
	}

	interface IBreakpointsChangedEvent extends IDMEvent<IBreakpointsTargetDMContext> {
		IBreakpointDMContext[] getBreakpoints();
	}

	void getBreakpoints(IBreakpointsTargetDMContext context, DataRequestMonitor<IBreakpointDMContext[]> drm);

	void getBreakpointDMData(IBreakpointDMContext dmc, DataRequestMonitor<IBreakpointDMData> drm);

	void insertBreakpoint(IBreakpointsTargetDMContext context, Map<String, Object> attributes,
			DataRequestMonitor<IBreakpointDMContext> drm);

	void removeBreakpoint(IBreakpointDMContext dmc, RequestMonitor rm);

	void updateBreakpoint(IBreakpointDMContext dmc, Map<String, Object> delta, RequestMonitor drm);
}
