package com.ti.dvt.analysis.framework;

/**
 * One analysis session: the activities a user added to it run together, e.g. on the data of
 * one debug session.
 */
public class AnalysisSession
{
	private String name;

	/**
	 * Sessions compare by identity, so renaming one keeps it a valid map key.
	 */
	public AnalysisSession(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
