/*
 * Declares what a profile analysis provider offers: it receives profile metadata and debug target
 * events keyed by session name, exposes the solutions it opened per session, and describes their
 * views, actions and exportable data buffers.
 */
package com.ti.dvt.profileanalysisprovider;

import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;

public interface IProfileAnalysisProvider {

	public final int PROFILE_ACTION_MENU = 0;
	public final int PROFILE_ACTION_DROPDOWN = 1;

	public void dispose();

	public void setProfileMetaData(IDECPUProfileMetaData metaData);

	public String[] getSupportedDataTypes();

	public String getMenu();

	public String[] getSolutionFilePaths();

	/**
	 * In the abstract implementation a session name is the CPU string for live sessions or the
	 * profile data file name otherwise.
	 */
	public Solution[] getSolutions(String sessionName);

	public Solution[] getSolutions();

	public IDataProcessor[] getDataBuffers(Solution solution);

	public String[] getDataBufferExportName(Solution solution);

	public String[] getSolutionView();

	public boolean capableMultiViews();

	public String[] getViewAction(Solution solution, String solutionView,
			int type);

	public boolean getAction(Solution solution, String solutionView,
			String action);

	public void setAction(Solution solution, String solutionView,
			String action, boolean bEnable);

	/**
	 * The abstract implementation calls these from setProfileMetaData right after loading the
	 * session's solution, configureFile for file sessions and configureLive for live ones.
	 */
	public void configureFile(IDECPUProfileMetaData metaData);

	public void configureLive(IDECPUProfileMetaData metaData);

	public void debugSessionAttached(String sessionName);

	public void debugSessionDetached(String sessionName);

	public void targetRestart(String sessionName);

	public void targetHalted(String sessionName);

	public void targetRunning(String sessionName);

	public boolean isProfilingComplete(String sessionName);

	public boolean isMergeData(String sessionName);

	public void setMergeData(String sessionName, boolean mergeData);

}
