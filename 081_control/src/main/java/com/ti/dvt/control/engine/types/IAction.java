package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * An entry of the activities' context menu: running it starts an analysis. A menu entry holds
 * its sub-menus. The output id names the view the analysis shows its results in; null opens
 * new views.
 */
public interface IAction extends IRun
{
	String getText();

	ArrayList<IAction> getSubMenus();

	String getOutputID();

	void setOutputID(String outputID);
}
