/*
 * Wraps an SWT Link with no added behaviour, so text, enablement and events come from the base
 * Control wrapper.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.control.ILink;

/**
 * Implementation of ILink.
 */
public class Link extends Control implements ILink
{
    public Link(org.eclipse.swt.widgets.Link link, IActivatable activatable)
    {
        super(link, activatable);
    }
}
