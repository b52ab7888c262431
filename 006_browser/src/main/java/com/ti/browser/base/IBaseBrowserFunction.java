package com.ti.browser.base;

/**
 * An implementation of a Java callback that is invoked when JavaScript calls a function.
 * If your browser instance implements ITIBrowser, you can register
 * the function this way:
 * 
 *  <pre><code>((ITIBrowser)browser).addFunction("myFunction", myFunction);</code></pre>
 */
public interface IBaseBrowserFunction {
    /**
     * Parameters arrive as converted JavaScript arguments; the return value is passed back to the
     * calling script.
     */
    Object execute(Object[] parameters);
}
