package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Set;

/**
 * This class moves the selected cores into a new group and enables sync mode
 * on that group.
 */
public class SyncGroupSelectedCoresHandler extends BaseDebugViewLayoutHandler {

	@Override
	protected void executeAppCommand(ApplicationService appService, Set<ThreadDMContext> threadsToGroup) {

		// create the group
		ContainerXDMContext newGroup = appService.newGroup(appService.generateUniqueGroupName());

		if (theseAreAllThreadsOfAutoloadGroup(threadsToGroup)) {
			newGroup.setAutoload(true);
		}

		// The autoload flag is set before the threads are moved into the new group.
		appService.moveToGroup(newGroup, threadsToGroup);

		// enable sync mode for the new group

		newGroup.enableSyncMode(true);
	}

}
