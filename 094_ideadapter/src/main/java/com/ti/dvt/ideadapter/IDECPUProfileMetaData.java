package com.ti.dvt.ideadapter;

/**
 * The profiling set-up of a CPU: which analysis or collection type is enabled, with its data.
 */
public class IDECPUProfileMetaData
{
	/**
	 * Fixed at construction. The other fields start disabled, with empty type strings and no file
	 * or data.
	 */
	private final IDECPU cpu;
	private boolean enabled = false;
	private String collectionType = "";
	private String analysisTypeClass = "";
	/**
	 * Null until set; null means live data.
	 */
	private String profileDataFileName;
	/**
	 * Untyped; readers cast it to whatever the profiler attached.
	 */
	private Object data;
	private boolean threadAwareness = false;
	private boolean interruptAwareness = false;

	public IDECPUProfileMetaData(IDECPU cpu)
	{
		this.cpu = cpu;
	}

	public IDECPU getCPU()
	{
		return cpu;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** @return the kind of data collected, e.g. function_entry_exit, full_pc_trace, coverage_data */
	public String getCollectionType()
	{
		return collectionType;
	}

	public void setCollectionType(String collectionType)
	{
		// null is stored as given, so getCollectionType then returns null rather than "".
		this.collectionType = collectionType;
	}

	/** @return the simple class name of the analysis provider asked for, "" for any */
	public String getAnalysisTypeClass()
	{
		return analysisTypeClass;
	}

	public void setAnalysisTypeClass(String analysisTypeClass)
	{
		// null is stored as given, so getAnalysisTypeClass then returns null rather than "" (any).
		this.analysisTypeClass = analysisTypeClass;
	}

	/** @return the file the profile data was saved to, or null for live data */
	public String getProfileDataFileName()
	{
		return profileDataFileName;
	}

	public void setProfileDataFileName(String profileDataFileName)
	{
		this.profileDataFileName = profileDataFileName;
	}

	/** @return what the profiler attached (its activity) */
	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public boolean getThreadAwareness()
	{
		return threadAwareness;
	}

	public void setThreadAwareness(boolean threadAwareness)
	{
		this.threadAwareness = threadAwareness;
	}

	public boolean getInterruptAwareness()
	{
		return interruptAwareness;
	}

	public void setInterruptAwareness(boolean interruptAwareness)
	{
		this.interruptAwareness = interruptAwareness;
	}
}
