// Stand-in for CDT DSF's DsfExecutor: the single-threaded executor a DSF session confines its services to.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public interface DsfExecutor extends ScheduledExecutorService {

	/** Whether the calling thread is this executor's thread. */
	boolean isInExecutorThread();
}
