/*
 * Creates a group with a generated unique name and moves the selected threads into it. The group
 * is marked autoload when the selection is exactly the visible threads of one autoload group.
 */
package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Set;

/**
 * This class moves the selected cores into a new group.
 */
public class GroupSelectedCoresHandler extends BaseDebugViewLayoutHandler {

	@Override
	protected void executeAppCommand(ApplicationService appService, Set<ThreadDMContext> threadsToGroup) {

		// create the group
		ContainerXDMContext newGroup = appService.newGroup(appService.generateUniqueGroupName());

		if (theseAreAllThreadsOfAutoloadGroup(threadsToGroup)) {
			newGroup.setAutoload(true);
		}

		appService.moveToGroup(newGroup, threadsToGroup);
	}

}
