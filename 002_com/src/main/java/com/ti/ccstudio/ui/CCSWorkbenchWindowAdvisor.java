package com.ti.ccstudio.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor;

/**
 * Main class for controlling the workbench window on an event basis.
 */
public class CCSWorkbenchWindowAdvisor extends IDEWorkbenchWindowAdvisor {
    /**
     * Key under which the window advisor is stored in the shell's data, letting code that only
     * holds a Shell find its advisor.
     */
    public static final String WINDOW_ADVISOR_KEY = "ccs.windowAdvisor"; //$NON-NLS-1$
    private String             titleSuffix;

    public CCSWorkbenchWindowAdvisor(IDEWorkbenchAdvisor wbAdvisor,
                                     IWorkbenchWindowConfigurer configurer) {
        super( wbAdvisor, configurer );
    }

    @Override
    public void postWindowCreate() {
        super.postWindowCreate();
        Shell shell = getWindowConfigurer().getWindow().getShell();
        // Done after the superclass call, once the window and its shell exist.
        shell.setData( WINDOW_ADVISOR_KEY, this );
    }

    /**
     * This routine stores the suffix for the title bar of the
     * Eclipse Workbench.
     * 
     * @param suffix - Suffix to add to the window title.
     */
    public void setTitleSuffix(String suffix) {
        // Null-safe comparison: unchanged suffixes, including null to null, return early without
        // reassigning.
        if ((titleSuffix == null)
            ? suffix == null : titleSuffix.equals( suffix ))
            return;
        titleSuffix = suffix;
    }

}
