/*
 * A wizard page that lets the user choose a common root, given as a variable name and a directory
 * path, for the legacy projects picked on the selection page. Ticking the check box runs
 * updateEnablement, which fills both fields from saved dialog settings, or from defaults, and
 * enables them. Every field change then runs updateIsPageComplete, which validates the fields,
 * caches their values for the getters and writes all three values back to the dialog settings. The
 * page relies on the wizard supplying dialog settings, and on the selection page to propose a
 * starting path.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importlegacy;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdvancedOptionsPage extends WizardPage {

    public static final String PAGE_NAME = "CCE.AdvancedOptionsPage"; //$NON-NLS-1$

    private static final String USE_COMMON_ROOT_SETTING = "AdvancedOptionsPage.USE_COMMON_ROOT"; //$NON-NLS-1$
    private static final String COMMON_ROOT_VAR_NAME_SETTING = "AdvancedOptionsPage.COMMON_ROOT_VAR_NAME"; //$NON-NLS-1$
    private static final String COMMON_ROOT_PATH_SETTING = "AdvancedOptionsPage.COMMON_ROOT_PATH"; //$NON-NLS-1$

    private static final String DEFAULT_COMMON_ROOT_VAR_NAME = "COMMON_ROOT"; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Page with the list of projects and options to select them
     */
    private LegacyProjectSelectionPage projectSelectionPage;

    private String selectedCommonRootVarName;
    private IPath selectedCommonRootPath;

    private Composite clientArea;
    private Button chkUseCommonRoot;
    private Label lblCommonRootVarName;
    private Text txtCommonRootVarName;
    private Label lblCommonRootPath;
    private Text txtCommonRootPath;
    private Button btnBrowse;

    public AdvancedOptionsPage(LegacyProjectSelectionPage projectSelectionPage) {
        super(PAGE_NAME);
        this.projectSelectionPage = projectSelectionPage;

        setTitle(ProjectUIMessages.advancedOptionsPage_title);
        setMessage(ProjectUIMessages.advancedOptionsPage_message);
    }

    /**
     * @return Returns the selectedCommonRootPath.
     */
    public IPath getSelectedCommonRootPath() {
        // A blank path, as left when the check box is off and the field is cleared, is reported as
        // null. Callers can therefore treat null as meaning no common root.
        if (selectedCommonRootPath != null && selectedCommonRootPath.isEmpty()) {
            return null;
        }
        else {
            return selectedCommonRootPath;
        }
    }

    /**
     * @return Returns the selectedCommonRootVarName.
     */
    public String getSelectedCommonRootVarName() {
        // Whitespace-only names are treated like an empty name and returned as null.
        if (selectedCommonRootVarName != null && selectedCommonRootVarName.trim().length() == 0) {
            return null;
        }
        else {
            return selectedCommonRootVarName;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayout(new GridLayout());
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(clientArea);

        Group grp = new Group(clientArea, SWT.NONE);
        grp.setText(ProjectUIMessages.advancedOptionsPage_commonRoot);
        grp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        grp.setLayout(new GridLayout(3, false));

        Label lblNote = new Label(grp, SWT.WRAP);
        lblNote.setText(ProjectUIMessages.advancedOptionsPage_commonRoot_note);
        GridData gdNote = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        // The width hint gives the wrapping label a preferred width, so the grid does not size the
        // group to the note's full unwrapped line.
        gdNote.widthHint = 440;  //TODO: This is weird!  It is necessary for the text to wrap around.
        lblNote.setLayoutData(gdNote);

        CommonUIUtil.createSpace(grp);

        chkUseCommonRoot = new Button(grp, SWT.CHECK);
        chkUseCommonRoot.setText(ProjectUIMessages.advancedOptionsPage_commonRoot_use);
        chkUseCommonRoot.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        // Toggling the box refills or clears the fields and then revalidates, so the error state
        // follows the new selection at once.
        chkUseCommonRoot.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateEnablement();
                updateIsPageComplete();
            }
        });

        lblCommonRootVarName = new Label(grp, SWT.NONE);
        lblCommonRootVarName.setText(ProjectUIMessages.advancedOptionsPage_commonRoot_variableName);
        GridData gdCommonRootVarName = new GridData();
        gdCommonRootVarName.horizontalIndent = 10;
        lblCommonRootVarName.setLayoutData(gdCommonRootVarName);

        txtCommonRootVarName = new Text(grp, SWT.BORDER);
        txtCommonRootVarName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtCommonRootVarName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateIsPageComplete();
            }
        });

        // This empty label fills the third column of the three-column grid, so the path label
        // starts the next row beside the Browse button.
        new Label(grp, SWT.NONE);

        lblCommonRootPath = new Label(grp, SWT.NONE);
        lblCommonRootPath.setText(ProjectUIMessages.advancedOptionsPage_commonRoot_path);
        GridData gdCommonRootPath = new GridData();
        gdCommonRootPath.horizontalIndent = 10;
        lblCommonRootPath.setLayoutData(gdCommonRootPath);

        txtCommonRootPath = new Text(grp, SWT.BORDER);
        txtCommonRootPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtCommonRootPath.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateIsPageComplete();
            }
        });

        btnBrowse = new Button(grp, SWT.PUSH);
        btnBrowse.setText(CommonUIMessages.btnBrowse_label);
        btnBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnBrowse), -1));
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dlg = new DirectoryDialog(clientArea.getShell());
                dlg.setText(ProjectUIMessages.advancedOptionsPage_commonRoot_browseDlgTitle);
                String dir = txtCommonRootPath.getText();
                // The dialog opens at the current path only when one is typed. A cancelled dialog
                // returns null and leaves the field unchanged.
                if (dir.trim().length() != 0) {
                    dlg.setFilterPath(dir);
                }
                dir = dlg.open();
                if (dir != null) {
                    txtCommonRootPath.setText(dir);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        initializeControls();
        Dialog.applyDialogFont(clientArea);
    }

    private void initializeControls() {
        // A missing entry reads as false, so on first use the common root starts off.
        chkUseCommonRoot.setSelection(getDialogSettings().getBoolean(USE_COMMON_ROOT_SETTING));
        updateEnablement();
        updateIsPageComplete();
    }

    /**
     * The selected projects may have changed on the previous page, so the fields are refreshed
     * each time the page is shown. With a blank saved path, the suggested root is recomputed.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateEnablement();
        updateIsPageComplete();
    }

    private void updateEnablement() {
        boolean useCommonRoot = chkUseCommonRoot.getSelection();
        if (useCommonRoot) {
            // Saved values take priority. A null or blank saved name falls back to the default
            // variable name.
            String commonRootVarName = getDialogSettings().get(COMMON_ROOT_VAR_NAME_SETTING);
            if (commonRootVarName == null || (commonRootVarName = commonRootVarName.trim()).length() == 0) {
                commonRootVarName = DEFAULT_COMMON_ROOT_VAR_NAME;
            }

            String commonRootPath = getDialogSettings().get(COMMON_ROOT_PATH_SETTING);
            if (commonRootPath == null || (commonRootPath = commonRootPath.trim()).length() == 0) {
                // An empty computed root gives an empty string here, and validation then flags the
                // page as incomplete.
                commonRootPath = computeInitialCommonRoot().toString();
            }

            // Setting the text fires the modify listeners. These run updateIsPageComplete, which
            // saves the shown values as the new settings.
            txtCommonRootVarName.setText(commonRootVarName);
            txtCommonRootPath.setText(commonRootPath);
        }
        else {
            // Clearing the fields also fires the modify listeners, which store empty strings in
            // the settings. When the box is ticked again, the blank name becomes the default again
            // and the path is recomputed.
            txtCommonRootVarName.setText(EMPTY_STRING);
            txtCommonRootPath.setText(EMPTY_STRING);
        }

        lblCommonRootVarName.setEnabled(useCommonRoot);
        txtCommonRootVarName.setEnabled(useCommonRoot);
        lblCommonRootPath.setEnabled(useCommonRoot);
        txtCommonRootPath.setEnabled(useCommonRoot);
        btnBrowse.setEnabled(useCommonRoot);
    }

    /**
     * Is called when the widgets are changed to check if page is complete
     */
    private void updateIsPageComplete() {
        // Starts from no error, so any message left from an earlier check is dropped unless the
        // current values fail again.
        setErrorMessage(null);

        selectedCommonRootVarName = txtCommonRootVarName.getText().trim();
        selectedCommonRootPath = Path.fromOSString(txtCommonRootPath.getText());

        // Empty fields are only an error while the check box is ticked. With it off, the page
        // stays complete and the getters return null.
        if (chkUseCommonRoot.getSelection() && (selectedCommonRootPath.isEmpty() || selectedCommonRootVarName.length() == 0)) {
            setErrorMessage(ProjectUIMessages.advancedOptionsPage_msg_badCommonRoot);
        }

        // The page is complete exactly when no error message was set above.
        setPageComplete(getErrorMessage() == null);

        // Save the selection
        getDialogSettings().put(USE_COMMON_ROOT_SETTING, chkUseCommonRoot.getSelection());
        getDialogSettings().put(COMMON_ROOT_VAR_NAME_SETTING, selectedCommonRootVarName);
        getDialogSettings().put(COMMON_ROOT_PATH_SETTING, selectedCommonRootPath.toString());
    }

    /**
     * Compute the initial common root from the locations of the selected projects
     * @return Returns the suggested initial common root, or an empty path if there is none.
     */
    private IPath computeInitialCommonRoot() {
        // The suggestion is the deepest directory that contains all selected projects, and it is
        // empty when there are none.
        File[] projects = projectSelectionPage.getSelectedProjects();

        if (projects == null || projects.length == 0) {
            return Path.EMPTY;
        }

        // The search starts from the first project's parent directory, so a single selected
        // project suggests its own parent.
        IPath commonRoot = Path.fromOSString(projects[0].getParent());

        for (int i = 1; i < projects.length; i++) {
            // The candidate is cut down to the leading segments it shares with each further
            // project's absolute path. If nothing is shared, there is no common root and an empty
            // path is returned.
            int numMatchingSegments = commonRoot.matchingFirstSegments(Path.fromOSString(projects[i].getAbsolutePath()));
            if (numMatchingSegments == 0) {
                return Path.EMPTY;
            }

            // For example, starting from /a/b (from /a/b/p1) and comparing with /a/c/p2 gives 1
            // matching segment. 2 - 1 = 1 last segment is removed, which leaves /a.
            commonRoot = commonRoot.removeLastSegments(commonRoot.segmentCount() - numMatchingSegments);
        }

        return commonRoot;
    }
}
