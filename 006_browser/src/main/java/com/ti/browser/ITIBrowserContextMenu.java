package com.ti.browser;

import com.ti.browser.base.IBaseBrowserContextMenu;

/**
 * A context menu with an item that calls {@link ITIBrowserContextMenu#menuSelected(Display, String, int)}.
 */
public interface ITIBrowserContextMenu extends IBaseBrowserContextMenu {

}
