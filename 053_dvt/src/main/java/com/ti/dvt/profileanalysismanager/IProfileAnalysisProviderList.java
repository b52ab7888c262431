/*
 * Supplies the profile analysis providers and refreshes their views when profiling for a session
 * turns on or off.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

public interface IProfileAnalysisProviderList {
	public IProfileAnalysisProvider[] getProfileProviderList();

	public void recontextViews(IProfileAnalysisProvider profileProvider, String sessionName, boolean sessionExists);
}
