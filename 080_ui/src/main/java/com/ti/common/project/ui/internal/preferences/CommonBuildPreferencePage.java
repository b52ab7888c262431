/*
 * Hosts a BuildPreferencePageViewer, which loads its contributions from the stored preferences,
 * rebuilds them from the defaults on Restore Defaults, and stores their values on OK.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.ui.internal.CommonProjectUIPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page that shows the build preference page contributions.
 */
public class CommonBuildPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private BuildPreferencePageViewer viewer;

    private Composite content;

    @Override
    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        content = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        content.setLayout(gl);
        viewer = new BuildPreferencePageViewer(CommonProjectUIPlugin.getDefault().getDialogSettings());
        viewer.createContents(content, false);
        return content;
    }

    @Override
    protected void performDefaults()
    {
        // Rebuilds every contribution from the defaults inside the same composite, replacing what
        // the user had entered.
        viewer.createContents(content, true);
        super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
        viewer.persistUserData();
        // Always accepts, so the page never stops the dialog from closing.
        return true;
    }

    @Override
    public void dispose()
    {
        // The viewer is null when the page was never shown.
        if (viewer != null) {
            viewer.dispose();
        }
        super.dispose();
    }
}
