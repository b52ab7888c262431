/*
 * Bridges the debugger to the adapter. A created application goes to
 * CCStudioIDEAdapter.applicationCreated, and one about to be deconfigured goes to
 * applicationEnding. A debug context whose first selected element has a thread ancestor with a
 * task passes that task on as the selected debug task.
 */
package com.ti.dvt.ccstudioideadapter;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.debug.engine.IApplication;

/**
 * Follows the debugger's launches: the debug server's application they create becomes the
 * adapter's application; the debug task of the debug context is the current CPU. Registered at
 * workbench start-up.
 */
public class LaunchListener implements CCSLaunch.ILaunchInProgressListener, org.eclipse.ui.IStartup,
		org.eclipse.debug.ui.contexts.IDebugContextListener
{
	public void earlyStartup()
	{
		// Both listeners are added only here at workbench start-up, so no launch or context change
		// is followed before earlyStartup runs.
		CCSLaunch.addLaunchInProgressChangeListener(this);
		org.eclipse.debug.ui.DebugUITools.getDebugContextManager().addDebugContextListener(this);
	}

	public void debugContextChanged(org.eclipse.debug.ui.contexts.DebugContextEvent event)
	{
		org.eclipse.jface.viewers.ISelection s = event.getContext();
		if (!(s instanceof org.eclipse.jface.viewers.IStructuredSelection))
			return;
		Object first = ((org.eclipse.jface.viewers.IStructuredSelection) s).getFirstElement();
		if (!(first instanceof org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext))
			return;
		// Walks up from the selected element's data-model context to its thread context; other
		// selections, and threads without a task, are ignored.
		com.ti.ccstudio.debug.service.contexts.ThreadDMContext thread = org.eclipse.cdt.dsf.datamodel.DMContexts.getAncestorOfType(
				((org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext) first).getDMContext(),
				com.ti.ccstudio.debug.service.contexts.ThreadDMContext.class);
		if (thread != null && thread.getTask() != null)
			CCStudioIDEAdapter.debugTaskSelected(thread.getTask());
	}

	public void onChanged(boolean isInProgress)
	{
	}

	public void onAppCreated(IApplication app)
	{
		CCStudioIDEAdapter.applicationCreated(app);
	}

	public void onAppAboutToBeDeconfigured(IApplication app)
	{
		CCStudioIDEAdapter.applicationEnding(app);
	}
}
