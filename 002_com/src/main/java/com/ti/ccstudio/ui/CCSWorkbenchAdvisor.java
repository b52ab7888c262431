package com.ti.ccstudio.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

/**
 * CCS implementation of IDEWorkbenchAdvisor
 * 
 */
public class CCSWorkbenchAdvisor extends IDEWorkbenchAdvisor {

    /**
     * Create and return the Workbench window advisor. This is
     * customized for CCS to perform additional functions.
     * 
     * @param configurer
     * @return The Workbench window advisor.
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        // Returns the CCS advisor so every new workbench window gets the extra behaviour, such as
        // publishing the advisor on its shell.
        return new CCSWorkbenchWindowAdvisor( this, configurer );
    }


}
