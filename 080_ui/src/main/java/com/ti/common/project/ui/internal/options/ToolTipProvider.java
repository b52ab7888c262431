package com.ti.common.project.ui.internal.options;

import org.eclipse.swt.widgets.Control;

/**
 * Gives a build option's control the option's tool tip. An empty or missing tip leaves the control
 * without one.
 */
public class ToolTipProvider
{
    private final Control control;

    private final String toolTip;

    public ToolTipProvider(Control control, String toolTip)
    {
        this.control = control;
        // A blank tip, such as only spaces, becomes null, which SWT treats as no tool tip.
        this.toolTip = (toolTip != null && toolTip.trim().length() > 0) ? toolTip : null;
        // A null or disposed control only keeps the tip, because setting text on a disposed widget
        // throws.
        if (control != null && !control.isDisposed()) {
            control.setToolTipText(this.toolTip);
        }
    }

    public Control getControl()
    {
        return control;
    }

    public String getToolTip()
    {
        return toolTip;
    }
}
