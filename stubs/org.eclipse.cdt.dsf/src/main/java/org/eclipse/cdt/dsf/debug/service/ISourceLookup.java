// Stand-in for CDT DSF's debug service interface ISourceLookup: mapping between debugger paths and source elements.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface ISourceLookup extends IDMService {

	interface ISourceLookupDMContext extends IDMContext {
	}

	void getSource(ISourceLookupDMContext ctx, String debuggerPath, DataRequestMonitor<Object> rm);

	void getDebuggerPath(ISourceLookupDMContext ctx, Object source, DataRequestMonitor<String> rm);
}
