package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.core.BaseCCSPlugin;

/**
 * The main plugin class to be used for the desktop.
 */
public class GSSPlugin extends BaseCCSPlugin {
    /**
     * Set and cleared by the base plugin's lifecycle hooks; getDefault() returns null before init
     * and after dispose.
     */
    private static GSSPlugin plugin;

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonInit()
     */
    protected void singletonInit() {
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonDispose()
     */
    protected void singletonDispose() {
        plugin = null;
    }

    /**
     * Returns the shared instance of the Plugin.
     * 
     * @return A reference to the Plugin instance.
     */
    public static GSSPlugin getDefault() {
        return plugin;
    }

}
