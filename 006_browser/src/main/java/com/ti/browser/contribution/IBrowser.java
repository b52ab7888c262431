/*
 * Browser contract that engine contributors return, registering functions and menu items with
 * contributor-side callback types.
 */
package com.ti.browser.contribution;

import com.ti.browser.base.IBaseBrowser;

/**
 * The browser widget interface. 
 */
public interface IBrowser extends IBaseBrowser {
	
	void addFunction(String name, IBrowserFunction listener);
	void addContextMenu(int id, String label, IBrowserContextMenu listener);
	
}
