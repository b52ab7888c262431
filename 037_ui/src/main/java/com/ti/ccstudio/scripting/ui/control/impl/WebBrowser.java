/*
 * Lets scripts drive an embedded ITIBrowser: each public call logs, activates the parent, then
 * wraps the browser operation in a SafeRunnable that runs on the workbench Display, and any
 * failure it records is rethrown through UIScripting.throwException. Results travel back through
 * the runnable's result field. The evaluate and evaluateRaw methods adapt scripts and Boolean
 * results for non-Chrome engines. Widget lookups build a DojoWidget or HTMLWebWidget probe that
 * refers back to this browser, and Waiter polls the probe. The waitUntil methods poll a JavaScript
 * expression through evaluate until it yields Boolean true.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.browser.ITIBrowser;
import com.ti.browser.internal.TIBrowser;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.web.IWebWidget;
import com.ti.ccstudio.scripting.ui.control.web.impl.DojoWidget;
import com.ti.ccstudio.scripting.ui.control.web.impl.HTMLWebWidget;
import com.ti.ccstudio.scripting.ui.control.web.impl.WebWidget;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class WebBrowser extends Control implements IWebBrowser {
    
    private ITIBrowser browser;
    
    public WebBrowser(ITIBrowser browser, IActivatable activatable) {
        // The browser's SWT control is what the Control base class works with, while the
        // ITIBrowser itself is kept for URL, navigation and script calls.
        super(browser.getControl(), activatable);
        this.browser = browser;
    }
    
    private ITIBrowser getBrowser() {
        return this.browser;
    }
    
    /**
     * Display.syncExec blocks the calling thread until the runnable has finished on the UI thread,
     * so r.failure and r.result are complete when they are read here.
     */
    private void syncExec(SafeRunnable r) throws ScriptingException {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }
    
    /**
     * Display.asyncExec only queues the runnable and returns, so the failure check sees only what
     * was recorded by that moment and the caller does not wait for the browser call.
     */
    private void asyncExec(SafeRunnable r) throws ScriptingException {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }
    
    @Override
    public void setURL(final String url) throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                getBrowser().setUrl(url);
            }
        };
        syncExec(r);
    }
    
    @Override
    public String getURL() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = getBrowser().getUrl();
            }
        };
        syncExec(r);
        return (String)r.result;
    }
    
    @Override
    public boolean back() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = getBrowser().back();
            }
        };
        syncExec(r);
        // The cast unboxes whatever safeRun stored, so it relies on back() having produced a
        // Boolean.
        return (boolean)r.result;
    }
    
    @Override
    public boolean isBackEnabled() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = getBrowser().isBackEnabled();
            }
        };
        syncExec(r);
        return (boolean)r.result;
    }
    
    @Override
    public boolean forward() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = getBrowser().forward();
            }
        };
        syncExec(r);
        return (boolean)r.result;
    }
    
    @Override
    public boolean isForwardEnabled() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = getBrowser().isForwardEnabled();
            }
        };
        syncExec(r);
        return (boolean)r.result;
    }
    
    @Override
    public void stop() throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                getBrowser().stop();
            }
        };
        syncExec(r);
    }
    
    @Override
    public void execute(final String script) throws ScriptingException {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                getBrowser().execute(script);
            }
        };
        // The script is queued rather than run synchronously, so execute can return before the
        // browser has run it.
        asyncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }
    
    @Override
    public Object evaluate(String script) throws ScriptingException {
        UIScripting.log();
        activateParent();
        // Chrome gets the script verbatim; otherwise it is wrapped as an expression to return,
        // e.g. "1+1" becomes "return (1+1)".
        String prefixed = TIBrowser.isChrome ? script : new StringBuilder("return (").append(script).append(")").toString();
        return evaluateRaw(prefixed);
    }
    
    /**
     * Runs the script exactly as given, without the logging, parent activation or "return"
     * wrapping that evaluate adds.
     */
    public Object evaluateRaw(final String script) throws ScriptingException {
        
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {

                try {
                    result = getBrowser().evaluate(script);
                    // On non-Chrome engines a Boolean result is recomputed from the text after the
                    // last "return": for "return (a==b)" the expression becomes "return (
                    // (a==b)).toString()". The last occurrence of the text "return" anywhere in
                    // the script is used, and with no "return" the first result stands.
                    if (result instanceof Boolean && !TIBrowser.isChrome) {
                        // Re-evaluate the last returned value as a string to get
                        // a reliable boolean:
                        // "<expression> return <xyz>" becomes
                        // "<expression> return (<xyz>).toString()"
                        String RETURN = "return";
                        int returnIndex = script.lastIndexOf(RETURN);
                        if (returnIndex >= 0) {
                            int returnLen = RETURN.length();
                            String beforeReturn = script.substring(0, returnIndex);
                            String afterReturn = script.substring(returnIndex + returnLen);
                            String newExpression = new StringBuilder(beforeReturn).append("return (").append(afterReturn).append(").toString()").toString();
                            // The result is true only when the string evaluation returns exactly
                            // "true"; any other value, including null, gives false.
                            result = new Boolean("true".equals(getBrowser().evaluate(newExpression)));
                        }
                    }
                }
                catch (Exception e) {}
            }
        };
        syncExec(r);
        return r.result;
    }
    
    @Override
    public IWebWidget findWidget(String id)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        // Goes through the two-argument overload, so a lookup without a toolkit searches for a
        // Dojo widget in the top-level document.
        return findIFrameWidget(id, null);
    }
    
    @Override
    public IWebWidget findWidget(String id, String toolkit)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        return findIFrameWidget(id, null, toolkit);
    }
    
    @Override
    public IWebWidget findIFrameWidget(String id, String IFramePath)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        return findIFrameWidget(id, IFramePath, "dojo");
    }
    
    @Override
    public IWebWidget findIFrameWidget(final String id, final String IFramePath, String toolkit)
            throws ScriptingException {
        
        UIScripting.log();
        activateParent();
        
        // A one-element array lets the anonymous condition hand the found widget back to this
        // method.
        final WebWidget widget[] = new WebWidget[1];
        
        WebWidget testWidget;
        // The toolkit name matches case-insensitively, so "HTML" and "html" are the same. toolkit
        // must not be null, and any other name leaves no probe, so the method returns null without
        // waiting.
        if (toolkit.equalsIgnoreCase("dojo")) {
            testWidget = new DojoWidget(this, id, IFramePath);
        } else if (toolkit.equalsIgnoreCase("html")) {
            testWidget = new HTMLWebWidget(this, id, IFramePath);
        } else {
            testWidget = null;
        }
        
        if (testWidget != null) {
            // Waiter keeps calling check until the probe reports that the widget exists, and the
            // probe is stored as the result at that point.
            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                public boolean check() throws Exception {
                    if (testWidget.testWidget()) {
                        widget[0] = testWidget;
                    }
                    if (widget[0] != null) {
                        return true;
                    }
                    return false;
                }
            }); 
        }
        
        // The result is null when the toolkit is unknown or the probe never reported success
        // before Waiter stopped polling.
        return widget[0];
    }
    
    @Override
    public void waitUntilWidgetDoesNotExist(String id, String toolkit)
            throws ScriptingException {
        
        UIScripting.log();
        // A null path means the widget is looked up in the top-level document.
        waitUntilIFrameWidgetDoesNotExist(id, null, toolkit);
        
    }
    
    public void waitUntilIFrameWidgetDoesNotExist(final String id, final String IFramePath, String toolkit)
            throws ScriptingException {
        
        UIScripting.log();
        activateParent();
        
        final WebWidget testWidget;
        if (toolkit.equalsIgnoreCase("dojo")) {
            testWidget = new DojoWidget(this, id, IFramePath);
        } else if (toolkit.equalsIgnoreCase("html")) {
            testWidget = new HTMLWebWidget(this, id, IFramePath);
        } else {
            // An unknown toolkit returns at once, without waiting, as if the widget were already
            // gone.
            return;
        }
        
        // testWidget also returns false when its evaluation throws, so the wait ends as soon as
        // the widget cannot be resolved.
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            public boolean check() throws Exception {
                if (!testWidget.testWidget()) {
                    return true;
                } else {
                    return false;
                }
            }
        }); 
    }
    
    @Override
    public void waitUntil(final String expression)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        // The expression goes through evaluate, so on non-Chrome engines it is wrapped with
        // "return (...)". Only a Boolean true ends the wait; a non-Boolean result or any Throwable
        // counts as false and polling goes on.
        getResultOnUIThread(new IControlCondition() {
            public boolean check(Object result[]) throws ScriptingException {
                try {
                    Object evaluate;
                    evaluate = evaluate(expression);
                    if (evaluate instanceof Boolean) {
                        return (boolean)(Boolean)evaluate;
                    } else {
                        return false;
                    }
                } catch (Throwable e) {
                    return false;
                }
            }
        });
    }
    
    @Override
    public void waitUntil(final String expression, final String IFramePath)
            throws ScriptingException {
        UIScripting.log();
        activateParent();
        getResultOnUIThread(new IControlCondition() {
            public boolean check(Object result[]) throws ScriptingException {
                try {
                    Object evaluate;
                    // For IFramePath "f" and expression "x.done" the script becomes
                    // "document.querySelector('f').contentWindow.x.done" before evaluate wraps it.
                    String prefix = WebWidget.getIFramePathPrefix(IFramePath);
                    evaluate = evaluate(prefix + expression);
                    if (evaluate instanceof Boolean) {
                        return (boolean)(Boolean)evaluate;
                    } else {
                        return false;
                    }
                } catch (Throwable e) {
                    return false;
                }
            }
        });
    }
    
    /**
     * Wraps the condition in a CondtionDelegate, lets Waiter poll it, and returns the delegate's
     * apiResult once the wait ends.
     */
    private Object getResultOnUIThread(IControlCondition treeCondtion) throws ScriptingException {
        CondtionDelegate delegate = new CondtionDelegate(treeCondtion);
        Waiter.waitUntilConditionOrTimeout(delegate);
        return delegate.apiResult;
    }
}
