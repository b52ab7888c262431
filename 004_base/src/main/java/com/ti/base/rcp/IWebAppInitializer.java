/*
 * Declares the contract for checking XULRunner availability and for starting or stopping web apps
 * inside an ITIBrowser.
 */
package com.ti.base.rcp;

import com.ti.browser.ITIBrowser;

public interface IWebAppInitializer {

	boolean isXULRunnerAvaliable();
	
	String getXULRunnerErrorURI();
	
	void initTiRexWebapp(ITIBrowser browser, String product);
	
	void initStandaloneWebapp(ITIBrowser browser, String basepath);
	
	void deinitWebapp(String product);
	
}
