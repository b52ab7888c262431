// Stand-in for CDT DSF's LaunchRootVMNode: the root node of the debug view model; its element is the launch,
// under the launch manager.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.launch;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

public class LaunchRootVMNode extends RootDMVMNode {

	public LaunchRootVMNode(AbstractVMProvider provider) {
		super(provider);
	}

	/** The delta under the launch manager, with the launch at its index. */
	@Override
	public void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm) {
		if (rootObject instanceof ILaunch && DebugPlugin.getDefault() != null) {
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			List<ILaunch> launches = Arrays.asList(manager.getLaunches());
			VMDelta managerDelta = new VMDelta(manager, 0, IModelDelta.NO_CHANGE, launches.size());
			rm.done(managerDelta.addNode(rootObject, launches.indexOf(rootObject), IModelDelta.NO_CHANGE));
			return;
		}
		super.createRootDelta(rootObject, event, rm);
	}
}
