/*
 * Adds code coverage to the profile analysis: it accepts the "coverage_data" type, opens the
 * coverage solution at a path relative to the install folder, and exposes the solution's
 * LineCountAnalyser as its only data buffer. configureLive gives the session's CPU name to the
 * solution's coverage processors. A per-session merge flag is kept in a map under synchronization.
 */
package com.ti.dvt.profileanalysis;

import java.util.ArrayList;
import java.util.HashMap;

import com.ti.dvt.datamodel.analysis.CodeCoveragePCBasedCounting;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.LineCountAnalyser;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.AbstractProfileAnalysisProvider;

/**
 * The code coverage analysis: for coverage data of a debug session it runs the coverage
 * solution of the tools' install folder, whose LineCountAnalyser gives the coverage of each
 * source line, and shows its Line Coverage and Function Coverage tables.
 */
public class CoverageProfile extends AbstractProfileAnalysisProvider
{
	public static final String COVERAGE_DATA = "coverage_data";
	/**
	 * Relative to the install folder, with forward slashes.
	 */
	public static final String SOLUTION_PATH = "platform/AnalysisLibrary/AnalysisFeatures/CodeCoverage/CodeCoverage.sol";
	public static final String LINE_COUNT_ANALYSER = "LineCountAnalyser";

	/**
	 * Keyed by session name; both accessors synchronize on this profile.
	 */
	private final HashMap<String, Boolean> mergeData = new HashMap<String, Boolean>();

	public String[] getSupportedDataTypes()
	{
		return new String[] { COVERAGE_DATA };
	}

	public String getMenu()
	{
		return "Code Coverage";
	}

	public String[] getSolutionFilePaths()
	{
		return new String[] { SOLUTION_PATH };
	}

	public IDataProcessor[] getDataBuffers(Solution solution)
	{
		IDataProcessor lines = solution.getDataModel().findProcessorByName(LINE_COUNT_ANALYSER);
		// An empty array rather than null when the solution has no processor of that name.
		return lines == null ? new IDataProcessor[0] : new IDataProcessor[] { lines };
	}

	public String[] getDataBufferExportName(Solution solution)
	{
		return new String[] { "Line Coverage" };
	}

	public String[] getSolutionView()
	{
		// Line Coverage is exported as a buffer; both tables are listed as views.
		return new String[] { "com.ti.dvt.ui.views.restorable.table:Line Coverage", "com.ti.dvt.ui.views.restorable.table:Function Coverage" };
	}

	public boolean capableMultiViews()
	{
		return false;
	}

	/**
	 * There are no view actions, so no action is ever reported as enabled and setAction does
	 * nothing.
	 */
	public String[] getViewAction(Solution solution, String solutionView, int type)
	{
		return new String[0];
	}

	public boolean getAction(Solution solution, String solutionView, String action)
	{
		return false;
	}

	public void setAction(Solution solution, String solutionView, String action, boolean bEnable)
	{
	}

	/**
	 * Points the solution's coverage processors at the session's CPU, for its symbols.
	 */
	public void configureLive(IDECPUProfileMetaData metaData)
	{
		String cpuName = metaData.getCPU().toString();
		// Each solution opened for this CPU name is configured.
		for (Solution s : getSolutions(cpuName))
		{
			// The processors of the whole data model are collected, not just the named analyser.
			ArrayList<IDataProcessor> all = s.getDataModel().getDataProcessors(null, IDataProcessor.class, true);
			for (IDataProcessor p : all)
			{
				if (p instanceof LineCountAnalyser)
					((LineCountAnalyser) p).setIdecpu(cpuName);
				else if (p instanceof CodeCoveragePCBasedCounting)
					((CodeCoveragePCBasedCounting) p).setCpuName(cpuName);
			}
		}
	}

	/**
	 * File data needs no CPU configuration.
	 */
	public void configureFile(IDECPUProfileMetaData metaData)
	{
	}

	public boolean isProfilingComplete(String sessionName)
	{
		// Coverage data is treated as complete at once.
		return true;
	}

	public synchronized boolean isMergeData(String sessionName)
	{
		// An unknown session counts as not merging.
		Boolean b = mergeData.get(sessionName);
		return b != null && b.booleanValue();
	}

	public synchronized void setMergeData(String sessionName, boolean merge)
	{
		mergeData.put(sessionName, Boolean.valueOf(merge));
	}
}
