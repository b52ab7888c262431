/*
 * Exposes the hot menu to the scripting console under the name "hotmenu" with context alias
 * "activeHotmenu", handing out a new SystemHotMenuService for each context or script-object
 * request. It also lists the bundled ".js" command files, looked up through the plugin on first
 * use and then cached, and gives the package prefix for auto-completion.
 */
package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;
import com.ti.ccstudio.system.hotmenu.internal.SystemHotMenuService;

import org.eclipse.ui.IWorkbenchWindow;

public class SystemHotMenuScriptingService implements IScriptingService {

    /**
     * Cached result of getCommandFiles; null until getExternalCommandFiles first runs.
     */
    private String[] fExternalCommandFiles;

    private class ScriptableObject implements IScriptableObject {
        public void dispose() {}

        public String getName() {
            return "hotmenu"; //$NON-NLS-1$
        }

        public String getContextAlias() {
            return "activeHotmenu"; //$NON-NLS-1$
        }

        public Object getContextObject() {
            return new SystemHotMenuService();
        }

        /**
         * Ignores the window; each call builds a fresh service, just like getContextObject.
         */
        public Object getScriptObject(IWorkbenchWindow workbenchWindow) {
            return new SystemHotMenuService();
        }
    }

    public void dispose() {}

    public IScriptableObject getScriptableObject() {
        return new ScriptableObject();
    }

    public String[] getExternalCommandFiles()
    {
        if (fExternalCommandFiles == null)
        {
            // load the command files bundled with this plugin once
            fExternalCommandFiles = SystemHotMenuPlugin.getCommandFiles("hotmenu");
        }
        return fExternalCommandFiles;
    }

    @Override
    public String[] getKeywordFiles() {
        return null;
    }

    @Override
    public String[] getAutoCompleteClassPrefix() {
        return new String[] { "com.ti.ccstudio.system.hotmenu" };
    }


}
