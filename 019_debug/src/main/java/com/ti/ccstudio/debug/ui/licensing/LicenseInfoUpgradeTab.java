package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.license.ILicenseAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * This class is used to construct the upgrade tab within the License Information Dialog.
 * 
 */
public class LicenseInfoUpgradeTab {

	private LicenseMonitor fLm = LicenseMonitor.INSTANCE;

	/**
	 * The action is captured when the tab is created and replaced only through licenseChanged;
	 * null disables the setup button.
	 */
	private ILicenseAction fLicenseAction = fLm.getLicenseAction();

	private LicenseInfoDialog fParent;
	
	private Label fInfoLabel;
	
	private Button fLicenseSetupButton;
            
	private Composite fTop;

	/**
	 * Constructor.
	 * @param parent Pointer to the parent dialog.
	 */
	public LicenseInfoUpgradeTab(LicenseInfoDialog parent) {
		fParent = parent;
	}


	/**
	 * Creates the tab.
	 *
	 * @param folder Will be used to get a reference to the parent.
	 * @param index Starting index within the tabbed folder.
	 */
	public void createDialogArea(CTabFolder folder, int index) {
		
		CTabItem tab = new CTabItem(folder,  SWT.NONE, index);
		tab.setText(CCSDebugUIMessages.LicenseInfoDialog_upgradeTab_title);

		fTop = new Composite(tab.getParent(), SWT.NONE);
		fTop.setLayout(new GridLayout());
		
		Composite infoComposite = new Composite(fTop, SWT.NONE);
		infoComposite.setLayout(new GridLayout());
				
		fInfoLabel = new Label(infoComposite, SWT.NONE);
		
		fLicenseSetupButton = new Button(infoComposite, SWT.PUSH);
		fLicenseSetupButton.setText(CCSDebugUIMessages.LicenseInfoDialog_upgradeTab_setupButton_label);
		fLicenseSetupButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				showLicenseSetupDialog();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				showLicenseSetupDialog();
			}
			private void showLicenseSetupDialog() {
				Display display = PlatformUI.getWorkbench().getDisplay();
				// The setup dialog is opened later through asyncExec, after this dialog has
				// closed, so it is parented to the workbench window instead of a shell that is
				// being disposed.
				display.asyncExec(new Runnable() {
					public void run() {
						fLm.showLicenseDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), fLicenseAction, true);
					}
				});
				// Close this License Info dialog.
				fParent.close();
			}	    
		});
		
		update();
		
		tab.setControl(fTop);
	}
	
    /**
     * Updates the tab if the license has changed.
     * 
     * @param action must contain the new license information.
     */
    public void licenseChanged(ILicenseAction action) {

        fLicenseAction = action;
        update();
    }

    /**
     * Updates the upgrade tab. 
     * Depending on whether the product is already licensed, this method
     * sets the setup button and the message information accordingly.
     */
    private void update() {    
        // With no license action there is nothing to set up, so the button is disabled and the
        // label keeps its previous text.
        fLicenseSetupButton.setEnabled(fLicenseAction != null);
        if (fLicenseAction != null) {
            if (fLicenseAction.isLicensed()) {
                fInfoLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_upgradeTab_upgrade_text);
            } else {
                fInfoLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_upgradeTab_setup_text);
            }
        }

        // The label text length varies between the two messages, so the layout is redone to size
        // the label to the new text.
        fTop.layout(true, true);
    }
}
