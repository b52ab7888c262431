package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;

/**
 * This class provides access to all interfaces required for code development
 * and debugging of CCS based project.
 */
public final class GSSScripting extends UIScripting {
    /**
     * Protected constructor. Should be instantiated only from within
     * {@link #getGSSInstance()} method.
     */
    protected GSSScripting() {
        try {
            setControlFactory(new com.ti.ccstudio.scripting.gss.GSSControlFactory());
        } catch (ScriptingException e) {
            // A failure to install the control factory is only printed, so construction still
            // succeeds and later calls may fail instead.
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.scripting.ui.UIScripting#
     * getActiveWorkbenchWindow()
     */
    public IWorkbenchWindow getActiveWorkbenchWindow()
            throws ScriptingException {
        // The cast depends on GSSControlFactory, installed in the constructor, producing GSS
        // WorkbenchWindow objects.
        return (IWorkbenchWindow) super.getActiveWorkbenchWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.scripting.ui.UIScripting#getWorkbenchWindows
     * ()
     */
    public IWorkbenchWindow[] getWorkbenchWindows() throws ScriptingException {
        // Each generic window is cast to the GSS interface; this holds only when the GSS control
        // factory built them.
        com.ti.ccstudio.scripting.ui.IWorkbenchWindow[] wbs = super.getWorkbenchWindows();
        IWorkbenchWindow[] ret = new IWorkbenchWindow[wbs.length];
        for (int i = 0; i < wbs.length; i++) {
            ret[i] = (IWorkbenchWindow) wbs[i];
        }
        return ret;
    }
    
    private static GSSScripting fScripting;
    
    /**
     * Returns the GSS specific interface to GUI scripting, creating it on
     * first use.
     * 
     * @return A reference to the instance of this class.
     * @throws ScriptingException If the construction fails.
     */
    public static GSSScripting getGSSInstance() throws ScriptingException {
        // Not synchronized, so two threads calling at once on first use may each construct an
        // instance.
        if (fScripting == null) {
            fScripting = new GSSScripting();
        }
        return fScripting;
    }

    /**
     * Returns the abstract interface to GUI scripting.
     * 
     * @return A reference to the instance of this class.
     * @throws ScriptingException If the construction fails.
     */
    public static UIScripting getInstance() throws ScriptingException {
        // Returns the same shared GSS instance, typed as the generic UI interface.
        return getGSSInstance();
    }
}
