package com.ti.dvt.control.gui.launches;

import org.eclipse.swt.widgets.Menu;

/**
 * A contribution of shortcut entries to the analysis tools' launch menu.
 */
public interface IShortcuts
{
	/**
	 * Adds the entries to a menu.
	 * @param index where the first entry goes, -1 for the end
	 */
	void fillMenu(Menu menu, int index);
}
