package com.ti.ccstudio.ui.support;

import org.eclipse.core.runtime.IPath;

/*****************************************************************************
 * This class provides the interface to show the log files information
 *****************************************************************************
 */
public interface ILogOpener {
    /**
     * Shows the log file at the given path.
     */
    public void openLogFile(IPath path);
}
