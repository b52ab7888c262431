/*
 * Builds the license status tab: a two-column grid of status and type labels, then a message area
 * with an optional dialog message and a button that shows the extended message in an information
 * dialog. All of it reads from one shared ILicenseAction, taken from the LicenseMonitor when the
 * tab is constructed and replaced through licenseChanged. update() rewrites the texts, shows or
 * hides the message rows, and relays out the tab. createDialogArea must run before licenseChanged,
 * because update writes to the labels and button without checking that they exist.
 */
package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.license.ILicenseAction;

import org.eclipse.jface.dialogs.MessageDialog;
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

/**
 * This class is used to construct the status tab within the License Information Dialog.
 * 
 */
public class LicenseInfoStatusTab {

	private LicenseMonitor fLm = LicenseMonitor.INSTANCE;

	/**
	 * Taken once, when the field is initialized; it may be null, so every read below checks it
	 * first.
	 */
	private ILicenseAction fLicenseAction = fLm.getLicenseAction();

	private LicenseInfoDialog fParent;
	private Label fStatusDescription; 
	private Label fTypeDescription;
	private Label fMsgDescription;
	private Label fMsgLabel;
	private Label fMsgLabel2;
	private Button fExtendedMsgButton;
	private Composite fTop;
	
	/**
	 * Constructor.
	 * 
	 * @param parent Pointer to the parent dialog.
	 */
	public LicenseInfoStatusTab(LicenseInfoDialog parent) {
		fParent = parent;
	}

	/**
	 * Creates the tab.
	 *
	 * @param folder Used to get a reference to the parent.
	 * @param index Starting index within the tabbed folder.
	 */
	public void createDialogArea(CTabFolder folder, int index) {
		
		CTabItem tab = new CTabItem(folder, SWT.NONE, index);
		tab.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_title);

		fTop = new Composite(tab.getParent(), SWT.NONE);
		fTop.setLayout(new GridLayout());
		
		Composite statusComposite = new Composite(fTop, SWT.NONE);
		statusComposite.setLayout(new GridLayout(2, false));
		
		Label statusLabel = new Label(statusComposite, SWT.NONE);
		statusLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_status_label);
		
		fStatusDescription = new Label(statusComposite, SWT.NONE);
		// Provisional text only; the update() call near the end of this method overwrites it and
		// may append the network note.
		if (fLicenseAction != null) {
		    fStatusDescription.setText(fLicenseAction.getStatusMessage());
		}
		
		Label typeLabel = new Label(statusComposite, SWT.NONE);
		typeLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_type_label);
		
		fTypeDescription = new Label(statusComposite, SWT.NONE);
		if (fLicenseAction != null) {
		    fTypeDescription.setText(fLicenseAction.getLicenseType());
		}
		
		Composite msgComposite = new Composite(fTop, SWT.NONE);
		msgComposite.setLayout(new GridLayout());
		
		fMsgLabel = new Label(msgComposite, SWT.NONE);
		// The text is filled in by update(), which also hides this row when there is no dialog
		// message.
		fMsgDescription = new Label(msgComposite, SWT.NONE);
		fMsgLabel.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_msg_label);
		
		fMsgLabel2 = new Label(msgComposite, SWT.NONE);
		fMsgLabel2.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_msg_label2);
		fExtendedMsgButton = new Button(msgComposite, SWT.PUSH);
		fExtendedMsgButton.setText(CCSDebugUIMessages.LicenseInfoDialog_statusTab_showButton_label);
		fExtendedMsgButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				showMsg();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				showMsg();
			}
			private void showMsg() {
				// The empty default gives the information dialog a message even when no license
				// action is set.
				String extendedMsg = "";
				// Read when the button is clicked, not when the tab is built, so the dialog shows
				// the action most recently passed to licenseChanged.
				if (fLicenseAction != null) {
				    extendedMsg = fLicenseAction.getExtendedMessage();
				}
				
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				        CCSDebugUIMessages.LicenseInfoDialog_title,
				        extendedMsg);	    
			}
		});
		
		// Runs before setControl, so the tab first appears with its texts and row visibility
		// already set.
		update();
		
		tab.setControl(fTop);
	}
	
	/**
     * Updates the tab if the license has changed.
     * 
     * @param action License action that contains new information.
     */
    public void licenseChanged(ILicenseAction action) {

        // A null action leaves the previous status and type texts in place, but update() still
        // hides both message rows.
        fLicenseAction = action;
        update();
    }

    /**
     * Updates the status tab.
     */
    private void update() {
        String msg = null;
    
        if (fLicenseAction != null) {
    		String statusMsg = fLicenseAction.getStatusMessage();
    		// The status reads as the action's status message, a space, then the network note.
    		if (LicenseManager.INSTANCE.isWithinTINetwork()) {
    			statusMsg = statusMsg + " " + CCSDebugUIMessages.LicenseInfoDialog_statusTab_withinT;
    		}
    		fStatusDescription.setText(statusMsg);
    		fTypeDescription.setText(fLicenseAction.getLicenseType());
            msg = fLicenseAction.getDialogMessage();
        }
        
        // A null, empty or whitespace-only message counts as absent and hides both the heading and
        // the description.
        if (msg != null && msg.trim().length() > 0) {
          fMsgDescription.setText(LicenseSetupUtils.formatMessage(msg, 70));
          fMsgLabel.setVisible(true);
          fMsgDescription.setVisible(true);
        } else {
          fMsgLabel.setVisible(false);
          fMsgDescription.setVisible(false);
        }
        
		String extendedMsg = null;
        if (fLicenseAction != null) {
        	extendedMsg = fLicenseAction.getExtendedMessage();
        }
        // Same rule as above: the show button and its label appear only when the extended message
        // has non-blank text.
        if (extendedMsg != null && extendedMsg.trim().length() > 0) {
        	fMsgLabel2.setVisible(true);
        	fExtendedMsgButton.setVisible(true);
        } else {
          	fMsgLabel2.setVisible(false);
          	fExtendedMsgButton.setVisible(false);
        }
        
        // Passing true for both arguments flushes cached sizes throughout the tab, so changed
        // texts and visibility are measured again.
        fTop.layout(true, true);
    }      
    
	
}
