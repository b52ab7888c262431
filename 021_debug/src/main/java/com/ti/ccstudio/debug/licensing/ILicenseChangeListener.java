package com.ti.ccstudio.debug.licensing;

import java.util.EventListener;

/**
 * An interface for listeners to be informed of changes to the status of a
 * license.
 */
public interface ILicenseChangeListener extends EventListener {
    /**
     * Notifies listeners of a change in the status of acquired licenses.
     * 
     * @param event
     *            A <code>LicenseChangeEvent</code> describing the change.
     */
    void licenseChanged(LicenseChangeEvent event);

}
