package com.ti.ccstudio.errorparser.ui;

import com.ti.ccstudio.core.BaseCCSPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends BaseCCSPlugin
{
    // The shared instance
    private static Activator plugin;
    
    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */    
    public static Activator getDefault()
    {
        // Returns null before singletonInit has run and again after singletonDispose has cleared
        // it, so callers must handle a missing instance.
        return plugin;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Overridden to register the shared instance.
     */
    @Override
    protected void singletonInit()
    {
        // Publishes this instance so getDefault can hand it out.
        plugin = this;
    }
 
    /**
     * {@inheritDoc}
     * 
     * Overridden to clear the shared instance.
     */
    @Override
    protected void singletonDispose()
    {
        plugin = null;
    }  
}
