package com.ti.ccstudio.energia.internal.wizards.importexport;

import com.ti.ccstudio.energia.internal.EnergiaInitializer;
import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;
import com.ti.ccstudio.energia.internal.model.Base;
import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.model.Target;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A page in the Import Sketch Wizard which lets the user browse for a sketch file.
 * In order for this page to complete, an existing file must be selected.
 */
public class SketchFileSelectionPage extends WizardPage {

    public static final String PAGE_NAME = "CCS.SketchFileSelectionPage"; //$NON-NLS-1$

    public static final String STG__BROWSE_FILTER = "SketchFileSelectionPage.BROWSE_FILTER"; //$NON-NLS-1$
    public static final String STG__TARGET = "SketchFileSelectionPage.TARGET"; //$NON-NLS-1$
    /**
     * The three STG__ keys index the wizard's dialog settings, so the last browse path, target and
     * board survive between wizard runs.
     */
    public static final String STG__BOARD = "SketchFileSelectionPage.BOARD"; //$NON-NLS-1$

    private final EnergiaRegistrationPage page_Registration;

    private Composite clientArea;
    private Text txtSelectSketchFile;
    private Combo cboTarget;
    private Combo cboBoard;

    private File selectedFile;

    public SketchFileSelectionPage(EnergiaRegistrationPage registrationPage) {
        super(PAGE_NAME);
        this.page_Registration = registrationPage;

        setPageComplete(false);
        setTitle(EnergiaMessages.sketchFileSelectionPage_title);
        setMessage(EnergiaMessages.sketchFileSelectionPage_message);
    }

    /**
     * Returns the sketch file that the user has browsed for and selected.
     *
     * @return A non-null instance of {@linkplain File} if the page is complete
     * or {@code null} if the page is incomplete.
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Returns the board that the user has selected for the sketch
     *
     * @return A non-null instance of {@code Board} if a board has been selected.
     * or {@code null} if a board has not been selected
     */
    public Board getSelectedBoard() {
        // Boards are stored as combo data keyed by their display name, so this returns null when
        // the combo is empty or the text matches no added board.
        return (Board) cboBoard.getData(cboBoard.getText());
    }

    @Override
    public void createControl(final Composite parent) {
        initializeDialogUnits(parent);

        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayout(new GridLayout());
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        setControl(clientArea);

        Composite cmpSelectionArea = new Composite(clientArea, SWT.NONE);
        cmpSelectionArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        GridLayout glCmpSelectionArea = new GridLayout(4, false);
        glCmpSelectionArea.marginWidth = 0;
        cmpSelectionArea.setLayout(glCmpSelectionArea);

        Label lbl = new Label(cmpSelectionArea, SWT.NONE);
        lbl.setText(EnergiaMessages.sketchFileSelectionPage_sketchFile);

        txtSelectSketchFile = new Text(cmpSelectionArea, SWT.BORDER);
        txtSelectSketchFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtSelectSketchFile.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Make sure that the text is valid
                validatePage();
            }
        });

        Button btnBrowse = new Button(cmpSelectionArea, SWT.PUSH);
        btnBrowse.setText(CommonUIMessages.btnBrowse_label);
        btnBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnBrowse), -1));
        btnBrowse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Prompt the user the select a location for the sketch file
                FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
                String filterPath = txtSelectSketchFile.getText().trim();
                if (filterPath.length() == 0) {
                    // Try to get the last used browse path
                    filterPath = getDialogSettings().get(STG__BROWSE_FILTER);
                    if (filterPath == null || filterPath.length() == 0) {
                        // If filterPath does not contain a valid path, then try to
                        // initialize it to the sketch-book location if it contains sub-folders/files.
                        // Otherwise, initialize it to the Energia install location.
                        File sketchbookFolder = Base.getSketchbookFolder();
                        // list() returns null when the folder is missing or unreadable, and an
                        // empty sketchbook falls through to the install location.
                        String[] sketchbookContents = sketchbookFolder != null ? sketchbookFolder.list() : null;
                        if (sketchbookContents != null && sketchbookContents.length > 0) {
                            filterPath = sketchbookFolder.getAbsolutePath();
                        } else {
                            IPath installLocation = EnergiaPreferences.getEnergiaInstallLocation();
                            filterPath = installLocation != null ? installLocation.toString() : null;
                        }
                    }
                }
                dialog.setFilterPath(filterPath);
                dialog.setFilterExtensions(new String[] { "*.ino;*.pde", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
                String file = dialog.open();
                if (file != null) {
                    txtSelectSketchFile.setText(file);
                    txtSelectSketchFile.setSelection(file.length());
                    // Keep track of the last used browse path
                    getDialogSettings().put(STG__BROWSE_FILTER, file);
                }
            }
        });

        Button btnExamples = new Button(cmpSelectionArea, SWT.PUSH);
        btnExamples.setText(EnergiaMessages.sketchFileSelectionPage_examples);
        btnExamples.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnExamples), -1));
        btnExamples.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The current board is passed so the examples dialog can show what fits it; it may
                // be null if no board list was built.
                BrowseExamplesDialog dialog = new BrowseExamplesDialog(getSelectedBoard(), getShell());
                if (dialog.open() == Window.OK) {
                    File file = dialog.getSelectedSketch();
                    if (file != null) {
                        String text = file.getAbsolutePath();
                        txtSelectSketchFile.setText(text);
                        txtSelectSketchFile.setSelection(text.length());
                    }
                }
            }
        });

        CommonUIUtil.createSpace(clientArea);

        Group grp = new Group(clientArea, SWT.NONE);
        grp.setText("Device"); //$NON-NLS-1$
        grp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        grp.setLayout(new GridLayout(2, false));

        Label lblTarget = new Label(grp, SWT.NONE);
        lblTarget.setText("Target:"); //$NON-NLS-1$

        cboTarget = new Combo(grp, SWT.READ_ONLY);
        cboTarget.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        cboTarget.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keep track of the last used target
                getDialogSettings().put(STG__TARGET, cboTarget.getText());
                // The board list depends on the target, so it is rebuilt whenever the target
                // changes.
                updateBoard();
                validatePage();
            }
        });

        Label lblBoard = new Label(grp, SWT.NONE);
        lblBoard.setText("Board:"); //$NON-NLS-1$

        cboBoard = new Combo(grp, SWT.READ_ONLY);
        cboBoard.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        cboBoard.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keep track of the last used board
                getDialogSettings().put(STG__BOARD, cboBoard.getText());
            }
        });

        Dialog.applyDialogFont(clientArea);
    }

    @Override
    public void setVisible(boolean visible) {
        // Energia is set up on every showing, not just the first, so a location chosen on the
        // registration page after going back is picked up.
        super.setVisible(visible);

        // Initialize Energia, if necessary
        if (visible) {
            if (page_Registration != null) {
                EnergiaInitializer.initializeEnergia(page_Registration.getSelectedInstallLocation());
            }
            Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
        }

        // Controls are refilled on every showing, so targets of a location registered after going
        // back appear; the last target and board chosen are selected again from the settings.
        if (visible) {
            initializeControls();
        }
    }

    private void initializeControls() {
        // The target must be chosen before the board list is built, because updateBoard reads the
        // target from the combo text.
        updateTarget();
        updateBoard();

        txtSelectSketchFile.setFocus();

        // The page is validated after the combos are filled, because validation fails while the
        // board list is empty.
        validatePage();
    }

    private void updateTarget() {
        // Build the target list
        cboTarget.removeAll();
        for (Target target : Target.getInstances()) {
            cboTarget.add(target.getName());
            cboTarget.setData(target.getName(), target);
        }

        boolean selectionMade = false;
        String lastTarget = getDialogSettings().get(STG__TARGET);
        if (lastTarget != null) {
            // On a read-only combo, setText selects only an existing item, so a stored name that
            // is no longer offered leaves the text empty and the default is tried next.
            cboTarget.setText(lastTarget);
            selectionMade = !cboTarget.getText().trim().isEmpty();
        }

        Target defaultTarget = Base.getDefaultTarget();
        if (!selectionMade && defaultTarget != null) {
            cboTarget.setText(defaultTarget.getName());
            selectionMade = !cboTarget.getText().trim().isEmpty();
        }

        // No last selected target and no default target, so select the first target in
        // the list
        if (!selectionMade) {
            // With no targets, select(0) does nothing and the board list stays empty, which
            // validation reports as an error.
            cboTarget.select(0);
        }
    }

    private void updateBoard() {
        // Build the board list
        cboBoard.removeAll();
        // An empty or unknown target name gives null data, which leaves the board list cleared.
        Target target = (Target) cboTarget.getData(cboTarget.getText());
        if (target == null) {
            return; // Invalid target selected
        }

        for (Board board : target.getAvailableBoards()) {
            cboBoard.add(board.name);
            cboBoard.setData(board.name, board);
        }

        boolean selectionMade = false;
        String lastBoard = getDialogSettings().get(STG__BOARD);
        if (lastBoard != null) {
            // The last board is kept across targets, so it is applied only if the new target
            // offers a board by that name.
            cboBoard.setText(lastBoard);
            selectionMade = !cboBoard.getText().trim().isEmpty();
        }

        Board defaultBoard = Base.getDefaultBoard();
        if (!selectionMade && defaultBoard != null) {
            cboBoard.setText(defaultBoard.name);
            selectionMade = !cboBoard.getText().trim().isEmpty();
        }

        // No last selected board and no default board, so select the first board in
        // the list
        if (!selectionMade) {
            cboBoard.select(0);
        }
    }

    /**
     * Verifies the contents of {@linkplain #txtSelectSketchFile} input field and
     * adjusts the status message and page completion accordingly.
     */
    private void validatePage() {

        // Reset the status message and page completion
        setMessage(EnergiaMessages.sketchFileSelectionPage_message);
        // selectedFile is set again only when every check passes, so getSelectedFile returns null
        // whenever the page is incomplete.
        selectedFile = null;

        IPath energiaInstallLocation = EnergiaPreferences.getEnergiaInstallLocation();
        if (energiaInstallLocation == null || !energiaInstallLocation.toFile().isDirectory()) {
            setMessage(EnergiaMessages.sketchFileSelectionPage_msg_energiaNotRegistered,
                    IMessageProvider.ERROR);
        }
        // No point validating the sketch file if Energia is not even correctly registered
        else {
            // No boards are available for the selected target
            if (cboBoard.getItemCount() == 0) {
                setMessage(EnergiaMessages.sketchFileSelectionPage_msg_noBoardsOrTargets,
                        IMessageProvider.ERROR);
            }
            // We have a valid target and board selection. Now validate the sketch filename
            else {
                String selectedFile = txtSelectSketchFile.getText().trim();
                // Empty text is not an error: the default message stays, yet the page stays
                // incomplete because no file is set.
                if (selectedFile.length() > 0) {
                    File file = new File(selectedFile);
                    if (file.isFile()) {
                        this.selectedFile = file;
                    } else {
                        setMessage(EnergiaMessages.sketchFileSelectionPage_msg_fileNotFound,
                                IMessageProvider.ERROR);
                    }
                }
            }
        }

        // Check if page complete state needs to be changed
        setPageComplete(getMessageType() != IMessageProvider.ERROR && (this.selectedFile != null));
    }

}
