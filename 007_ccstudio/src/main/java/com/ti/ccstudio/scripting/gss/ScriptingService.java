/*
 * Supplies the scripting console with named script objects and with keyword and command file
 * paths. Each ScriptableObject takes an integer index from a static pool shared by every service
 * instance: indices released into sAvailableIndex are reused first, otherwise sIndex grows, and
 * the index forms the name gss_N. Script and context objects are found through the windows of the
 * GSSScripting singleton. File paths come from plugin bundle resources, converted to file-system
 * paths and cached in fields after the first lookup.
 */
package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.FileLocator;

/**
 * The default implementation of the {@link IScriptingService}.
 */
public class ScriptingService implements IScriptingService {
    /**
     * Absolute path of resources/keywords.txt; it stays null until a lookup succeeds, so a failed
     * lookup is tried again on the next call.
     */
    private String fKeywordStream;
    /**
     * Cached .js paths; once set, even to an empty array, they are not looked up again.
     */
    private String[] fExternalCommandFile;

    /*
     * An instance of a IScriptableObject associated with this service.
     */
    private class ScriptableObject implements IScriptableObject, IActiveContext {
        /** Index associated with this instance */
        int fIndex;

        /**
         * Default constructor. It is not visible by others.
         */
        private ScriptableObject() {
            // Released indices are reused in the order they were released; e.g. with gss_0 and
            // gss_1 live and gss_0 disposed, the next object is named gss_0 again.
            if (sAvailableIndex.size() != 0) {
                fIndex = sAvailableIndex.remove();
            } else {
                // sIndex starts at -1, so the first fresh index is 0.
                sIndex = sIndex + 1;
                fIndex = sIndex;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.scripting.console.IScriptableObject#dispose()
         */
        public void dispose() {
            // Hands the index back for the next constructed object.
            sAvailableIndex.add(fIndex);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.scripting.console.IScriptableObject#getName()
         */
        public String getName() {
            return "gss_" + fIndex;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ti.ccstudio.scripting.console.IScriptableObject#getScriptObject
         * (org.eclipse.ui.IWorkbenchWindow)
         */
        public Object getScriptObject(
                org.eclipse.ui.IWorkbenchWindow workbenchWindow) {
            try {
                com.ti.ccstudio.scripting.ui.IWorkbenchWindow[] wbs = GSSScripting
                        .getGSSInstance().getWorkbenchWindows();
                for (int i = 0; i < wbs.length; i++) {
                    // The cast needs each window from GSSScripting to be the gss impl
                    // WorkbenchWindow; the match is by equality of the wrapped platform window.
                    if (((com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow) wbs[i])
                            .getPlatformWorkbenchWindow().equals(
                                    workbenchWindow)) {
                        return wbs[i];
                    }
                }
            } catch (ScriptingException e) {
                // fall through
            }
            // When no window matches or the scripting instance cannot be obtained, a fresh plain
            // Object is returned rather than null.
            return new Object();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ti.ccstudio.scripting.console.IActiveContext#getContextAlias()
         */
        public String getContextAlias() {
            return "activeWB";
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ti.ccstudio.scripting.console.IActiveContext#getContextObject()
         */
        public Object getContextObject() {
            try {
                return GSSScripting.getGSSInstance().getActiveWorkbenchWindow();
            } catch (ScriptingException e) {
                // Will fall through
            }
            // Unlike getScriptObject, a failure here yields null.
            return null;
        }
    }

    static int sIndex = -1;

    static Queue<Integer> sAvailableIndex = new ConcurrentLinkedQueue<Integer>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.scripting.console.IScriptingService#getScriptableObject
     * ()
     */
    public IScriptableObject getScriptableObject() {
        return new ScriptableObject();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.scripting.console.IScriptingService#getKeywordFiles(
     * )
     */
    public String[] getKeywordFiles() {

        if (fKeywordStream == null) {
            // FileLocator.toFileURL turns the bundle entry URL into a file: URL, extracting the
            // entry to disk if the bundle is packed.
            URL url = GSSPlugin.getDefault().getBundle().getResource(
                    "resources/keywords.txt");
            try {
                File file = new File(FileLocator.toFileURL(url).getFile());
                fKeywordStream = file.getAbsolutePath();
            } catch (IOException e) {
                // Fall through
            }
        }

        // If the lookup failed, the array holds one null element rather than being empty.
        return new String[] { fKeywordStream };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.scripting.console.IScriptingService#
     * getExternalCommandFiles()
     */
    public String[] getExternalCommandFiles() {
        if (fExternalCommandFile == null) {
            fExternalCommandFile = getCommandFiles("javascript");
        }
        return fExternalCommandFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.scripting.console.IScriptingService#
     * getAutoCompleteClassPrefix()
     */
    public String[] getAutoCompleteClassPrefix() {
        return new String[] { "com.ti.ccstudio.scripting" };
    }

    private static String[] getCommandFiles(String service) {
        String[] commandFiles = new String[0];
        // service names a folder under resources; only entries ending in .js are kept, in whatever
        // order listFiles returns them, which is unspecified.
        URL url = GSSPlugin.getDefault().getBundle().getResource("resources/" + service);
        try {
            File file = new File(FileLocator.toFileURL(url).getPath());
            File[] files = file.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".js");
                }
            });
            commandFiles = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                commandFiles[i] = files[i].getAbsolutePath();
            }
        } catch (IOException e) {
            // Fall through
        }

        // On IOException the empty array set at the start is returned.
        return commandFiles;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.scripting.console.IScriptingService#dispose()
     */
    public void dispose() {
    }
}
