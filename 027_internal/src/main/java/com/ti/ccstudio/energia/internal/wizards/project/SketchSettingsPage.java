/*
 * Wizard page that collects a project name plus an Energia target and board for a new sketch
 * project. createControl builds a name field and two read-only combos. Each time the page is
 * shown, setVisible reinitializes Energia, refills the target combo and then the board combo for
 * the chosen target, and validates. Chosen target and board names are saved in the wizard's dialog
 * settings and reselected on the next fill, falling back to Base's defaults and then to the first
 * item. Each combo item's text is a widget-data key for its model object, which getSelectedBoard
 * reads back.
 */
package com.ti.ccstudio.energia.internal.wizards.project;

import com.ti.ccstudio.energia.internal.EnergiaInitializer;
import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;
import com.ti.ccstudio.energia.internal.model.Base;
import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.model.Target;
import com.ti.ccstudio.energia.internal.wizards.importexport.EnergiaRegistrationPage;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Select the project name, target and board for a new sketch project.
 */
public class SketchSettingsPage extends WizardPage
{
    public static final String PAGE_NAME = "CCS.SketchSettingsPage"; //$NON-NLS-1$

    /**
     * Dialog-settings keys holding the last chosen target name and board name, so later fills can
     * reselect them.
     */
    private static final String STG__TARGET = "SketchFileSelectionPage.TARGET"; //$NON-NLS-1$
    private static final String STG__BOARD =  "SketchFileSelectionPage.BOARD"; //$NON-NLS-1$

    /**
     * Supplies the install location to initialize Energia from when the page is shown; null skips
     * that step.
     */
    private final EnergiaRegistrationPage page_Registration;

    private Composite clientArea;

    private Text txtProjectName;

    private Combo cboTarget, cboBoard;

    public SketchSettingsPage(EnergiaRegistrationPage registrationPage)
    {
        super(PAGE_NAME);
        this.page_Registration = registrationPage;
        // The page starts incomplete; only validatePage can mark it complete.
        setPageComplete(false);
        setTitle(EnergiaMessages.sketchSettingsPage_title);
        setMessage(EnergiaMessages.sketchSettingsPage_message);
    }

    @Override
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clientArea.setLayout(new GridLayout());

        setControl(clientArea);

        // build the middle and bottom rows
        Composite cmp = new Composite(clientArea, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        cmp.setLayout(new GridLayout(3, false));

        // project name
        Label lbl = new Label(cmp, SWT.NONE);
        lbl.setText(ProjectUIMessages.projectSettingsPage_projectName);

        txtProjectName = new Text(cmp, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd.widthHint = 420;
        txtProjectName.setLayoutData(gd);
        // Every edit of the name revalidates, so the message and completion state track the typed
        // text.
        txtProjectName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validatePage();
            }
        });

        CommonUIUtil.createSpace(cmp);

        Group grp = new Group(cmp, SWT.NONE);
        grp.setText("Device");
        grp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        grp.setLayout(new GridLayout(2, false));

        // Target dropdown
        Label lblTarget = new Label(grp, SWT.NONE);
        lblTarget.setText("Target:");

        cboTarget = new Combo(grp, SWT.READ_ONLY);
        cboTarget.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        cboTarget.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {widgetSelected(e);}
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The target name is stored before the board list is rebuilt for the new target.
                getDialogSettings().put(STG__TARGET, cboTarget.getText());
                updateBoard();
            }
        });

        // Board dropdown
        Label lblBoard = new Label(grp, SWT.NONE);
        lblBoard.setText("Board:");

        cboBoard = new Combo(grp, SWT.READ_ONLY);
        cboBoard.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        cboBoard.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {widgetSelected(e);}
            @Override
            public void widgetSelected(SelectionEvent e) {getDialogSettings().put(STG__BOARD, cboBoard.getText());}
        });

        Dialog.applyDialogFont(clientArea);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // reinitialize Energia paths each time we show this page...
            // the user may have just registered a new Energia location
            if (page_Registration != null)
            {
                // Runs on every show so that a location the user has just picked on the
                // registration page is used before the lists are rebuilt.
                EnergiaInitializer.initializeEnergia(
                        page_Registration.getSelectedInstallLocation());
            }

            // Base is initialized after Energia and before initializeControls, so the target and
            // board lists read the current install.
            Base.initialize(EnergiaPreferences.getEnergiaInstallLocation());
        }
        // Controls are refilled each time the page is shown, so targets registered later appear
        // and the page is validated again.
        if (visible)
        {
            initializeControls();
        }
        // Focus moves to the name only when it is empty, so a name already typed is not
        // interrupted.
        if (visible && txtProjectName.getText().isEmpty())
        {
            txtProjectName.setFocus();
        }
    }

    /*
     * Initialize each control with a reasonable default state.
     */
    private void initializeControls()
    {
        // Targets must be filled first because updateBoard looks up the Target object from the
        // target combo's text. Validation comes last because it checks the board count.
        updateTarget();
        updateBoard();
        validatePage();
    }
    /**
     * Populate the target dropdown with available targets.
     */
    private void updateTarget()
    {
        cboTarget.removeAll();

        // Add the registered targets.
        for (Target target : Target.getInstances())
        {
            cboTarget.add(target.getName());
            // The name is the key to the Target object; two targets with the same name share one
            // key, and the later one wins.
            cboTarget.setData(target.getName(), target);
        }

        // Attempt to reapply the last selection.
        boolean selectionMade = false;
        String lastTarget = getDialogSettings().get(STG__TARGET);
        if (lastTarget != null)
        {
            // A read-only combo only takes text that matches one of its items, and its text is
            // empty after removeAll. The trim check therefore tells whether the remembered name is
            // still registered. For example, a saved "X" that is no longer listed leaves "", so
            // the default is tried next.
            cboTarget.setText(lastTarget);
            selectionMade = !cboTarget.getText().trim().isEmpty();
        }

        // No selection made, try the default target.
        Target defaultTarget = Base.getDefaultTarget();
        if (!selectionMade && defaultTarget != null)
        {
            cboTarget.setText(defaultTarget.getName());
            selectionMade = !cboTarget.getText().trim().isEmpty();
        }

        if (!selectionMade)
        {
            // If the list is empty, SWT ignores the out-of-range index and the combo stays blank.
            cboTarget.select(0);
        }
    }

    /**
     * Populate the board dropdown with available boards.
     */
    private void updateBoard()
    {
        cboBoard.removeAll();

        // Null when no target is selected, e.g. with no registered targets; the board combo then
        // stays empty, and validatePage reports it.
        Target target = (Target)cboTarget.getData(cboTarget.getText());
        if (target == null)
        {
            // Should never happen.
            return;
        }
        // Add the available boards.
        for (Board board : target.getAvailableBoards())
        {
            cboBoard.add(board.name);
            cboBoard.setData(board.name, board);
        }

        // Attempt to reapply the last selection.
        boolean selectionMade = false;
        String lastBoard = getDialogSettings().get(STG__BOARD);
        if (lastBoard != null)
        {
            // A board remembered under another target will not match here, so the selection falls
            // to Base's default board and then to the first item.
            cboBoard.setText(lastBoard);
            selectionMade = !cboBoard.getText().trim().isEmpty();
        }

        // No selection made, try the default board.
        Board defaultBoard = Base.getDefaultBoard();
        if (!selectionMade && defaultBoard != null)
        {
            cboBoard.setText(defaultBoard.name);
            selectionMade = !cboBoard.getText().trim().isEmpty();
        }

        if (!selectionMade)
        {
            cboBoard.select(0);
        }
    }

    /*
     * Validate the page and update its message and completion state.
     */
    private void validatePage()
    {
        // Resetting to the plain prompt also resets the message type. The finally block reads that
        // type, so an error from an earlier call cannot linger.
        setMessage(EnergiaMessages.sketchSettingsPage_message);

        // if this is true, we can override whatever the message/messageType is.
        boolean disallowCreation = false;
        try
        {
            IPath energiaInstallLocation = EnergiaPreferences.getEnergiaInstallLocation();
            // A missing location, or one that is not a directory, blocks creation before the board
            // or name checks run.
            if (energiaInstallLocation == null ||
                !energiaInstallLocation.toFile().isDirectory())
            {
                setMessage(EnergiaMessages.sketchFileSelectionPage_msg_energiaNotRegistered, IMessageProvider.ERROR);
                return;
            }

            if (cboBoard.getItemCount() == 0)
            {
                setMessage(EnergiaMessages.sketchFileSelectionPage_msg_noBoardsOrTargets, IMessageProvider.ERROR);
                return;
            }

            // make sure there is valid content, and it isn't already in use.
            String projectName = getSelectedProjectName();
            // An empty name is shown as information, not as an error, so disallowCreation is what
            // keeps the page incomplete.
            if (projectName.length() == 0)
            {
                setMessage(ProjectUIMessages.projectSettingsPage_error_noProjectName,
                        IMessageProvider.INFORMATION);
                disallowCreation = true;
                return;
            }

            // Workspace rules reject names a project resource cannot have; the returned status
            // message is shown as is.
            IStatus s = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
            if (!s.isOK())
            {
                setMessage(s.getMessage(), IMessageProvider.ERROR);
                return;
            }

            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            // A valid name with no existing project returns with the plain prompt, so the page
            // becomes complete.
            if (!project.exists())
            {
                return;
            }

            // someone already has that name
            setMessage(ProjectUIMessages.projectSettingsPage_error_projectExists,
                    IMessageProvider.ERROR);
        }
        finally
        {
            // Runs after every return above. For example, name "" gives INFORMATION with
            // disallowCreation true, so the page is incomplete; a valid new name "blink" leaves
            // type NONE, so it is complete.
            setPageComplete(getMessageType() != IMessageProvider.ERROR && !disallowCreation);
        }
    }

    /**
     * Get the selected project name
     *
     * @return selected project name
     */
    public String getSelectedProjectName()
    {
        // Trimmed, so " blink " is validated and used as "blink".
        return txtProjectName.getText().trim();
    }

    public Board getSelectedBoard()
    {
        // Maps the shown board name back to its Board; null when the combo is blank.
        return (Board) cboBoard.getData(cboBoard.getText());
    }

}
