/*
 * Builds and validates the project name and location part of a project creation page for one
 * device, identified by its index. init takes a starting name, a starting location and two edit
 * locks from the creation command when the command's device is this one. createControls then
 * builds the widgets, and initializeControls fills them, so the calls must come in that order.
 * While the default-location box is checked, each name edit recomposes the location as the
 * workspace root plus the trimmed name. Each name edit is also reported to the viewer under a
 * per-device property key and remembered in a static map shared by all instances. getErrorMessage,
 * getInfoMessage and isComplete read the widgets back to judge the input before deferring to the
 * superclass.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPreferences;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A creation settings selector that contains a project name selector and a project location selector.
 */
public class ProjectNameTypeSelector extends AbstractCreationSettingsSelector {

    // Some commonly used properties for handleChange()
    public final static String PROP__PROJECT_LOCATION     = "PROJECT_LOCATION";

    public final static String PROP__USE_DEFAULT_LOCATION = "USE_DEFAULT_LOCATION";

    /**
     * Builds the per-device property key reported on each name edit; for example, index 2 gives
     * "PROJECT_NAME__2".
     */
    public final static String PROP__PROJECT_NAME(int deviceIndex) {
        return "PROJECT_NAME__" + deviceIndex;
    }

    // Preference key of the last browsed project location
    private final static String  STG__PROJECT_LOCATION   = "CCS.PROJECT_LOCATION";

    /**
     * Storage of the last user input for the project name, per device index.
     */
    private final static Map<Integer, String> lastProjectNames  = new HashMap<Integer, String>();

    // Input
    private final Device device;
    private final int deviceIndex;
    /**
     * Optional. When it is set before createControls, its controls are added into this selector's
     * grid.
     */
    private CoreSettingsSelector coreSettingsSelector;
    /**
     * Taken from the creation command in init. When it is null, initializeControls falls back to
     * the remembered name for this index.
     */
    private String initialProjectName;
    /**
     * Taken from the creation command in init. When it is null, initializeControls fills in the
     * default location and leaves the checkbox checked.
     */
    private IPath initialProjectLocation;

    // Browse
    private Composite clientArea;
    private Text txtProjectName;
    private Label lblProjectLocation;
    private Text txtProjectLocation;
    private Button btnBrowse;
    private Button chkUseDefaultLocation;

    // flags
    private boolean flag_disallowNameEdit;
    private boolean flag_disallowLocationEdit;

    // ====================================================================================================

    /**
     * Constructor
     */
    public ProjectNameTypeSelector(final BasePropertiesPageViewer viewer, Device device, int deviceIndex) {
        super(viewer);
        this.device = device;
        this.deviceIndex = deviceIndex;
    }

    /**
     * Returns null in every case. Clearing the static map drops remembered names for every device
     * index, not only this one. The command's values are taken only when its device is this same
     * object, compared by reference; otherwise the fields keep their earlier values.
     */
    @Override
    public Object init(final ProjectCreator.CCSProjectCreationCommand cmd, final IDialogSettings tabSettings) {
        super.init(cmd, tabSettings);

        lastProjectNames.clear();

        // If request info is for this device, save the info we need
        if (cmd != null && cmd.device == device) {
            initialProjectName = cmd.name;
            initialProjectLocation = cmd.location;
            // Wizard flag bits: 0x2 disallows name editing, 0x10 disallows location editing
            flag_disallowNameEdit = (cmd.wizardFlags & 2) != 0;
            // For example, a wizardFlags value of 0x12 sets both locks, while 0x02 locks only the
            // name.
            flag_disallowLocationEdit = (cmd.wizardFlags & 0x10) != 0;
        }

        return null;
    }

    /**
     * Called by ProjectCreationSettingsSelector to hook-up an embedded CoreSettingsSelector.
     *
     * @param coreSettingsSelector
     *            is the embedded CoreSettingsSelector.
     */
    public void setCoreSettingsSelector(final CoreSettingsSelector coreSettingsSelector) {
        this.coreSettingsSelector = coreSettingsSelector;
    }

    @Override
    public void createControls(final Composite parent) {
        // The three-column grid holds the name label and a field spanning two columns, then the
        // checkbox across all three, then the location label, field and Browse button.
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clientArea.setLayout(new GridLayout(3, false));

        // Project name
        Label lbl = new Label(clientArea, SWT.NONE);
        lbl.setText(ProjectUIMessages.projectSettingsPage_projectName);

        txtProjectName = new Text(clientArea, SWT.BORDER);
        final GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd.widthHint = 420;
        txtProjectName.setLayoutData(gd);
        txtProjectName.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // This listener fires only on text changes, and by then the checkbox and location
                // field it reads, though created below, already exist. For example, workspace root
                // /home/u/ws and name " blinky " give /home/u/ws/blinky, because the name is
                // trimmed.
                if (useDefaultProjectLocation()) {
                    txtProjectLocation.setText(TextProcessor.process(composeDefaultProjectLocation()));
                }
                viewer.notifyChange(PROP__PROJECT_NAME(deviceIndex));
                // Stored so that initializeControls can restore this index's name when the command
                // supplies none.
                lastProjectNames.put(deviceIndex, txtProjectName.getText());
            }
        });

        // Project location
        chkUseDefaultLocation = new Button(clientArea, SWT.CHECK);
        chkUseDefaultLocation.setText(ProjectUIMessages.projectSettingsPage_useDefaultLocation);
        chkUseDefaultLocation.setSelection(true);
        final GridData gdChk = new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1);
        gdChk.verticalIndent = 5;
        chkUseDefaultLocation.setLayoutData(gdChk);
        chkUseDefaultLocation.addSelectionListener(new SelectionAdapter() {
            // Kept across toggles and starts empty. If the box is unchecked before any check has
            // saved a path, the field becomes blank, which isComplete treats as incomplete.
            private String userPath = "";

            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (useDefaultProjectLocation()) {
                    // Save the path in the edit field
                    userPath = txtProjectLocation.getText();
                    txtProjectLocation.setText(TextProcessor.process(composeDefaultProjectLocation()));
                } else {
                    // Restore the path in the edit field
                    txtProjectLocation.setText(TextProcessor.process(userPath));
                }

                // The location widgets are enabled only while a custom location is in use.
                enableProjectLocationControls(!useDefaultProjectLocation());

                viewer.notifyChange(PROP__USE_DEFAULT_LOCATION);
            }
        });

        lblProjectLocation = new Label(clientArea, SWT.NONE);
        lblProjectLocation.setText(ProjectUIMessages.projectSettingsPage_location);
        GridData gdLbl = new GridData();
        gdLbl.horizontalAlignment = SWT.RIGHT;
        lblProjectLocation.setLayoutData(gdLbl);

        txtProjectLocation = new Text(clientArea, SWT.BORDER);
        txtProjectLocation.setLayoutData(CommonUIUtil.createGridData(txtProjectLocation, true, false));
        txtProjectLocation.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                viewer.notifyChange(PROP__PROJECT_LOCATION);
            }
        });

        // Browse button
        btnBrowse = new Button(clientArea, SWT.PUSH);
        btnBrowse.setText(CommonUIMessages.btnBrowse_label);
        btnBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnBrowse), SWT.DEFAULT));
        btnBrowse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent event) {

                String selectedDirectory = null;

                // Default is the text box
                String dirName = txtProjectLocation.getText();

                // A typed path that is not an existing directory gives an empty filter path rather
                // than the saved preference. Only an empty field falls back to the last browsed
                // directory.
                if (!dirName.equals("")) {
                    // Avoid error when initial path specified is invalid
                    File dirFile = new File(dirName);
                    if (!dirFile.isDirectory()) {
                        dirName = "";
                    }
                } else {
                    // Get the last directory used (shelved in preferences if absent in text box)
                    String value = ProjectUIPreferences.get(STG__PROJECT_LOCATION);
                    if (value != null) {
                        dirName = value;
                    }
                }

                final DirectoryDialog dialog = new DirectoryDialog(txtProjectLocation.getShell(), SWT.SHEET);
                dialog.setMessage(ProjectUIMessages.projectSettingsPage_dlgTitle_selectLocation);
                dialog.setFilterPath(dirName);
                // open returns null when the dialog is cancelled, which leaves both the field and
                // the preference unchanged.
                selectedDirectory = dialog.open();

                if (selectedDirectory != null) {
                    txtProjectLocation.setText(TextProcessor.process(selectedDirectory));
                    // save the user's directory choice in preferences to initialize it from the next time
                    ProjectUIPreferences.set(STG__PROJECT_LOCATION, selectedDirectory);
                }
            }
        });

        // The checkbox starts checked, so the location widgets start disabled to match it.
        enableProjectLocationControls(false);

        // Handle wizard flags
        if (flag_disallowNameEdit) {
            txtProjectName.setEditable(false);
        }
        if (flag_disallowLocationEdit) {
            // Disabling the checkbox locks the location while the default stays in use; an initial
            // location from the command also keeps the field disabled.
            chkUseDefaultLocation.setEnabled(false);
        }

        // Create controls that belong to the embedded CoreSettingsSelector
        if (coreSettingsSelector != null) {
            // Passing clientArea puts the core controls into this selector's three-column grid.
            coreSettingsSelector.createControls(clientArea);
        }
    }

    @Override
    public void initializeControls() {
        // Initialize name
        if (initialProjectName != null) {
            // Setting the name fires the modify listener. While the box is still checked, the
            // listener recomposes the default location, and it also records the name in the static
            // map.
            txtProjectName.setText(initialProjectName);
        } else {
            // An empty remembered name is ignored and leaves the field untouched.
            if (lastProjectNames.get(deviceIndex) != null && !lastProjectNames.get(deviceIndex).isEmpty()) {
                txtProjectName.setText(lastProjectNames.get(deviceIndex));
            }
        }

        // Initialize location
        if (initialProjectLocation != null) {
            // An explicit initial location turns off the default, and the controls are then
            // enabled to match the unchecked box unless location editing is disallowed.
            chkUseDefaultLocation.setSelection(false);
            txtProjectLocation.setText(initialProjectLocation.toString());
            enableProjectLocationControls(!useDefaultProjectLocation() && !flag_disallowLocationEdit);
        } else {
            // This is needed when no name was set above, because then no modify event computed the
            // location. With an empty name the result is the workspace root itself.
            txtProjectLocation.setText(TextProcessor.process(composeDefaultProjectLocation()));
        }

        super.initializeControls();
    }

    // ====================================================================================================
    // Getters

    public String getSelectedProjectName() {
        // Trimmed, so a name made only of spaces counts as empty in every check below.
        return txtProjectName.getText().trim();
    }

    public IPath getSelectedProjectLocation() {
        // Null signals the default location. Callers must test useDefaultProjectLocation first, or
        // short-circuit, before dereferencing the result.
        if (useDefaultProjectLocation()) {
            return null;
        }
        return Path.fromOSString(txtProjectLocation.getText());
    }

    public boolean useDefaultProjectLocation() {
        return chkUseDefaultLocation.getSelection();
    }

    public Text getProjectNameControl() {
        return txtProjectName;
    }

    // ====================================================================================================

    @Override
    public String getErrorMessage() {
        final String projectName = getSelectedProjectName();

        // Check project name, by itself
        if (projectName.length() == 0) {
            // An empty name is not treated as an error here. getInfoMessage reports it instead,
            // and isComplete keeps the page incomplete.
            return null;
        }

        // The checks run from the workspace naming rule, to the product rule, to an existing
        // project, and the first one that fails supplies the message.
        IStatus s = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
        if (!s.isOK()) {
            return s.getMessage();
        }

        s = ProjectUIUtils.validateProjectName(projectName);
        if (!s.isOK()) {
            return s.getMessage();
        }

        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (project.exists()) {
            return ProjectUIMessages.projectSettingsPage_error_projectExists;
        }

        // Check location, by itself
        IPath locationPath = getSelectedProjectLocation();

        if (!useDefaultProjectLocation()) {
            // An empty custom location is likewise left to getInfoMessage and isComplete.
            if (locationPath.isEmpty()) {
                return null;
            }
            // A relative path such as proj/x is rejected before the workspace location validator
            // sees it.
            if (!locationPath.isAbsolute()) {
                return ProjectUIMessages.projectSettingsPage_error_invalidLocation;
            }

            s = ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, locationPath.toFile().toURI());
            if (!s.isOK()) {
                return s.getMessage();
            }
        } else {
            // With the default in use, the path is rebuilt from the workspace root and the name so
            // that the disk check below covers it too.
            locationPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getSelectedProjectName());
        }

        // Check disk conflict
        final File locationFile = locationPath.toFile();
        // A plain file at the target, or a folder that already holds a .project file, is a
        // conflict. For example, /tmp/x containing .project gives the file-exists message, while a
        // missing or empty /tmp/x passes on to the superclass checks.
        if (!(locationFile.isFile() || new File(locationFile, ".project").isFile())) {
            return super.getErrorMessage();
        }
        return ProjectUIMessages.projectSettingsPage_error_fileExists;
    }

    /**
     * Reports missing input as guidance rather than as an error, with the name checked first and
     * then the custom location. The && in the location test ensures the null returned for the
     * default location is never dereferenced.
     */
    @Override
    public String getInfoMessage() {
        // Ensure there is a name
        if (getSelectedProjectName().isEmpty()) {
            return ProjectUIMessages.projectSettingsPage_error_noProjectName;
        }

        // Ensure there is a location
        if (!useDefaultProjectLocation() && getSelectedProjectLocation().isEmpty()) {
            return ProjectUIMessages.projectSettingsPage_error_noLocation;
        }
        return super.getInfoMessage();
    }

    /**
     * Applies the same two tests as getInfoMessage, so a missing name or custom location blocks
     * completion before the superclass is consulted.
     */
    @Override
    public boolean isComplete() {
        // Do not allow empty name
        if (getSelectedProjectName().isEmpty()) {
            return false;
        }

        // Do not allow empty location
        if (!useDefaultProjectLocation() && getSelectedProjectLocation().isEmpty()) {
            return false;
        }
        return super.isComplete();
    }

    // ====================================================================================================
    // Helper methods

    private String composeDefaultProjectLocation() {
        // Uses the trimmed name, so while the default is in use the location text follows the name
        // as it is typed.
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getSelectedProjectName()).toOSString();
    }

    /**
     * The checkbox is left out here. Only the location-edit lock in createControls disables it.
     */
    private void enableProjectLocationControls(final boolean enabled) {
        lblProjectLocation.setEnabled(enabled);
        txtProjectLocation.setEnabled(enabled);
        btnBrowse.setEnabled(enabled);
    }
}
