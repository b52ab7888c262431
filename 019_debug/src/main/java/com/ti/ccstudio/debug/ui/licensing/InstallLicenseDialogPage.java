package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI components for adding a license to the license manager.
 */
public class InstallLicenseDialogPage {
    /**
     * A set of data collected by/from {@link InstallLicenseDialogPage}.
     */
    class InstallLicenseDialogPageData {
        String location;
        String address;
        String port;
    }

    private Text fLocationText;
    private Text fLicenseServerHostText;
    private Text fLicenseServerPortText;
    private Button fLicenseServerButton;
    private Button fLocationButton;
    private ILicenseInstallDialog fParent;

    /**
     * Constructor of the UI components for {@link InstallLicenseDialog}.
     * @param parent
     *            the parent dialog of this page
     */
    public InstallLicenseDialogPage(ILicenseInstallDialog parent) {
        fParent = parent;
    }

    /**
     * Creates the dialog area for this page.
     * @param top
     *            the top-level Composite to add components to
     */
    public void createDialogArea(Composite top) {
        Composite infoComposite = new Composite(top, SWT.NONE);
        infoComposite.setLayout(new GridLayout());

        // Information text
        Label info = new Label(infoComposite, SWT.NONE);
        info.setText(CCSDebugUIMessages.LicenseDialog_installLicensePage_text1);

        // Create the licensing choices composite
        Composite choicesComposite1 = new Composite(top, SWT.NONE);
        choicesComposite1.setLayout(new GridLayout());
        choicesComposite1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Create radio button for installing a license location (file)
        fLocationButton = new Button(choicesComposite1, SWT.RADIO);
        fLocationButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fLocationButton.setText(CCSDebugUIMessages.LicenseDialog_locationButton_label);
        // The location choice starts selected and the server widgets start disabled, so the
        // enabled state matches the radios before any selection event fires.
        fLocationButton.setSelection(true);

        // Create widget for specifying the location
        Composite locationComposite = new Composite(choicesComposite1, SWT.NONE);
        GridData locationGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        locationGridData.horizontalIndent = 10;
        locationGridData.widthHint = 350;
        locationComposite.setLayoutData(locationGridData);
        GridLayout locationCompositeLayout = new GridLayout(2, false);
        locationCompositeLayout.marginHeight = 0;
        locationCompositeLayout.verticalSpacing = 0;
        locationComposite.setLayout(locationCompositeLayout);

        fLocationText = new Text(locationComposite, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
        fLocationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fLocationText.setFont(locationComposite.getFont());
        // Turn "OK" button on or off based on the dialog state
        fLocationText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleChanges();
            }
        });

        // Browse... button to allow the file system to be browsed
        final Button browseLocationButton = new Button(locationComposite, SWT.PUSH);
        browseLocationButton.setText(JFaceResources.getString("openBrowse")); //$NON-NLS-1$
        browseLocationButton.setFont(locationComposite.getFont());
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        browseLocationButton.setLayoutData(data);
        browseLocationButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(fParent.getShell());
                dlg.setFilterExtensions(new String[] { "*.lic" }); //$NON-NLS-1$
                String path = dlg.open();
                if (path == null) {
                    // A cancelled file dialog returns null, so the field is cleared rather than
                    // keeping the previous path, and OK is disabled again.
                    path = ""; //$NON-NLS-1$
                }
                // Setting the text already fires the modify listener, which runs handleChanges, so
                // handleChanges runs twice here; this is harmless because it only sets the OK
                // state.
                fLocationText.setText(path.trim());

                handleChanges();
            }
        });
        
        // Create radio button for installing/registering a license server (host and port)
        fLicenseServerButton = new Button(choicesComposite1, SWT.RADIO);
        fLicenseServerButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fLicenseServerButton.setText(CCSDebugUIMessages.LicenseDialog_licenseServerButton_label);
        
        // Create widget for specifying the license server
        Composite licenseServerComposite = new Composite(choicesComposite1, SWT.NONE);
        GridData licenseServerGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        licenseServerGridData.horizontalIndent = 10;
        licenseServerComposite.setLayoutData(licenseServerGridData);
        GridLayout licenseServerCompositeLayout = new GridLayout(4, false);
        licenseServerCompositeLayout.marginHeight = 0;
        licenseServerCompositeLayout.verticalSpacing = 0;
        licenseServerComposite.setLayout(licenseServerCompositeLayout);
        
        Label licenseServerHostLabel = new Label(licenseServerComposite, SWT.NONE);
        licenseServerHostLabel.setText(CCSDebugUIMessages.LicenseDialog_licenseServerAddressControl_label);
        // The server label and fields start disabled to match the initially selected location
        // radio; the radio listeners below toggle both groups.
        licenseServerHostLabel.setEnabled(false);
        fLicenseServerHostText = new Text(licenseServerComposite, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
        fLicenseServerHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fLicenseServerHostText.setFont(licenseServerComposite.getFont());
        fLicenseServerHostText.setEnabled(false);
        // Turn "OK" button on or off based on the dialog state
        fLicenseServerHostText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleChanges();
            }
        });
        
        Label licenseServerPortLabel = new Label(licenseServerComposite, SWT.NONE);
        licenseServerPortLabel.setText(CCSDebugUIMessages.LicenseDialog_licenseServerPortControl_label);
        licenseServerPortLabel.setEnabled(false);
        fLicenseServerPortText = new Text(licenseServerComposite, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
        GridData licenseServerPortGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        licenseServerPortGridData.widthHint = 50;
        fLicenseServerPortText.setLayoutData(licenseServerPortGridData);
        fLicenseServerPortText.setFont(licenseServerComposite.getFont());
        fLicenseServerPortText.setEnabled(false);
        // Turn "OK" button on or off based on the dialog state
        fLicenseServerPortText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Both fields are checked here but the branch is empty, so this listener acts
                // exactly like the host listener: only handleChanges decides the OK state.
                if (!fLicenseServerHostText.getText().trim().isEmpty()
                        && !fLicenseServerPortText.getText().trim().isEmpty()) {
                }
                handleChanges();
            }
        });
        
        // Radio button listeners
        fLocationButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fLocationText.setEnabled(true);
                browseLocationButton.setEnabled(true);
                licenseServerHostLabel.setEnabled(false);
                fLicenseServerHostText.setEnabled(false);
                licenseServerPortLabel.setEnabled(false);
                fLicenseServerPortText.setEnabled(false);
                // Switching radios re-evaluates OK against the newly active group, since the other
                // group's input no longer counts.
                handleChanges();
            }
        });
        fLicenseServerButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                licenseServerHostLabel.setEnabled(true);
                fLicenseServerHostText.setEnabled(true);
                licenseServerPortLabel.setEnabled(true);
                fLicenseServerPortText.setEnabled(true);
                fLocationText.setEnabled(false);
                browseLocationButton.setEnabled(false);
                handleChanges();
            }
        });
    }

    /**
     * Called whenever user entry is changed to updated the dialog state.
     */
    private void handleChanges() {
        // The location radio decides which check applies, and otherwise the server check is used.
        // This relies on exactly one radio being selected, which holds because the location radio
        // starts selected.
        if (fLocationButton.getSelection()) {
            fParent.userInputComplete(isLocationComplete());
        } else {
            fParent.userInputComplete(isLicenseServerSetupComplete());
        }
    }

    /**
     * Determines whether user input to specify a license location is complete.
     * @return true of false indicating whether or not user input is complete.
     */
    private boolean isLocationComplete() {
        // Until createDialogArea has built the widgets, input counts as complete. Whitespace-only
        // text counts as empty.
        if (fLocationText == null) {
            return true; // no check here
        }

        return (fLocationText.getText().trim().length() > 0);
    }
    
    /**
     * Determines whether user input to specify a license server host and port is complete.
     * @return true of false indicating whether or not user input is complete.
     */
    private boolean isLicenseServerSetupComplete() {
        // Both server fields are needed; whitespace-only host or port counts as missing.
        if (fLicenseServerHostText == null || fLicenseServerPortText == null) {
            return true; // no check here
        }
        
        return (fLicenseServerHostText.getText().trim().length() > 0
                && fLicenseServerPortText.getText().trim().length() > 0);
    }

    /**
     * Creates the operation that adds the license chosen by the user input.
     * @return the operation, or null if no choice is selected.
     */
    protected IRunnableWithProgress getOperation() {
        // The location radio is checked first. Null is returned only if neither radio is selected.
        if (fLocationButton.getSelection()) {
            return createLocationOperation(fLocationText.getText());
        }

        if (fLicenseServerButton.getSelection()) {
            return createLicenseServerSetupOperation(fLicenseServerHostText.getText(),
                    fLicenseServerPortText.getText());
        }
        return null;
    }
    
    /**
     * Builds the operation that registers a license server. The port is checked only when the
     * operation runs, not while the user types, so a non-numeric port still enables OK and fails
     * later.
     */
    private IRunnableWithProgress createLicenseServerSetupOperation(final String address,
            final String port) {
        return new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException {
                try {
                    // The parsed value is dropped; a port that does not parse as an Integer, such
                    // as "abc" or "", becomes an InvocationTargetException carrying the
                    // invalid-port message. The raw port text, not the parsed number, goes into
                    // the location string.
                    Integer.valueOf(port); // only validates the port number
                } catch (NumberFormatException e) {
                    throw new InvocationTargetException(e, CCSDebugUIMessages.LicenseDialog_invalidPortNumber_err);
                }

                // The format message gets the port as argument {0} and the address as {1}, so that
                // order must match the message pattern.
                LicenseManager.INSTANCE.addLicenseLocation(
                        MessageFormat.format(CCSDebugUIMessages.LicenseDialog_licenseServerSetupFormat, port, address), monitor);
            }
        };
    }

    /**
     * Creates the operation that adds the license at the specified location field.
     * @param locationPath
     *            the location specified in the location field of the dialog
     * @return the operation adding the license location.
     */
    private IRunnableWithProgress createLocationOperation(final String locationPath) {
        return new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException {
                // The three checks run in order (exists, then is a regular file, then readable),
                // so a missing path reports "does not exist" rather than "not a file". Each
                // failure is wrapped as an IllegalArgumentException inside an
                // InvocationTargetException, the form IRunnableWithProgress allows.
                File file = new File(locationPath);
                if (!file.exists()) {
                    throw new InvocationTargetException(new IllegalArgumentException(
                            MessageFormat.format(CCSDebugUIMessages.LicenseDialog_pathDoesNotExist_err,
                                    locationPath)));
                } else if (!file.isFile()) {
                    throw new InvocationTargetException(new IllegalArgumentException(
                            MessageFormat.format(CCSDebugUIMessages.LicenseDialog_pathNotAFile_err,
                                    locationPath)));
                } else if (!file.canRead()) {
                    throw new InvocationTargetException(new IllegalArgumentException(
                            MessageFormat.format(CCSDebugUIMessages.LicenseDialog_cannotRead_err,
                                    locationPath)));
                }

                // The untrimmed field text is passed on, so leading or trailing spaces typed by
                // hand reach the license manager, even though completeness is judged on the
                // trimmed text.
                LicenseManager.INSTANCE.addLicenseLocation(locationPath, monitor);
            }
        };
    }

    /**
     * Gets the data values from this dialog.
     * @return a new license data instance containing user entered license
     *         information.
     */
    public InstallLicenseDialogPageData getData() {
        InstallLicenseDialogPageData data = new InstallLicenseDialogPageData();
        // Exactly one group of fields is filled, and the other stays null. If neither radio is
        // selected, all three are null.
        if (fLocationButton.getSelection()) {
            data.location = fLocationText.getText();
            data.address = null;
            data.port = null;
        }
        else if (fLicenseServerButton.getSelection()) {
            data.location = null;
            data.address = fLicenseServerHostText.getText();
            data.port = fLicenseServerPortText.getText();
        }
        return data;
    }
}
