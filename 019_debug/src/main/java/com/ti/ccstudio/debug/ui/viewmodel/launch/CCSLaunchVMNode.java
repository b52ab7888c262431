/*
 * Root node of the launch view model. ThreadStartedEvent, ThreadTerminatedEvent and
 * ContainerContentChangedEvent are treated as delta events with a CONTENT flag. When the view
 * input is an ILaunch, they build their own root delta, from the launch manager down to that
 * launch, marked CONTENT. All other events, and these events with a non-launch input, defer to
 * LaunchRootVMNode.
 */
package com.ti.ccstudio.debug.ui.viewmodel.launch;

import com.ti.ccstudio.debug.service.events.ContainerContentChangedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.LaunchRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

/**
 * Responsible for constructing the virtual tree based for the CCS Launch
 * object.
 * 
 */
public class CCSLaunchVMNode extends LaunchRootVMNode {

	public CCSLaunchVMNode(AbstractVMProvider provider) {
		super(provider);
	}

	@Override
	public int getDeltaFlags(final Object e) {
		if (e instanceof ThreadStartedEvent) {
			return IModelDelta.CONTENT;
		} else if (e instanceof ThreadTerminatedEvent) {
			return IModelDelta.CONTENT;
		} else if (e instanceof ContainerContentChangedEvent) {
			return IModelDelta.CONTENT;
		}
		return super.getDeltaFlags(e);
	}

	@Override
	public void createRootDelta(Object viewInput, Object e,
			final DataRequestMonitor<VMDelta> rm) {
		if (((e instanceof ThreadTerminatedEvent)
				|| (e instanceof ThreadStartedEvent) 
				|| (e instanceof ContainerContentChangedEvent))
				&& viewInput instanceof ILaunch) {
			final ILaunch rootLaunch = (ILaunch) viewInput;
			final ILaunchManager manager = DebugPlugin.getDefault()
					.getLaunchManager();
			// The manager node declares a child count equal to the number of registered launches,
			// and the launch is placed at its index in that list. indexOf returns -1 if the input
			// launch is not registered.
			List<ILaunch> launchList = Arrays.asList(manager.getLaunches());
			VMDelta viewRootDelta = new VMDelta(manager, 0, IModelDelta.NO_CHANGE,
					launchList.size());
			final VMDelta rootDelta = viewRootDelta.addNode(rootLaunch,
					launchList.indexOf(rootLaunch), IModelDelta.NO_CHANGE);

			// CONTENT on the launch node makes the viewer re-fetch that launch's subtree, picking
			// up added or removed threads and changed containers.
			rootDelta.setFlags(rootDelta.getFlags() | IModelDelta.CONTENT);

			rm.setData(rootDelta);
			rm.done();
		} else {
			super.createRootDelta(viewInput, e, rm);
		}

	}

	@Override
	public boolean isDeltaEvent(final Object viewInput, final Object e) {
		// True for these three event types whatever the input. createRootDelta then falls back to
		// the base class when the input is not an ILaunch.
		if ((e instanceof ThreadTerminatedEvent)
				|| (e instanceof ThreadStartedEvent) 
				|| (e instanceof ContainerContentChangedEvent)) {
			return true;
		}

		return super.isDeltaEvent(viewInput, e);
	}
}
