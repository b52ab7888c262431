package com.ti.ccstudio.debug.ui.licensing;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * A listener for license status changes.
 */
public interface ILicenseStatusListener {
    /**
     * Indicates a license status change.
     * @param message
     *            the message or license model description
     */
    void updateStatus(String message);
    
    /**
     * Returns the workbench window.
     * @return the workbench window.
     */
    IWorkbenchWindow getWorkbenchWindow();
}
