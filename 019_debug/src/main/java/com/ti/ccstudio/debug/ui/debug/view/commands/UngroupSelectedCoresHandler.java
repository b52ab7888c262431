/*
 * Asks ApplicationService to ungroup the selected threads, once per selected application, on that
 * application's session executor.
 */
package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Set;

/**
 * This handler ungroups the selected cores.
 *
 */
public class UngroupSelectedCoresHandler extends BaseDebugViewLayoutHandler {

	@Override
	protected void executeAppCommand(ApplicationService appService, Set<ThreadDMContext> threadsToHide) {
		appService.ungroup(threadsToHide);
	}

}
