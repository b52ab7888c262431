/*
 * Builds one unit with one licence through MetadataFactory, opens the dialog without blocking, and
 * drives the check box by hand to watch OK go from disabled to enabled while the acceptance flag
 * follows.
 */
package com.ti.ccstudio.app.center.internal.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Before an add-on is installed its licence is shown, and installing stays disabled until the
 * user accepts it.
 */
public class LicenseAgreementsDialogTest {

	/** Finds the check box (data null) or the button with the given id in its data. */
	private static Button findButton(Control control, Object id) {
		// A null id matches the first check-style button found depth-first. Otherwise a button
		// matches when its data equals the id; JFace dialogs keep a button's id there as an
		// Integer, which is why the caller passes Integer.valueOf.
		if (control instanceof Button && (id == null ? (control.getStyle() & SWT.CHECK) != 0 : id.equals(control.getData())))
			return (Button) control;
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Button b = findButton(child, id);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void installNeedsAcceptedLicense() {
		InstallableUnitDescription desc = new InstallableUnitDescription();
		desc.setId("com.example.terminal.feature.group");
		desc.setVersion(Version.create("1.0.0"));
		desc.setLicenses(new org.eclipse.equinox.p2.metadata.ILicense[] {
				MetadataFactory.createLicense(null, "Use at your own risk.") });
		IInstallableUnit unit = MetadataFactory.createInstallableUnit(desc);

		Shell shell = new Shell(Display.getDefault());
		LicenseAgreementsDialog dialog = new LicenseAgreementsDialog(shell, new IInstallableUnit[] { unit });
		// Without this, open would block in the event loop until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getLicenseText().contains("Use at your own risk."));
			Button ok = findButton(dialog.getShell(), Integer.valueOf(IDialogConstants.OK_ID));
			assertFalse(ok.isEnabled());
			Button accept = findButton(dialog.getShell(), null);
			accept.setSelection(true);
			// setSelection alone sends no Selection event, so the listener is notified by hand.
			accept.notifyListeners(SWT.Selection, null);
			assertTrue(ok.isEnabled());
			assertTrue(dialog.isLicensesAccepted());
		} finally {
			// Closes the dialog and its parent shell even when an assertion fails.
			dialog.close();
			shell.dispose();
		}
	}
}
