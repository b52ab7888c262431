package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;

public class SystemHotMenuPlugin extends BaseCCSUIPlugin {

    // The shared instance.
    private static SystemHotMenuPlugin plugin;
    /**
     * Set by EarlyStartup; stays null if early startup never ran, in which case doStop skips
     * shutdown.
     */
    protected EarlyStartup startupDelegate;

    @Override
    protected void singletonInit() {
        // Assign the singleton.
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    /**
     * Returns the shared instance.
     *
     * @return The shared instance.
     */
    static public SystemHotMenuPlugin getDefault() {
        return plugin;
    }

    @Override
    protected void doStop(BundleContext context) throws Exception {
        if (startupDelegate != null)
        {
            startupDelegate.shutdown();
        }
    }

    /**
     * Convenience method for creating status objects
     *
     * @param severity The severity. See constants on IStatus for valid values.
     * @param code The plugin-specific status code.
     * @param msg The message associated with the status code.
     * @param t
     *
     * @return The newly created status object.
     */
    static public IStatus createStatus(int severity, int code, String msg, Throwable t) {
        // These static helpers call getDefault, which is null before singletonInit and after
        // singletonDispose, so calling them outside that window throws NullPointerException.
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * Convenience method for logging IStatus errors to the platform log.
     *
     * @param status
     */
    static public void log(IStatus status) {
        getDefault().doLog(status);
    }

    /**
     * Convenience method for logging Throwable errors to the platform log.
     *
     * @param t
     */
    static public void log(Throwable t) {
        getDefault().doLog(t);
    }

    /**
     * Convenience method for logging errors to the platform log.
     *
     * @param message
     * @param t
     */
    static public void log(String message, Throwable t) {
        getDefault().doLog(message, t);
    }

    /**
     *
     * @param service to obtain command file name for
     * @return return array of command file names
     */
    static public String[] getCommandFiles(String service) {
        String[] commandFiles =new String[0];
        // Looks up a folder under resources named by service, e.g. "resources/hotmenu".
        URL url = SystemHotMenuPlugin.getDefault().getBundle().getResource("resources/"+service);
        try {
            // bundled external scripts will either be a filesystem path or a jar path
            File file = new File(FileLocator.toFileURL(url).getPath());
            // Only files ending in ".js" are returned, as absolute paths; listFiles returns null
            // if the path is not a readable directory, which would fail at files.length.
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".js");
                }
            });
            commandFiles = new String[files.length];
            for (int i=0; i<files.length; i++)
            {
                commandFiles[i] = files[i].getAbsolutePath();
            }
            return commandFiles;
        } catch (IOException e) {
                // ignored; an empty list of command files is returned
        }
        return commandFiles;
    }
}
