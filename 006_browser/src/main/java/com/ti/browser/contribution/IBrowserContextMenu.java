package com.ti.browser.contribution;

import com.ti.browser.base.IBaseBrowserContextMenu;

/**
 * A context menu with an item that calls {@link IBrowserContextMenu#menuSelected(Display, String, int)}.
 */
public interface IBrowserContextMenu extends IBaseBrowserContextMenu {

}
