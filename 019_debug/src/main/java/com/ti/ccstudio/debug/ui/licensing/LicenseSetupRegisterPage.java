package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.license.ILicenseAction;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * License instruction page for CCS Install
 * 
 */
public class LicenseSetupRegisterPage extends LicenseSetupWizardPage implements ILicenseInstallDialog {

	/**
	 * Declared with capacity 2, but the host IDs shown on the page come from getHostID instead.
	 */
	protected ArrayList<String> fHostIds = new ArrayList<String>(2);
	protected String fOtherHostId = null;

	private Button fRegisterButton = null;
	/**
	 * True only while handleRegistration is running performAction; getOperation reads it to choose
	 * the browser operation.
	 */
	boolean registerButtonClicked = false;
	private InstallLicenseDialogPage fInstallDialog;

	/**
	 * Creates a new LicenseRegisterPage
	 * 
	 * @param pageName
	 *            The page name
	 * @param action
	 *            The license action
	 */
	public LicenseSetupRegisterPage(String pageName, ILicenseAction action) {
		super(pageName, action);
		setDescription(CCSDebugUIMessages.LicenseDialog_registerPage_description);
		// The page begins incomplete; the install dialog area calls userInputComplete once its
		// input changes.
		userInputComplete(false);
	}

	protected void doCreateControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		setControl(composite);

		new Label(composite, SWT.NONE); // spacer

		Composite composite1 = new Composite(composite, SWT.NONE);
		composite1.setLayout(new GridLayout());

		// getHostID returns null only if the split gives no elements, and the loop below would
		// then throw.
		ArrayList<String> hostIds = getHostID();

		Label hostIDInfo = new Label(composite1, SWT.NONE);
		hostIDInfo.setText(MessageFormat.format(CCSDebugUIMessages.LicenseDialog_registerPage_registerButton_description, fLicenseAction.getRegisterURL()));
		GridData infoGridData = new GridData();
		// This layout data is never applied to any control.
		infoGridData.horizontalSpan = 3;

		Composite composite2 = new Composite(composite1, SWT.NONE);
		// Three equal-width columns, so host IDs are laid out three to a row.
		composite2.setLayout(new GridLayout(3, true)); // get the children to
														// have same width
		for (String hostId : hostIds) {
			Label hostIdLabel = new Label(composite2, SWT.NONE);
			hostIdLabel.setText(hostId);
		}

		// button that opens the registration page
		fRegisterButton = new Button(composite1, SWT.PUSH);
		fRegisterButton.setText(CCSDebugUIMessages.LicenseDialog_registerPage_registerButton_label);
		fRegisterButton.setEnabled(true);

		fRegisterButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleRegistration();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleRegistration();
			}
		});

		new Label(composite1, SWT.NONE); // spacer

		// license file / license server input area
		fInstallDialog = new InstallLicenseDialogPage(this);
		fInstallDialog.createDialogArea(composite);

	}

	/**
	 * Triggered when the register button is pressed. The
	 * registerButtonClicked flag is set while the action associated with the
	 * wizard page is performed, so that 'getOperation' returns the operation
	 * that opens the registration page.
	 * 
	 * @remark see: getOperation for usage of the flag
	 */
	private void handleRegistration() {
		// The flag has to be set before performAction and cleared after it, so that only this
		// button press gets the register operation. If performAction throws, the flag stays true.
		registerButtonClicked = true;
		performAction();
		registerButtonClicked = false;
	}

	private ArrayList<String> getHostID() {
		ArrayList<String> hostIds = null;
		String raw = LicenseManager.INSTANCE.getHostID();
		// Splits on any whitespace character or a double quote, so a raw value such as "A B" gives
		// the empty tokens that are dropped below.
		String list[] = raw.split("\\s|\"");
		if ((list != null) && (list.length > 0)){
			hostIds = new ArrayList<String>(list.length);
			for (int i = 0; i < list.length; i++){
				if (list[i].length() >= 1) { 
					hostIds.add(list[i]);
				}
			}
			hostIds.trimToSize();
			return hostIds;
		} else {
			return hostIds;
		}
	}

	@Override
	protected IRunnableWithProgress getOperation() {

		if (registerButtonClicked) {
			// create the operation to open the registration page
			return LicenseSetupUtils.createRegisterOperation(fLicenseAction.getRegisterURL());
		} else {
			InstallLicenseDialogPage.InstallLicenseDialogPageData data = fInstallDialog.getData();
			// A license file location takes priority over server settings. A server is used only
			// when both address and port are set; otherwise no operation runs.
			if (data.location != null) {
				return LicenseSetupUtils.createLocationOperation(data.location);
			} else if (data.address != null && data.port != null) {
				return LicenseSetupUtils.createLicenseServerSetupOperation(data.address,
						data.port);
			} else {
				return null;
			}
		}

	}

	@Override
	public void userInputComplete(boolean complete) {
		setPageComplete(complete);
	}
}
