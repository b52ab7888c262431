package com.ti.ccstudio.debug.licensing;

import com.ti.license.ILicenseAction;

import java.util.EventObject;

/**
 * An event informing listeners about a change of the license status.
 */
public class LicenseChangeEvent extends EventObject {
    /** Identifies this class as serializable. */
    private static final long serialVersionUID = 4554451356606414592L;

    /** An action object describing the effects of the license change. */
    private final ILicenseAction licenseAction;

    /**
     * Constructs a license change event from an action object.
     * 
     * @param source
     *            The object that declared the license change.
     * @param licenseAction
     *            An action object describing the effects of the license change.
     */
    protected LicenseChangeEvent(LicenseManager source, ILicenseAction licenseAction) {
        super(source);
        this.licenseAction = licenseAction;
    }

    @Override
    public LicenseManager getSource() {
        // The cast cannot fail because the only constructor takes a LicenseManager as the source.
        return (LicenseManager) super.getSource();
    }

    /**
     * Retrieves the action object which provides information about the license
     * change.
     */
    public ILicenseAction getLicenseAction() {
        return licenseAction;
    }

    @Override
    public String toString() {
        // Relies on the action's own toString; a null action prints as "null".
        return new StringBuilder("LicenseChangeEvent[licenseAction=").append(licenseAction).append("]").toString();
    }

}
