package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * Shuts the debugger's launches (and with them the debug server sessions) down while the
 * workbench is closing, before the views and editors that show them are disposed. It registers
 * itself with the workbench when created.
 */
public class DSShutdownWorkbenchListener implements IWorkbenchListener {

    public DSShutdownWorkbenchListener() {
        PlatformUI.getWorkbench().addWorkbenchListener(this);
    }

    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        CCSDebugPlugin plugin = CCSDebugPlugin.getDefault();
        // No launches are shut down when the plugin has no instance.
        if (plugin != null) {
            plugin.shutdownActiveLaunches();
        }
        // This always returns true, so the listener never vetoes the shutdown.
        return true;
    }

    public void postShutdown(IWorkbench workbench) {
        // The listener detaches itself, since its constructor registered it.
        workbench.removeWorkbenchListener(this);
    }
}
