/*
 * Scripts a plain DOM element chosen by a CSS selector, optionally inside nested iframes. Each
 * operation builds a JavaScript string around document.querySelector and sends it through the
 * browser's execute or evaluate method. Properties are read and written with bracket access, mouse
 * input is simulated by dispatching MouseEvents, and keyboard input by dispatching KeyboardEvents
 * from an inlined helper, with a Chrome-only listener that also updates the element's value.
 */
package com.ti.ccstudio.scripting.ui.control.web.impl;

import com.ti.browser.internal.TIBrowser;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.web.IHTMLWebWidget;

public class HTMLWebWidget extends WebWidget implements IHTMLWebWidget {
    
    /**
     * Copied from TIBrowser.isChrome when the widget is created, so later changes to that flag do
     * not affect this instance. sendKeys picks its branch from this field.
     */
    protected boolean isChrome = TIBrowser.isChrome;
    
    public HTMLWebWidget(IWebBrowser browser, String id, String IFramePath) {
        super(browser, id, IFramePath, "html");
    }
    
    @Override
    public void set(String property, Object value)
            throws ScriptingException {
        // An empty property name means the element's value, so set("", "abc") writes ['value'].
        if (property.equals("")) {
            property = "value";
        }
        String wp = widgetPointer(id);
        browser.execute(wp + "['" + property + "']=" + getJavascriptValue(value));
        // Only the element's onchange property is called; handlers added with addEventListener do
        // not run here.
        if ("value".equals(property)) {
            // simulate onchange event
            browser.execute("if (" + wp + ".onchange) { " + wp + ".onchange(); }");
        }
    }
        
    @Override
    public Object get(String property)
            throws ScriptingException {
        if (property.equals("")) {
            property = "value";
        }
        return browser.evaluate(widgetPointer(id) + "['" + property + "']");
    }
    
    @Override
    public void click()
            throws ScriptingException {
        String cmd = "var e=document.createEvent('MouseEvents'); e.initEvent('click', true, true);"+widgetPointer(id)+".dispatchEvent(e);";
        browser.execute(cmd);
    }
    
    protected String widgetPointer(String id) {
        // The id is used as a CSS selector, so an element id needs "#", e.g. "#name";
        // querySelector returns the first match.
        return getIFramePathPrefix()+"document.querySelector('"+id+"')";
    }
    
    @Override
    public boolean testWidget() throws ScriptingException {
        try {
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
    public String getPointer()
            throws ScriptingException {
        return widgetPointer(id);
    }
    
    @Override
    public void create(String tagName, String childId)
            throws ScriptingException {
        // With tagName "div" and childId "c" the script creates a div, sets its id to "c", and
        // appends it as the last child of the widget element; an empty childId leaves the new
        // element without an id.
        String cmd = "var el=document.createElement('"+tagName+"');";
        if (!childId.isEmpty()) {
            cmd += "el.id='"+childId+"';";
        }
        cmd += widgetPointer(id)+".appendChild(el);";
        
        browser.execute(cmd);
    }
    
    @Override
    public void sendKeys(String eventType, String buf)
            throws ScriptingException {
        
        // JavaScript helper that dispatches one synthetic keyboard event
        String keylib = "var keyLib = function(eventType, targetEl, k) {" +
            "    eventType = eventType || 'keydown'; targetEl = targetEl || document.body; k = k || 65;" +
            "    if (typeof(k) == 'string') { k = k.charCodeAt(0); }" +
            "    var oEvent = document.createEvent('KeyboardEvent');" +
            "    if (oEvent.initKeyboardEvent) {" + 
                    // chrome
            "        Object.defineProperty(oEvent, 'keyCode', { get: function() { return this.keyCodeVal; } });" +
            "        Object.defineProperty(oEvent, 'which', { get: function() { return this.keyCodeVal; } });" +
            "        oEvent.initKeyboardEvent(eventType, true, true, window, 0, 0, 0, 0, 0, k);" +
            "        oEvent.keyCodeVal = k;" +
            "        console.log('chrome k=', k, String.fromCharCode(k));" + 
            "    } else {" +
                    // other browsers
            "        oEvent.initKeyEvent(eventType, true, true, window, 0, 0, 0, 0, 0, k);" +
            "    }" +
            "    targetEl.dispatchEvent(oEvent);" +
            "}; ";
        
        String cmd;
         
        // On Chrome a keypress listener is added for the duration of the call and removed
        // afterwards, so each keypress appends exactly one character.
        if (this.isChrome) {
            // The listener only reacts to 'keypress', so only that eventType changes the element's
            // value on Chrome. An empty eventType is inlined as '', which keyLib turns into
            // 'keydown'. buf is escaped first, so quotes, backslashes and line breaks stay inside
            // the JavaScript string literal.
            cmd = keylib + 
               // synthetic key events do not change the value, so append the typed character in a listener
               "var keyListener = function(evt) { var char=String.fromCharCode(evt.which); " + widgetPointer(id) + ".value += char; };" +
               widgetPointer(id) + ".addEventListener('keypress', keyListener);" +
               // inline buf and send an event for each character
               "var buf = '" + escapeScriptText(buf) + "'; for (var i=0; i<buf.length; i++) { keyLib('" + eventType + "', " + widgetPointer(id) + ", buf.charCodeAt(i)); }" +
               widgetPointer(id) + ".removeEventListener('keypress', keyListener);";

        } else {
            // Without the listener, the events alone decide whether the page changes the element's
            // value.
            cmd = keylib +
               // inline buf and send an event for each character
               "var buf = '" + escapeScriptText(buf) + "'; for (var i=0; i<buf.length; i++) { keyLib('" + eventType + "', " + widgetPointer(id) + ", buf.charCodeAt(i)); }";
         }

       browser.execute(cmd);
    }
    
    @Override
    public void addListener(String eventType, String script)
            throws ScriptingException {
        // The script is inlined unquoted as a JavaScript expression, e.g. "function(e){...}", and
        // the listener is registered for the bubbling phase.
        String cmd = widgetPointer(id)+".addEventListener('"+eventType+"', "+script+", false);";
        browser.execute(cmd);
    }
    
    @Override
    public void mouseEvent(String eventType) throws ScriptingException {
        String cmd = "var e=document.createEvent('MouseEvents'); e.initEvent('"+eventType+"', true, true);"+widgetPointer(id)+".dispatchEvent(e);";
        browser.execute(cmd);
    }
    
    @Override
    public void mouseEventXY(String eventType, Integer x, Integer y) throws ScriptingException {
        String cmd = "var e=document.createEvent('MouseEvents'); e.initMouseEvent('"+eventType+"', true, true, window, 0, "+x+", "+y+","+x+","+y+", false, false, false, false, 0, null);"+widgetPointer(id)+".dispatchEvent(e);";
        browser.execute(cmd);
    }
    
    @Override
    public void mouseEventIFrameXY(String eventType, Integer x, Integer y)
            throws ScriptingException {
        // Unlike the Dojo version, the event's view is the iframe's window, and the event is
        // dispatched on the body of the document inside that iframe, not on the iframe element.
        String cmd ="var e=document.createEvent('MouseEvents'); e.initMouseEvent('"+eventType+"', true, true, "+widgetPointer(id)+".contentWindow, 0, "+x+","+y+","+x+","+y+", false, false, false, false, 0, null); "+widgetPointer(id)+".contentWindow.document.body.dispatchEvent(e);";
        browser.execute(cmd);
    }
    
}
