/*
 * Creates a project from the four fData entries: a name, a device family, a device variant pattern
 * and a source location. The variants the delegate reports for the family are filtered by the
 * pattern. No match ends the action, one match is used directly, and several are offered in
 * DeviceVariantDialog. A relative source location is resolved against the folder of the current
 * page before the delegate creates the project and the editor is reopened.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateProjectAction extends LiveAction
{
    /**
     * Modal chooser that lists the given variants in a read-only combo and reports the one picked.
     */
    class DeviceVariantDialog extends Dialog
    {
        String   fSelection;

        String[] fDeviceVariants;

        Combo    fCombo;

        DeviceVariantDialog(Shell parentShell, String[] deviceVariants)
        {
            super(parentShell);
            fDeviceVariants = deviceVariants;
            // Defaults to the first variant, so the array must not be empty; doRun only opens the
            // dialog with two or more entries.
            fSelection = deviceVariants[0];
        }

        @Override
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.DeviceSelection_Title);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea(parent);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.minimumWidth = 300;
            composite.setLayoutData(gd);
            composite.setLayout(new GridLayout(2, false));
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.DeviceSelection_Label);
            fCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
            fCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            for (String deviceVariant : fDeviceVariants) {
                fCombo.add(deviceVariant);
            }
            fCombo.select(0);
            return composite;
        }

        @Override
        protected void okPressed()
        {
            // Read here because the combo is disposed once the dialog closes.
            fSelection = fCombo.getText();
            super.okPressed();
        }

        String getDeviceVariant()
        {
            return fSelection;
        }
    }

    @Override
    protected void doRun()
    {
        IProjectDelegate projectDelegate = ResourceExplorerUtils.getProjectDelegate();
        if (projectDelegate != null) {
            String projectName = fData[0];
            String deviceFamily = fData[1];
            String deviceVariant = fData[2];
            IPath sourceLocation = new Path(fData[3]);
            List<String> deviceVariants = new ArrayList<String>();
            // A blank pattern becomes ".*", so every variant of the family matches.
            if (deviceVariant == null || deviceVariant.trim().length() == 0) {
                deviceVariant = ".*"; //$NON-NLS-1$
            }
            for (String d : projectDelegate.getDeviceVariants(deviceFamily)) {
                // String.matches needs the whole name to match: pattern "A.*" keeps "A1" and "A2"
                // but drops "B1".
                if (d.matches(deviceVariant)) {
                    deviceVariants.add(d);
                }
            }
            if (deviceVariants.isEmpty()) {
                return;
            }
            if (deviceVariants.size() != 1) {
                DeviceVariantDialog dlg = new DeviceVariantDialog(
                        getActiveShell(),
                        deviceVariants.toArray(new String[0]));
                // Any return code other than 0 (OK), such as a cancel, ends the action without
                // creating a project.
                if (dlg.open() != 0) {
                    return;
                }
                deviceVariant = dlg.getDeviceVariant();
            } else {
                deviceVariant = deviceVariants.get(0);
            }
            // For example, page location /docs/x/index.html and source "src" give /docs/x/src.
            if (!sourceLocation.isAbsolute()) {
                sourceLocation = fPageLocation.removeLastSegments(1).append(
                        sourceLocation);
            }
            projectDelegate.createProject(projectName, deviceVariant,
                    sourceLocation);
            ResourceExplorerOpener.openEditor(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
        }

    }

    @Override
    protected int getArgCount()
    {
        // Matches the four fData entries doRun reads.
        return 4;
    }

}
