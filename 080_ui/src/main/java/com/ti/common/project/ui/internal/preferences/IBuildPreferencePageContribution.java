package com.ti.common.project.ui.internal.preferences;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * A contribution to the build preference page, registered with the extension point
 * com.ti.common.project.ui.buildPreferencePageContributions.
 */
public interface IBuildPreferencePageContribution
{
    /** Starts from the stored preferences */
    public void init(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings);

    /** Starts from the defaults */
    public void initWithDefaults(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings);

    /**
     * Called only after every contribution of the viewer has been initialized.
     */
    public void contributeControls(Composite parent);

    /**
     * Called only after every contribution has made its controls.
     */
    public void initializeControls();

    /** A value of the page changed (passed on by {@link BuildPreferencePageViewer#handleDataChanged(Object, Object)}) */
    public void onDataChanged(Object data, Object newValue);

    /** Stores the contribution's values */
    public void persistUserData();

    /**
     * Called before the viewer replaces or drops the contribution, including on Restore Defaults.
     */
    public void dispose();
}
