/*
 * Declares the contract for coordinating profile analysis: turning per-CPU event listening on or
 * off, routing CPU profiling metadata to providers, and exposing those providers, plus string keys
 * naming collection data types.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

public interface IProfileAnalysisManager {

	static final String FUNCTION_ENTRY_EXIT = "function_entry_exit"; //$NON-NLS-1$
	static final String FULL_PC_TRACE = "full_pc_trace"; //$NON-NLS-1$
	static final String PC_DISCONTINUITY = "pc_discontinuity"; //$NON-NLS-1$
	static final String PC_STATISTICS = "pc_statistics"; //$NON-NLS-1$
	static final String FUNCTION_STATISTICS = "function_statistics"; //$NON-NLS-1$
	static final String COVERAGE_DATA = "coverage_data"; //$NON-NLS-1$
	static final String DATA_STRUCTURE_PROFILING_DATA = "datastructure_data"; //$NON-NLS-1$

	public void setEnable(boolean bEnable);

	public void setProfileMetaData(IDECPUProfileMetaData metaData);

	IProfileAnalysisProvider[] getProfileProviders();

}
