/*
 * Builds the build preference page's contributions, taken from the plugin, in one shared area,
 * from either the stored preferences or the defaults. It calls them in phases, forwards value
 * changes from one contribution to all of them, and hands out the first contribution that also
 * supplies core preferences. createContents may run again on the same parent; each run disposes
 * the previous contributions first.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.ui.internal.CommonProjectUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the build preference page contributions one under the other and passes changed values
 * between them.
 */
public class BuildPreferencePageViewer
{
    private final IDialogSettings dialogSettings;

    private List<IBuildPreferencePageContribution> contributions = new ArrayList<IBuildPreferencePageContribution>();

    private Composite area;

    public BuildPreferencePageViewer(IDialogSettings dialogSettings)
    {
        this.dialogSettings = dialogSettings;
    }

    /** Makes the contributions (from the stored preferences, or the defaults) and their controls */
    public void createContents(Composite parent, boolean withDefaults)
    {
        // The area is made only once and reused when the contents are rebuilt, for example by
        // Restore Defaults.
        if (area == null || area.isDisposed()) {
            area = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout();
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            area.setLayout(gl);
            area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        disposeContributions();
        contributions = CommonProjectUIPlugin.getDefault().getBuildPreferencePageContributions();
        // Every contribution is initialized before any makes its controls, and every control
        // exists before any is filled, so a contribution may rely on the others at each phase.
        for (IBuildPreferencePageContribution c : contributions) {
            if (withDefaults) {
                c.initWithDefaults(this, dialogSettings);
            } else {
                c.init(this, dialogSettings);
            }
        }
        for (IBuildPreferencePageContribution c : contributions) {
            c.contributeControls(area);
        }
        for (IBuildPreferencePageContribution c : contributions) {
            c.initializeControls();
        }
        // Lays the area out again, because its controls have just been replaced.
        area.layout(true, true);
    }

    /** Tells every contribution that a value changed */
    public void handleDataChanged(Object data, Object newValue)
    {
        // Loops over a copy, so the same contributions are told even if one of them changes the
        // list while it reacts.
        for (IBuildPreferencePageContribution c : new ArrayList<IBuildPreferencePageContribution>(contributions)) {
            c.onDataChanged(data, newValue);
        }
    }

    /** The core preferences as a contribution shows them, or null when none provides them */
    public ICorePreferenceProvider getCorePreferenceProvider()
    {
        // When several contributions qualify, the first in list order wins.
        for (IBuildPreferencePageContribution c : contributions) {
            if (c instanceof ICorePreferenceProvider) {
                return (ICorePreferenceProvider) c;
            }
        }
        return null;
    }

    /** Stores every contribution's values */
    public void persistUserData()
    {
        for (IBuildPreferencePageContribution c : contributions) {
            c.persistUserData();
        }
    }

    public List<IBuildPreferencePageContribution> getContributions()
    {
        return contributions;
    }

    private void disposeContributions()
    {
        for (IBuildPreferencePageContribution c : contributions) {
            c.dispose();
        }
        contributions = new ArrayList<IBuildPreferencePageContribution>();
    }

    public void dispose()
    {
        disposeContributions();
    }
}
