/*
 * Shows the licence bodies of a set of installable units in a read-only text and lets OK through
 * only after an acceptance check box is ticked. createButtonsForButtonBar disables OK, the check
 * box listener toggles OK together with fAccepted, and callers read isLicensesAccepted once the
 * dialog has closed.
 */
package com.ti.ccstudio.app.center.internal.license;

import com.ti.ccstudio.app.center.internal.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the licence texts of the units to install; OK is enabled only once the user accepts
 * them.
 */
public class LicenseAgreementsDialog extends Dialog {

	private final IInstallableUnit[] fUnits;
	/**
	 * Kept after the shell is disposed, so it can still be read once open returns.
	 */
	private boolean fAccepted;
	private Button fAcceptButton;

	public LicenseAgreementsDialog(Shell parentShell, IInstallableUnit[] units) {
		super(parentShell);
		fUnits = units;
		// Adds resizing to the default shell style, so the user can give the long licence text
		// more room.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LicenseAgreementDialogTitle);
	}

	/**
	 * Returns the licence texts of the units, each headed by the unit's id.
	 */
	String getLicenseText() {
		StringBuilder text = new StringBuilder();
		for (IInstallableUnit unit : fUnits) {
			List<ILicense> licenses = new ArrayList<ILicense>(unit.getLicenses(null));
			// Units without any licence add nothing, not even a header. For a unit a.b at 1.0.0
			// with one licence body L, the text is "a.b 1.0.0", a newline, L and two newlines; an
			// empty unit array gives an empty string.
			if (licenses.isEmpty())
				continue;
			text.append(unit.getId()).append(' ').append(unit.getVersion()).append('\n');
			for (ILicense license : licenses)
				text.append(license.getBody()).append("\n\n"); //$NON-NLS-1$
		}
		return text.toString();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The hints set the initial preferred size of the text to 500 by 300 pixels; longer
		// licences scroll.
		data.widthHint = 500;
		data.heightHint = 300;
		text.setLayoutData(data);
		text.setText(getLicenseText());
		// An empty label that spaces the text from the check box.
		new Label(area, SWT.NONE);
		fAcceptButton = new Button(area, SWT.CHECK);
		fAcceptButton.setText("I accept the terms of the license agreements"); //$NON-NLS-1$
		// Unchecking disables OK again. The OK button exists at click time because JFace builds
		// the button bar after the dialog area.
		fAcceptButton.addListener(SWT.Selection, e -> {
			fAccepted = fAcceptButton.getSelection();
			getButton(IDialogConstants.OK_ID).setEnabled(fAccepted);
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled even when no unit has a licence; only the check box enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	public boolean isLicensesAccepted() {
		return fAccepted;
	}
}
