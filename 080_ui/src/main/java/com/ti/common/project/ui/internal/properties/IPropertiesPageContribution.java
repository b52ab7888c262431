package com.ti.common.project.ui.internal.properties;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * A part of a properties page (or wizard page) shown by a {@link BasePropertiesPageViewer}: it
 * makes its controls in the viewer's area, follows the changes the viewer passes on, and reports
 * messages.
 */
public interface IPropertiesPageContribution
{
    /** Makes the controls in the parent (a grid-layout composite) */
    public void contributeControls(Composite parent);

    /** Fills the controls made by {@link #contributeControls(Composite)} */
    public void initializeControls();

    /** A property of the page changed (through {@link BasePropertiesPageViewer#notifyChange(String)}) */
    public void handleChange(String property);

    /**
     * Null means no error; the viewer shows the first non-null error of all contributions, in
     * their order.
     */
    public String getErrorMessage();

    /**
     * Null for no warning; on the configuration page a warning hides any info.
     */
    public String getWarningMessage();

    public String getInfoMessage();

    /**
     * Called on every reset before new contributions are made, and when the viewer is disposed.
     */
    public void dispose();

    /** The page is shown or hidden */
    public default void setVisible(boolean visible)
    {
    }

    /** Another contribution caused a side effect (through {@link BasePropertiesPageViewer#notifySideEffect(String, Object...)}) */
    public default void handleSideEffect(String sideEffect, Object... args)
    {
    }

    /** Forget the remembered initial device-specific values, so later differences count as changes */
    public default void forgetInitialValues_deviceSpecific()
    {
    }

    /** Forget the remembered initial tool-chain-specific values */
    public default void forgetInitialValues_toolChainSpecific()
    {
    }

    /** The initializer arguments the contribution's input gives, or null for none */
    public default Map<String, Object> getUserData()
    {
        // Null, not an empty map, when there is nothing; the viewer merges the non-null maps.
        return null;
    }
}
