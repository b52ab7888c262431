package com.ti.ccstudio.debug.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * Callback to pass back signal to models performing goToAddress calls that the goToAdress actually
 * completed and what information is known about the results.
 */
public interface IGoToAddressCompleteHandler
{
    /*
     * @param status OK for success or the exception for failure.
     */
    public void done(IStatus status);
}
