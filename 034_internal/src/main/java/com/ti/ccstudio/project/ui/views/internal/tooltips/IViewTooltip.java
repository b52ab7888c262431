package com.ti.ccstudio.project.ui.views.internal.tooltips;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This interface defines the methods for using either an SWT or JFace tooltip
 *
 */
public interface IViewTooltip {

    /**
     * @param text
     */
    public void setText(String text);

    /**
     * @param p
     */
    public void setLocation(Point p);

    /**
     * Shows the tip.
     */
    public void show();

    /**
     * Just hide the tip.
     */
    public void hide();

    /**
     * Gets area in display coordinates for which we don't want to close the tip when the mouse out
     * happens
     *
     * @return The rectangle
     */
    public Rectangle getFocusableArea();

    /**
     * Releases the tip's resources, if it holds any
     */
    public void dispose();
}
