/*
 * Supplies SWT Browser widgets under the name "swt", which TIBrowser's BrowserType.swt looks up.
 * It chooses the Mozilla engine when the TIBrowserType system property says so, and the platform
 * default otherwise.
 */
package com.ti.browser.contribution.swt;

import com.ti.browser.ITIBrowser;
import com.ti.browser.contribution.IBrowser;
import com.ti.browser.contribution.IBrowserContributor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class SWTBrowserContributor implements IBrowserContributor {

    private boolean mozilla = false;
    
    @Override
    public String getName() {
        return "swt";
    }
    
    @Override
    public void init() {
        // The property is read only here, so init must run before createBrowser; an unset property
        // or any value other than mozilla, compared without regard to case, keeps style 0.
        mozilla = "mozilla".equalsIgnoreCase(System.getProperty(ITIBrowser.TIBrowserType));
    }

    @Override
    public void dispose() {
    	// nothing to dispose
    }
    
    @Override
    public IBrowser createBrowser(Composite parent, String url) {
        Browser browser = new Browser(parent, mozilla ? SWT.MOZILLA : 0);
        if (url != null) {
            browser.setUrl(url);
        }
        
        // prevent the default context menu
        Menu menu = new Menu(parent);
        if (menu != null) {
            browser.setMenu(menu);
        }
        
        return new SWTBrowser(browser);
    }

}
