package com.ti.ccstudio.debug.trace.msp430;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the MSP430 trace presentation: its log, its state location (where the trace
 * settings of each task are saved) and its bundle.
 */
public class Activator extends AbstractUIPlugin {

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // plugin is set only after super.start, so getDefault returns null until the bundle has
        // started and again after stop.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    private static Activator plugin;
}
