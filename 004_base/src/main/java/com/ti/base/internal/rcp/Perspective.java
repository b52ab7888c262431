/*
 * Marks the initial page layout as fixed and adds nothing to it.
 */
package com.ti.base.internal.rcp;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory 
{
	public void createInitialLayout(IPageLayout layout) 
	{
		layout.setFixed(true);
	}
}
