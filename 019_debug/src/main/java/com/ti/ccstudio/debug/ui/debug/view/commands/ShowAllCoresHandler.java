/*
 * Shows every hidden thread of each selected application and ignores the thread set.
 */
package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Set;

/**
 * This handler will call showAllThreadDMContexts().
 */
public class ShowAllCoresHandler extends BaseDebugViewLayoutHandler {

	@Override
	protected void executeAppCommand(ApplicationService appService, Set<ThreadDMContext> threadsToHide) {
		appService.showAllThreadDMContexts();
	}

	@Override
	protected boolean requiresSelectedThread() {
		// Returning false lets the command be enabled when only an application is selected, with
		// no thread.
		return false;
	}
}
