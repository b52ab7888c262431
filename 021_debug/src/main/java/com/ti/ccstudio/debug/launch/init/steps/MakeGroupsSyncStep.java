/*
 * Turns on sync mode for each container named by the group info's sync group ids, then completes
 * the step. Ids with no matching container in the application are skipped without error.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.launch.GroupInfo;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class MakeGroupsSyncStep extends DynamicStep {

	GroupInfo groupInfo;
	
	public MakeGroupsSyncStep(DynamicStepInitData data, GroupInfo groupInfo) {
		super(data);
		this.groupInfo = groupInfo;
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("MakeGroupsSyncStep"); //$NON-NLS-1$
		
		
		for (String groupId:groupInfo.getSyncGroupIds()) {
			ContainerXDMContext container = data.application.getContainer(groupId) ;
			if (container != null) {
				container.enableSyncMode(true);
			}
		}
		
		p.complete();
		rm.done();
	}
	

}
