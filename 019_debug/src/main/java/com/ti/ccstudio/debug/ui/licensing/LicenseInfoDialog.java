/*
 * Shows the licence information dialog: a resizable shell whose dialog area holds one tab folder.
 * The status, manage and upgrade tabs are each built with a reference to this dialog and a fixed
 * index, and the status tab is selected first.
 */
package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The License Information dialog: the licence's status, the licence files and servers in use, and
 * the upgrade options, each on a tab.
 */
public class LicenseInfoDialog extends Dialog {

	private LicenseInfoStatusTab fStatusTab;
	private LicenseInfoManageTab fManageTab;
	private LicenseInfoUpgradeTab fUpgradeTab;

	/**
	 * Constructor.
	 *
	 * @param parentShell the parent shell
	 */
	public LicenseInfoDialog(Shell parentShell) {
		super(parentShell);
		// Adds resizing to the default style so the tab folder, which fills both directions, can
		// grow.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CCSDebugUIMessages.LicenseInfoDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		CTabFolder folder = new CTabFolder(composite, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Tabs are created in order with indices 0, 1 and 2, so the status tab comes first, then
		// manage, then upgrade.
		fStatusTab = new LicenseInfoStatusTab(this);
		fStatusTab.createDialogArea(folder, 0);
		fManageTab = new LicenseInfoManageTab(this);
		fManageTab.createDialogArea(folder, 1);
		fUpgradeTab = new LicenseInfoUpgradeTab(this);
		fUpgradeTab.createDialogArea(folder, 2);

		// Index 0 is the status tab created above.
		folder.setSelection(0);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close, with OK_ID, is the only button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
