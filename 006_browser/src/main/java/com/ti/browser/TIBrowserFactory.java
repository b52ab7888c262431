/*
 * Static entry points for creating browsers, each building a TIBrowser whose constructors take an
 * omitted type as the preferred engine and an omitted URL as no initial page.
 */
package com.ti.browser;

import com.ti.browser.internal.TIBrowser;

import org.eclipse.swt.widgets.Composite;

/**
 * A factory to create browser instances.
 */
public final class TIBrowserFactory {
    
    public static ITIBrowser createBrowser(Composite parent) {
        return new TIBrowser(parent);
    }

    public static ITIBrowser createBrowser(Composite parent, String url) {
        return new TIBrowser(parent, url);
    }

    public static ITIBrowser createBrowser(Composite parent, ITIBrowser.BrowserType browserType) {
        return new TIBrowser(parent, browserType);
    }
    
    public static ITIBrowser createBrowser(Composite parent, ITIBrowser.BrowserType browserType, String url) {
        return new TIBrowser(parent, browserType, url);
    }

}
