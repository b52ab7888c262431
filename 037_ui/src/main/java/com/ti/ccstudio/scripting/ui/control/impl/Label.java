/*
 * Wraps either a plain SWT Label or a CLabel; both are stored as a generic control, and their text
 * is read through Control's reflective getText lookup.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.control.ILabel;

import org.eclipse.swt.custom.CLabel;

/**
 * Implementation of ILabel.
 */
public class Label extends Control implements ILabel
{
    public Label(org.eclipse.swt.widgets.Label label, IActivatable activatable)
    {
        super(label, activatable);
    }

    public Label(CLabel label, IActivatable activable)
    {
        super(label, activable);
    }
    
}
