package com.ti.dvt.ui.views.core;

/**
 * A graph pane of a spectrum (FFT graphs): the X axis counts frequency bins.
 */
public class DVTGraphPane extends GraphPane
{
	/**
	 * The tooltip of one point of a channel: where it is and what it says.
	 */
	public static class TooltipInfo
	{
		/**
		 * In data units, not pixels; text is what the pane shows when the mouse is near the point.
		 */
		public final double x;
		public final double y;
		public final String text;

		public TooltipInfo(double x, double y, String text)
		{
			this.x = x;
			this.y = y;
			this.text = text;
		}
	}

	@Override
	protected String getXAxisTitle()
	{
		return "Frequency (bin)";
	}
}
