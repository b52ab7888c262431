package com.ti.dvt.ui.views;

/**
 * Told when a pane finished a refresh.
 */
public interface IEndRefresh
{
	void onEndRefresh();

	/**
	 * Switches these notifications on or off for the pane.
	 */
	void setEnabled(boolean enabled);
}
