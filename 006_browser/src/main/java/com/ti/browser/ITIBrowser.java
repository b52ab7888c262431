/*
 * Public browser contract that adds dispose callbacks, JavaScript-callable Java functions and
 * context menu items to the base browser, and names the selectable engine types.
 */
package com.ti.browser;

import com.ti.browser.base.IBaseBrowser;

/**
 * The browser widget interface. 
 */
public interface ITIBrowser extends IBaseBrowser {
	
	public enum BrowserType {swt, chrome};
    
    public final static String TIBrowserType = "TIBrowserType";
	
	void addDisposeListener(ITIBrowserDisposeListener listener);
	void removeDisposeListener(ITIBrowserDisposeListener listener);
	
	void addFunction(String name, ITIBrowserFunction listener);
	void addContextMenu(int id, String label, ITIBrowserContextMenu listener);
}
