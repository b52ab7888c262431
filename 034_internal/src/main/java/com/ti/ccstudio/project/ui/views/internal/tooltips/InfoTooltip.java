/*
 * Adapts a native SWT ToolTip, created on the control's shell, to IViewTooltip, with showing,
 * hiding and placement left to the caller. setText splits the text at a <BODY> marker into the
 * tip's heading and its message. No focusable area is reported.
 */
package com.ti.ccstudio.project.ui.views.internal.tooltips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

public class InfoTooltip implements IViewTooltip {

    /** The tooltip. */
    private ToolTip tooltip;

    /**
     * Constructor.
     *
     * @param c
     *            the control
     */
    public InfoTooltip(Control c) {
        // The tip belongs to the control's shell, so it lives until dispose is called or that
        // shell is disposed.
        tooltip = new ToolTip(c.getShell(), SWT.NONE);
        // With auto-hide off, the tip stays visible until hide or dispose is called.
        tooltip.setAutoHide(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#setText(java.lang.String)
     */
    @Override
    public void setText(String text) {
        // Example: "Title<BODY>details" gives heading "Title" and message "details". The match is
        // case-sensitive, and only the first marker splits.
        int bodyStart = text.indexOf("<BODY>"); //$NON-NLS-1$
        if (bodyStart != -1) {
            String head = text.substring(0, bodyStart);
            String body = text.substring(bodyStart + 6); // length of
                                                         // "<BODY>"
            tooltip.setText(head);
            tooltip.setMessage(body);
        }
        else {
            // Without the marker, the whole text becomes the message and no heading is shown.
            tooltip.setText(""); //$NON-NLS-1$
            tooltip.setMessage(text);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#setLocation(org.eclipse.swt.graphics.Point)
     */
    @Override
    public void setLocation(Point p) {
        tooltip.setLocation(p);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#dispose()
     */
    @Override
    public void dispose() {
        tooltip.dispose();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#show()
     */
    @Override
    public void show() {
        tooltip.setVisible(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#hide()
     */
    @Override
    public void hide() {
        tooltip.setVisible(false);
    }

    @Override
    public Rectangle getFocusableArea() {
        // A native SWT tip exposes no bounds to report, so callers get null.
        return null;
    }

}
