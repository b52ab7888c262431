package com.ti.ccstudio.scripting.ui.control.web;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Common operations on a widget inside the page, carried out by running JavaScript in the owning
 * browser.
 */
public interface IWebWidget {
    
    public enum Toolkit {
        dojo,
        gc
    };

    public abstract void set(String property, Object value)
            throws ScriptingException;
        
    public abstract Object get(String property)
            throws ScriptingException;
    
    public abstract void click()
            throws ScriptingException;
    
    /**
     * Blocks until the value of property has the given value
     * @throws ScriptingException
     */
    public abstract void waitUntilPropertyHasValue(final String property, final Object value)
            throws ScriptingException;
    
    /**
     * Performs a custom mouse event such as move, rightclick or dblclick.
     * The names of the events used here should match a valid event name in the webkit
     * node.dispatchEvent API.
     */
     public abstract void mouseEvent(String eventType)
             throws ScriptingException;
             
    /**
     * Performs a custom mouse event such as move, rightclick or dblclick at the given coordinates.
     * The names of the events used here should match a valid event name in the webkit
     * node.dispatchEvent API.
     */
     public abstract void mouseEventXY(String eventType, Integer x, Integer y)
             throws ScriptingException;
    /**
     * Same as mouseEventXY, but the event is created for the content window of the iframe element.
     */
    public abstract void mouseEventIFrameXY(String eventType, Integer x, Integer y)
            throws ScriptingException;

    
}
