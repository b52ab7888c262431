package com.ti.ccstudio.ui;

import com.ti.ccstudio.core.BaseCCSPlugin;
import com.ti.common.ui.BaseTIUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * This class expands on the base TI UI plugin class to include routines that are specific to CCStudio.
 */
public abstract class BaseCCSUIPlugin extends BaseTIUIPlugin {
    
    /**
     * Overridden from {@code BaseTIUIPlugin} to initialize the XPCOM runtime on startup.
     *
     * @param context The bundle context for the initialization.
     * @throws Exception
     */
    @Override
    protected final void internalStart(final BundleContext context) throws Exception {
        // The XPCOM runtime is initialized as part of the bundle start; the method is final so
        // subclasses cannot skip this step.
        BaseCCSPlugin.initializeXPCOMRuntime();
    }

}
