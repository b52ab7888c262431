package com.ti.common.core.internal;

import org.eclipse.equinox.p2.engine.IProvisioningPlan;

/**
 * IDE wide shared settings capturing of settings snapshot 
 */
public interface IPendingIDESettingsChange extends IIDESettings{

	/**
	 * Records the settings that go with the given provisioning plan.
	 */
	public void captureSnapshot(IProvisioningPlan plan);
	
	/**
	 * Commits the captured snapshot to the live settings.
	 */
	public void apply();

}
