package com.ti.ccstudio.scripting.ui.control.web;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Widget located with document.querySelector, so its id is a CSS selector, not a bare id.
 */
public interface IHTMLWebWidget extends IWebWidget {
    
    // Specific methods for html widget
    
    public String getPointer()
            throws ScriptingException;

    /**
     * Create a child element
     */
    public abstract void create(String tagName, String childId)
            throws ScriptingException;
    
    /**
     * Send keyboard input to the element as simulated key events.
     */
    public abstract void sendKeys(String eventType, String buf)
            throws ScriptingException;
            
    /**
     * script is inserted unquoted as the JavaScript listener expression, e.g. a function literal.
     */
    public abstract void addListener(String eventType, String script) throws ScriptingException;
    
}
