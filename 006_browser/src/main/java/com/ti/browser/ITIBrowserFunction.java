package com.ti.browser;

import com.ti.browser.base.IBaseBrowserFunction;

/**
 * An implementation of a Java callback that is invoked when JavaScript calls a function.
 * If your browser instance implements ITIBrowser, you can register
 * the function this way:
 * 
 *  <pre><code>((ITIBrowser)browser).addFunction("myFunction", myFunction);</code></pre>
 */
public interface ITIBrowserFunction extends IBaseBrowserFunction {

}
