package com.ti.dvt.ui.views.core;

/**
 * A graph pane of signals over time (single and dual time graphs): the X axis counts samples.
 */
public class LineBasePane extends GraphPane
{
	@Override
	protected String getXAxisTitle()
	{
		// The X value is the sample index, not a unit of time.
		return "Time (sample)";
	}
}
