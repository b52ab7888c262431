package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.system.hotmenu.actions.GELCommandAction;
import com.ti.ccstudio.system.hotmenu.actions.GELSliderAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * GELSliderCommand is the holder of information for GEL menu items
 * which use GEL sliders
 */
public class GELSliderCommand extends MenuCommand {

	int minimum,maximum,increment,pageIncrement;
	String name;
	GELCommandAction fAction=null;

	/**
	 * 
	 * @param menuItem to create
	 * @param command to run
	 * @param name of slider
	 * @param min bound setting
	 * @param max bound setting
	 * @param inc slider setting
	 * @param pgInc slider setting
	 */
	public GELSliderCommand(String menuItem, String command, String name,
			   int min, int max, int inc, int pgInc) {
		super(menuItem, command);
		// The bounds and increments are stored as given; nothing here checks that minimum is at
		// most maximum.
		maximum=max;
		minimum=min;
		increment=inc;
		pageIncrement=pgInc;
		this.name=name;
	}

	@Override
	public Action createMenuAction() {
		// The slider action is cached so closeUI can reach the slider it opened; a second action
		// would leave the first one's UI open.
		if (fAction==null)
		{
			fAction=new GELSliderAction(this);
		}
		return fAction;
	}

	@Override
	public void closeUI(IWorkbenchWindow workbenchWindow)
	{
		if (fAction != null)
		{
			fAction.closeUI(workbenchWindow);
		}
	}

	/**
	 * Allow slider widget to get minimum
	 * @return minimum slider value
	 */
	public int getMinimum() {
		return minimum;
	}

	/**
	 * Allow slider widget to get maximum
	 * @return maximum slider value
	 */
	public int getMaximum() {
		return maximum;
	}

	/**
	 * Allow slider widget to get increment
	 * @return increment slider value
	 */
	public int getIncrement() {
		return increment;
	}

	/**
	 * Allow slider widget to get pageIncrement
	 * @return pageIncrement slider value
	 */
	public int getPageIncrement() {
		return pageIncrement;
	}

	/**
	 * Allow slider widget to get name
	 * @return name of slider
	 */
	public String getName() {
		return name;
	}
}
