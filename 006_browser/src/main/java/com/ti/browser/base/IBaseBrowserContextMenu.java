package com.ti.browser.base;

import org.eclipse.swt.widgets.Display;

/**
 * A context menu with an item that calls {@link IBaseBrowserContextMenu#menuSelected(Display, String, int)}.
 */
public interface IBaseBrowserContextMenu {
    
    /**
     * The x argument carries the SWT selection event's detail field, not a screen coordinate.
     */
    void menuSelected(Display display, String url, int x);

}
