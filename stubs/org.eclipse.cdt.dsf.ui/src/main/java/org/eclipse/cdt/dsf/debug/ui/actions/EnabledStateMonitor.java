// Stand-in helper of CDT DSF's debug commands: sets an enabled-state request from a boolean answer.
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.debug.core.commands.IEnabledStateRequest;

class EnabledStateMonitor extends DataRequestMonitor<Boolean> {

	private final IEnabledStateRequest fRequest;

	EnabledStateMonitor(IEnabledStateRequest request) {
		super(ImmediateExecutor.getInstance(), null);
		fRequest = request;
	}

	@Override
	protected void handleCompleted() {
		fRequest.setEnabled(isSuccess() && Boolean.TRUE.equals(getData()));
		fRequest.done();
	}
}
