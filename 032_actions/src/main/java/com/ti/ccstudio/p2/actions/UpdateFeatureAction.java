/*
 * Provisioning action whose execute and undo both do nothing and return Status.OK_STATUS.
 */
package com.ti.ccstudio.p2.actions;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

public class UpdateFeatureAction extends ProvisioningAction {

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.p2.engine.spi.ProvisioningAction#execute(java.util.Map)
	 */
	@Override
	public IStatus execute(Map<String, Object> parameters) {
		// The parameters are ignored, so any map, even an empty one, gives success.
		return Status.OK_STATUS;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.p2.engine.spi.ProvisioningAction#undo(java.util.Map)
	 */
	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

}
