package com.ti.dvt.control.engine.activities;

/**
 * An output of an activity: a view that shows its results, by full view id
 * ("primary id:secondary id"). The analyses shown in the view are its children.
 */
public class Output extends Activity
{
	private String outputID;

	/**
	 * Leaves the name empty and the view id null until they are set.
	 */
	public Output()
	{
	}

	public Output(String name, String outputID)
	{
		setName(name);
		this.outputID = outputID;
	}

	public String getOutputID()
	{
		return outputID;
	}

	public void setOutputID(String outputID)
	{
		this.outputID = outputID;
	}
}
