package com.ti.ccstudio.project.ui.internal.wizards.importlegacy;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectImporter;
import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.DetailedCodegenToolsSelectionDialog;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;
import com.ti.common.project.ui.internal.legacy.ILegacyProjectMigrationUIParticipant;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for selecting the codegen tools for each imported project.
 */
public class CodegenToolsSelectionPage extends WizardPage
{
    /** Wizard page name. */
    public static final String PAGE_NAME = "CCE.CodegenToolsSelectionPage"; //$NON-NLS-1$


    // Table column indexes
    private static final int COL__PROJECT = 0;
    private static final int COL__ISA_FAMILY = 1;
    private static final int COL__TOOL_VERSION = 2;

    // Table data keys
    private static final String DATA__PJT = "PJT";
    private static final String DATA__ISA_FAMILY = "ISA_FAMILY";


    // Previous wizard page - LegacyProjectSelectionPage
    private LegacyProjectSelectionPage projectSelectionPage;

    // Next wizard page - AdvancedOptionsPage
    private AdvancedOptionsPage advancedOptionsPage;

    // Maps PJT file to selected codegen version for it.
    private Map<File, Version> selectedVersions = new HashMap<File, Version>();

    // UI Controls
    private Composite clientArea;
    private Table tblCodegenVersions;
    private Button btnEdit;

    // Page contributed by ILegacyProjectMigration extension (or null, if none).
    private IWizardPage contributedPage;




    //
    // Constructor
    //


    /**
     * Constructor
     *
     * @param projectSelectionPage
     * @param advancedOptionsPage
     */
    public CodegenToolsSelectionPage(LegacyProjectSelectionPage projectSelectionPage,
        AdvancedOptionsPage advancedOptionsPage)
    {
        super(PAGE_NAME);
        this.projectSelectionPage = projectSelectionPage;
        this.advancedOptionsPage = advancedOptionsPage;

        // Stays incomplete until the page is first shown and initializeControls runs.
        setPageComplete(false);

        // Initialize page usage texts
        setTitle(ProjectUIMessages.codegenToolsSelectionPage_title);
        setMessage(ProjectUIMessages.codegenToolsSelectionPage_message);
    }




    //
    // Overrides
    //


    /*
     * Overridden to dispose of IWizardPage contributed by ILegacyProjectMigration extension.
     */
    @Override
    public void dispose()
    {
        // The contributed page is disposed here because the wizard does not own it; the finally
        // makes sure the superclass still disposes this page if that throws.
        try
        {
            if (contributedPage != null)
            {
                contributedPage.dispose();
                contributedPage = null;
            }
        }
        finally
        {
            super.dispose();
        }
    }




    //
    // Public methods
    //


    /**
     * Returns the wizard page contributed by ILegacyProjectMigrationParticipant, or null if none.
     *
     * @return wizard page
     */
    public IWizardPage getContributedPage()
    {
        return contributedPage;
    }


    /**
     * After finish is selected, this retrieves the codegen tools versions to use for migrating each
     * historical CCS3.x project.
     *
     * @return map of PJT file to selected codegen version.
     */
    public Map<File, Version> getSelectedCodegenVersions()
    {
        return selectedVersions;
    }




    //
    // Superclass overrides
    //


    /*
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);

        // Client area
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayout(new GridLayout(2, false));
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(clientArea);

        // Codegen versions table
        tblCodegenVersions = new Table(clientArea, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        tblCodegenVersions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tblCodegenVersions.setHeaderVisible(true);
        tblCodegenVersions.setLinesVisible(true);

        // Table - Project name column
        TableColumn colProject = new TableColumn(tblCodegenVersions, SWT.NONE);
        colProject.setWidth(180);
        colProject.setText(ProjectUIMessages.codegenToolsSelectionPage_col_project);

        // Table - ISA family column
        TableColumn colISAFamily = new TableColumn(tblCodegenVersions, SWT.NONE);
        colISAFamily.setWidth(80);
        colISAFamily.setText(ProjectUIMessages.codegenToolsSelectionPage_col_deviceFamily);

        // Table - codegen tool version column
        TableColumn colCodegenToolVersion = new TableColumn(tblCodegenVersions, SWT.NONE);
        colCodegenToolVersion.setWidth(80);
        colCodegenToolVersion.setText(ProjectUIMessages.codegenToolsSelectionPage_col_toolVersion);

        // Edit panel
        Composite cmp = new Composite(clientArea, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        GridLayout gl = new GridLayout();
        gl.marginHeight = gl.marginWidth = 0;
        cmp.setLayout(gl);

        // Edit button
        btnEdit = new Button(cmp, SWT.PUSH);
        btnEdit.setText(CommonUIMessages.btnEdit_label);
        btnEdit.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnEdit), SWT.DEFAULT));
        btnEdit.setEnabled(false);
        btnEdit.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                selectToolVersion();
            }
        });

        // Listen for table selections
        tblCodegenVersions.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Edit is enabled only while at least one row is selected.
                btnEdit.setEnabled(tblCodegenVersions.getSelectionCount() > 0);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Simulate pressing the Edit button
                selectToolVersion();
            }
        });

        Dialog.applyDialogFont(clientArea);
    }


    /*
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if (visible)
        {
            // Initialize controls based on project selections from previous wizard page.
            initializeControls();

            // Load contributed ILegacyProjectMigrationParticipant (if applicable)
            if (contributedPage != null)
            {
                contributedPage.dispose();
                contributedPage = null;
            }

            List<ILegacyProjectMigrationParticipant.LegacyProjectInfo> legacyProjects =
                new LinkedList<ILegacyProjectMigrationParticipant.LegacyProjectInfo>();
            ILegacyProjectMigrationUIParticipant uiParticipant = null;

            // For each selected project...
            for (File pjtFile : projectSelectionPage.getSelectedProjects())
            {
                PJTFileParser pjt = PJTFileParser.partialParse(pjtFile);

                // Populate project info (for contributed page())
                legacyProjects.add(LegacyProjectImporter
                    .createLegacyProjectInfo(pjt));

                // Check if any tool in .pjt has a ILegacyProjectMigrationParticipant defined by an
                // extension.
                if (uiParticipant == null)
                {
                    // For each tool found in *.pjt...
                    for (String toolName : pjt.getToolNames())
                    {
                        ILegacyProjectMigrationParticipant participant =
                            CommonProjectCorePlugin.getDefault()
                                .getLegacyProjectMigrationParticipant(toolName);

                        if (participant instanceof ILegacyProjectMigrationUIParticipant)
                        {
                            // Use extension-contributed page.
                            uiParticipant = (ILegacyProjectMigrationUIParticipant)participant;
                            break;
                        }
                    }
                }
            }

            // Insert contributed migration UI page (if applicable)
            if (uiParticipant != null)
            {
                // The participant sees every selected project, including those with no table row.
                contributedPage =
                    uiParticipant.getWizardContribution(legacyProjects, advancedOptionsPage);

                if (contributedPage != null)
                {
                    // Set IWizard on page.
                    contributedPage.setWizard(getWizard());
                }
            }
        }
    }




    //
    // Private methods
    //


    /**
     * Initializes the controls based on the projects that the user selected from the previous
     * wizard page.
     */
    private void initializeControls()
    {
        // Clearing both the rows and the map on every visit discards versions the user picked
        // earlier, so going Back and then Next resets every project to its highest installed
        // version.
        tblCodegenVersions.removeAll();
        selectedVersions.clear();

        // For each selected project...
        for (File pjtFile : projectSelectionPage
            .getSelectedProjects())
        {
            PJTFileParser pjt = PJTFileParser.partialParse(pjtFile);
            // Each visit to the page re-parses every selected .pjt file, so edits made on the
            // previous page are reflected.
            Device device = Device.getInstance(pjt.getCPUFamily());

            // Projects whose CPU family maps to no known device get no table row and no version
            // entry, so they cannot be edited here.
            if (device != null)
            {
                ISAFamily isaFamily = device.getISAFamily();

                // Add row in table
                TableItem item = new TableItem(tblCodegenVersions, SWT.NONE);
                item.setData(DATA__PJT, pjt);
                item.setData(DATA__ISA_FAMILY, isaFamily);
                item.setText(COL__PROJECT, pjt.getProjectName());
                item.setText(COL__ISA_FAMILY, isaFamily.getName());
                item.setImage(COL__PROJECT,
                    PlatformUI.getWorkbench().getSharedImages().getImage(
                        "IMG_OBJ_PROJECT_CLOSED")); //$NON-NLS-1$
                item.setImage(COL__ISA_FAMILY, ProjectUIImages.getImage(
                    "icons/obj16/deviceFamily.gif")); //$NON-NLS-1$

                // Get highest-installed codegen version for this project's ISA family
                Version toolVersion = CodegenToolDiscoveryManager.INSTANCE
                    .getHighestAvailableToolVersion(isaFamily, ICommonTypes.ToolChain.TI);
                // When no codegen tool is installed for the ISA family, the row shows an empty
                // version and the project gets no entry in selectedVersions, so the importer
                // receives no version for it.
                if (toolVersion != null)
                {
                    item.setText(COL__TOOL_VERSION, toolVersion.toString());
                    selectedVersions.put(pjtFile, toolVersion);
                }
            }
        }

        updateIsPageComplete();
    }


    /**
     * Allows the user to view/edit the action codegen tool version to be used for the project(s)
     * that they've selected in the table.
     */
    private void selectToolVersion()
    {
        TableItem[] selection = tblCodegenVersions.getSelection();
        // Guards the double-click path, which can fire with no selection.
        if (selection.length == 0)
        {
            return;
        }

        // Get initially-selected item
        TableItem firstItem = selection[0];
        PJTFileParser pjt = (PJTFileParser)firstItem.getData(DATA__PJT);
        String projectName = firstItem.getText(COL__PROJECT);
        ISAFamily isaFamily = (ISAFamily)firstItem.getData(DATA__ISA_FAMILY);
        // The map is keyed by the PJT file the parser reports, while initializeControls keys it by
        // the File from the selection page; both must name the same file or the lookup returns
        // null and the dialog opens with no preset version.
        Version toolVersion = selectedVersions.get(pjt.getPJTFile());

        // Open dialog to select codegen tool version
        DetailedCodegenToolsSelectionDialog d =
            new DetailedCodegenToolsSelectionDialog(
                getShell(),
                projectName,
                isaFamily,
                toolVersion);
        d.setBooleanOptionLabel(ProjectUIMessages.codegenToolsSelectionPage_applyToAll);

        if (d.open() != Window.OK)
        {
            return;
        }

        Version selectedVersion = d.getSelectedVersion();
        boolean doApplyToAll = d.getSelectedBooleanOptionValue();

        // Update (all) selected table items
        for (TableItem item : selection)
        {
            // Check if project has the same ISA family - we're allowed to change the version for the
            // new project.
            if (isaFamily.equals(item.getData(DATA__ISA_FAMILY)))
            {
                item.setText(COL__TOOL_VERSION, selectedVersion.toString());
                selectedVersions.put(
                    ((PJTFileParser)item.getData(DATA__PJT)).getPJTFile(),
                    selectedVersion);
            }

            // Check if we're done updating items
            if (!doApplyToAll)
            {
                break;
            }
        }

    }


    /**
     * Updates whether this page is complete.
     */
    private void updateIsPageComplete()
    {
        // Completeness only follows the error message; this page never sets one, so it becomes
        // complete once initialized even if some projects have no version.
        setPageComplete(getErrorMessage() == null);
    }




    //
    // WizardPage overrides
    //


    /*
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage()
    {
        // Drop into dynamically-contributed page (if applicable)
        if (contributedPage != null)
        {
            return contributedPage;
        }

        // Otherwise, the next page of the wizard
        return super.getNextPage();
    }
}
