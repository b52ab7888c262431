/*
 * Decides whether the thread is shown, using the configured list of visible threads and the set of
 * visible element types, which is chosen by the kind of CPU. A shown thread is announced on the
 * session with a started event and then a displayed event. A hidden thread is only marked not
 * visible.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.service.events.DSTaskDisplayedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;

import java.util.List;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class ThreadInitCompletedStep extends DynamicStep {

	public ThreadInitCompletedStep(DynamicStepInitData data) {
		super(data);
	}
	
	public void execute(final RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("ThreadInitCompletedStep"); //$NON-NLS-1$
		// Decide whether the thread is shown, based on the configured list
		// of visible threads and the visible CPU element types.

		List<String> visibleThreads = data.config.getVisibleThreads();
		Set<ConfigElementType> visibleTypes = data.config.getVisibleConfigElementTypes(); 

		boolean showThread = true;
		// A non-empty list acts as a filter: a thread missing from it is hidden whatever its type.
		// Example: with the list [A, B], thread C is hidden; with an empty list, a debuggable CPU
		// thread is shown only if the CPU type is visible.
		if (visibleThreads.size() > 0 && visibleThreads.contains(data.thread.getId()) == false) {
			showThread = false;
		}
		else if ( data.thread.getCPUWrapper().isDebuggalbe() ) {
			showThread = visibleTypes.contains(ConfigElementType.CPU); 
		}
		else if ( data.thread.getCPUWrapper().isRouter() ) {
			showThread = visibleTypes.contains(ConfigElementType.ROUTER); 
		}
		else {
			showThread = visibleTypes.contains(ConfigElementType.NON_DEBUG_CPU); 
		}

		if(showThread){
			// Both events are sent with a null second argument.
			data.session.dispatchEvent(new ThreadStartedEvent(data.thread), null);
			data.session.dispatchEvent(new DSTaskDisplayedEvent(data.thread), null);
		} else {
			data.thread.setVisible(false);
		}
		p.complete();
		rm.done();
	}
}
