/*
 * Scripts a Dojo widget found with dijit.byId, optionally inside nested iframes. Each operation
 * builds a JavaScript string around the widget reference and sends it through the browser's
 * execute or evaluate method.
 */
package com.ti.ccstudio.scripting.ui.control.web.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;

public class DojoWidget extends WebWidget {
    
    public DojoWidget(IWebBrowser browser, String id, String IFramePath) {
        super(browser, id, IFramePath, "dojo");
    }
    
    @Override
    public void set(String property, Object value)
            throws ScriptingException {
        // The value is converted by getJavascriptValue, so set("label", "Hi") runs
        // "dijit.byId('w').set('label', 'Hi')".
        browser.execute(widgetPointer(id) + ".set('" + property + "', " + getJavascriptValue(value) + ")");
    }
        
    @Override
    public Object get(String property)
            throws ScriptingException {
        return browser.evaluate(widgetPointer(id) + ".get('" + property + "')");
    }
    
    @Override
    public void click()
            throws ScriptingException {
        // Tries _simulateClick, then click, then onClick on the widget, and only when none exist
        // dispatches a bubbling, cancelable click event on the widget's domNode.
        String cmd = widgetPointer(id)+"._simulateClick ? "+widgetPointer(id)+"._simulateClick() : "+widgetPointer(id)+".click ? "+widgetPointer(id)+".click() : "+widgetPointer(id)+".onClick ? "+widgetPointer(id)+".onClick() : (function() {var e=document.createEvent('MouseEvents'); e.initEvent('click', true, true); "+widgetPointer(id)+".domNode.dispatchEvent(e); })();";
        browser.execute(cmd);
    }
        
    protected String widgetPointer(String id) {
        // With IFramePath "f" and id "w" this gives
        // "document.querySelector('f').contentWindow.dijit.byId('w')".
        return getIFramePathPrefix()+"dijit.byId('"+id+"')";
    }
    
    @Override
    public boolean testWidget() throws ScriptingException {
        try {
            // A lookup that yields undefined makes toString throw in the page, and a thrown
            // evaluation counts as "not found", as does a null result.
            Object result = browser.evaluate(widgetPointer(id)+".toString()");
            if (result != null) {
                return true;
            } else {
                return false;
            }            
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public void mouseEvent(String eventType) throws ScriptingException {
        String cmd = "var e=document.createEvent('MouseEvents'); e.initEvent('"+eventType+"', true, true);"+widgetPointer(id)+".domNode.dispatchEvent(e);";
        browser.execute(cmd);
    }
    
    @Override
    public void mouseEventXY(String eventType, Integer x, Integer y) throws ScriptingException {
        // x and y are used both as screen and as client coordinates of the mouse event.
        String cmd = "var e=document.createEvent('MouseEvents'); e.initMouseEvent('"+eventType+"', true, true, window, 0, "+x+", "+y+","+x+","+y+", false, false, false, false, 0, null);"+widgetPointer(id)+".domNode.dispatchEvent(e);";
        browser.execute(cmd);
    }
    
    @Override
    public void mouseEventIFrameXY(String eventType, Integer x, Integer y)
            throws ScriptingException {
        String cmd ="var e=document.createEvent('MouseEvents'); e.initMouseEvent('"+eventType+"', true, true, "+widgetPointer(id)+".domNode.contentWindow, 0, "+x+","+y+","+x+","+y+", false, false, false, false, 0, null);"+widgetPointer(id)+".domNode.dispatchEvent(e);";
        browser.execute(cmd);
    }
    
}
