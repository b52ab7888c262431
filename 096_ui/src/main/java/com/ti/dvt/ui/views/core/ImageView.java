package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

/**
 * A workbench view showing an image pane a page.
 */
public class ImageView extends PaneView
{
	@Override
	protected IPane createPane()
	{
		// Id and view part let the pane report to its view's status line.
		ImagePane image = new ImagePane();
		image.setID(getFullId());
		image.setViewPart(this);
		return image;
	}
}
