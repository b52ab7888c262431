package com.ti.dvt.ui.views;

/**
 * A pane of a view: its properties, and the pane itself while the view is open.
 */
public interface IPaneInfo
{
	Object getProperties();

	/**
	 * Null while the view is not open; the properties remain.
	 */
	IPane getPane();
}
