/*
 * Builds the source lookup tab's path panel with its own layout: a caption, a
 * CCSSourceContainerViewer bound to this panel, a column of add, edit, remove, up, down and
 * restore-default buttons, and the duplicates check box. The viewer can reach the current CPU or
 * group through getSelectedCPUFullPath, which reads the owning tab's CPU selection, and the
 * launch's CCSSourceLookupDirector through getDirector. setEnabled greys out the whole control
 * tree at once.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;

import org.eclipse.debug.internal.ui.sourcelookup.AddContainerAction;
import org.eclipse.debug.internal.ui.sourcelookup.DownAction;
import org.eclipse.debug.internal.ui.sourcelookup.EditContainerAction;
import org.eclipse.debug.internal.ui.sourcelookup.RemoveAction;
import org.eclipse.debug.internal.ui.sourcelookup.RestoreDefaultAction;
import org.eclipse.debug.internal.ui.sourcelookup.SourceContainerAction;
import org.eclipse.debug.internal.ui.sourcelookup.SourceLookupPanel;
import org.eclipse.debug.internal.ui.sourcelookup.UpAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The source lookup panel of the launch dialog, with one source lookup path per CPU: the entries
 * shown and edited are those of the CPU selected in the tab.
 */
public class CCSSourceLookupPanel extends SourceLookupPanel {

    private final SourceLaunchTab fTab;

    public CCSSourceLookupPanel(SourceLaunchTab tab) {
        fTab = tab;
    }

    @Override
    public void createControl(Composite parent) {
        // The superclass layout is not reused; the inherited fields it would fill (viewer,
        // actions, duplicates button) are assigned here instead so the rest of SourceLookupPanel
        // can still use them.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        comp.setFont(parent.getFont());
        setControl(comp);

        Label label = new Label(comp, SWT.LEFT);
        label.setText("Source Lookup Path:"); //$NON-NLS-1$
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        // The viewer receives this panel, through which it can reach the tab's selected CPU and
        // the director.
        fPathViewer = new CCSSourceContainerViewer(comp, this);
        fPathViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite buttons = new Composite(comp, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL));

        // The add, edit and restore-default actions are also stored in inherited fields; remove,
        // up and down are only registered through addAction.
        fAddAction = new AddContainerAction();
        createButton(buttons, fAddAction);
        fEditAction = new EditContainerAction();
        createButton(buttons, fEditAction);
        createButton(buttons, new RemoveAction());
        createButton(buttons, new UpAction());
        createButton(buttons, new DownAction());
        fRestoreDefaultAction = new RestoreDefaultAction();
        createButton(buttons, fRestoreDefaultAction);
        // Must come after every createButton call, because only actions already registered through
        // addAction are retargeted to the viewer.
        retargetActions(fPathViewer);

        fDuplicatesButton = new Button(comp, SWT.CHECK);
        fDuplicatesButton.setText("Search for duplicate source files on the path"); //$NON-NLS-1$
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        fDuplicatesButton.setLayoutData(gd);
        fDuplicatesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Ticking the box only marks the tab dirty and refreshes the dialog; the setting
                // itself is read later from the button.
                setDirty(true);
                updateLaunchConfigurationDialog();
            }
        });
    }

    private void createButton(Composite parent, SourceContainerAction action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(action.getText());
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The action drives the button, e.g. enabling it when the viewer's selection suits the
        // action.
        action.setButton(button);
        addAction(action);
    }

    /**
     * @return the launch's source lookup director
     */
    @Override
    public CCSSourceLookupDirector getDirector() {
        // Throws ClassCastException if the launch's director is of another type.
        return (CCSSourceLookupDirector) super.getDirector();
    }

    /**
     * @return the full path of the CPU (or group) selected in the tab
     */
    public String getSelectedCPUFullPath() {
        return fTab.getCPUSelectionHelper().getSelectedCPUorGroup();
    }

    /**
     * Enables or disables the panel's controls.
     */
    public void setEnabled(boolean enabled) {
        // Does nothing before createControl, when getControl() is still null.
        setEnabled(getControl(), enabled);
    }

    private static void setEnabled(Control control, boolean enabled) {
        // Disposed or missing controls are skipped so the call is harmless during teardown.
        if (control == null || control.isDisposed()) {
            return;
        }
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            // Recurses so nested composites such as the button column are covered as well.
            for (Control child : ((Composite) control).getChildren()) {
                setEnabled(child, enabled);
            }
        }
    }
}
