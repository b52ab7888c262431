package com.ti.dvt.ui.views;

/**
 * Base of the data providers. Inputs have no status or progress unless a provider reports them.
 */
public abstract class AbstractDataProvider implements IDataProvider
{
	/**
	 * @return true for a field index a record can have
	 */
	public static boolean isValidFieldIndex(int field)
	{
		// Checks only the lower bound; the record length is not checked here.
		return field >= 0;
	}

	public String getStatusText(Object input)
	{
		return "";
	}

	public String getStatusIcon(Object input)
	{
		return "";
	}

	public boolean getStatusVisible(Object input)
	{
		return false;
	}

	public String getStatusDetailedText(Object input)
	{
		return "";
	}

	public int getProgressValue(Object input)
	{
		// -1 means the input has no progress to show.
		return -1;
	}

	public String getProgressText(Object input)
	{
		return "";
	}

	public boolean getProgressVisible(Object input)
	{
		// Status and progress stay hidden unless a subclass reports them.
		return false;
	}
}
