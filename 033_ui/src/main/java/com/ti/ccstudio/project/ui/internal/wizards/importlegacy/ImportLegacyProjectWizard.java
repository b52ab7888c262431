/*
 * Imports legacy .pjt projects through a wizard. On Windows it adds three pages: project
 * selection, codegen tool selection and advanced options. On finish it passes the chosen files,
 * the tool version chosen for each file, the common root variable and path, and the copy and
 * subdirectory choices to a LegacyProjectImporter, which runs as a forked, cancelable job. On
 * other hosts it shows a single explanatory page, and Finish only closes the wizard. Finishing
 * also depends on any page a migration participant contributes through the codegen page, so that
 * page must be complete first.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importlegacy;

import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectImporter;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import legacy CCSv3.x wizard.
 */
public class ImportLegacyProjectWizard extends Wizard implements IImportWizard
{
    //
    // Constants
    //


    // Dialog settings section key for this wizard
    private static final String STG__IMPORT_LEGACY_PROJECT_SECTION =
        "CCS.ImportLegacyProjectWizard"; //$NON-NLS-1$




    //
    // Fields
    //


    // First wizard page
    private LegacyProjectSelectionPage projectSelectionPage;

    // Second wizard page
    private CodegenToolsSelectionPage codegenToolsSelectionPage;

    // Third wizard page
    private AdvancedOptionsPage advancedOptionsPage;




    //
    // Constructor
    //


    /**
     * Constructor
     */
    public ImportLegacyProjectWizard()
    {
        super();

        // Needed because performFinish runs the import through getContainer().run and passes the
        // container's progress monitor to the importer.
        setNeedsProgressMonitor(true);

        // Initialize dialog settings for this wizard.
        IDialogSettings workbenchSettings = ProjectUIPlugin.getDefault().getDialogSettings();
        // Reuse the section stored by an earlier run of the wizard, so its pages keep their
        // remembered values; create the section only the first time.
        IDialogSettings wizardSettings =
            workbenchSettings.getSection(STG__IMPORT_LEGACY_PROJECT_SECTION);

        if (wizardSettings == null)
        {
            wizardSettings = workbenchSettings.addNewSection(STG__IMPORT_LEGACY_PROJECT_SECTION);
        }

        setDialogSettings(wizardSettings);
    }




    //
    // IImportWizard overrides
    //


    /*
     * @see org.eclipse.ui.IImportWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setWindowTitle(ProjectUIMessages.importLegacyProjectWizard_title);
        setDefaultPageImageDescriptor(
            ProjectUIImages.getImageDescriptor("icons/wizban/import_ccs_project_wiz.png")); //$NON-NLS-1$
    }




    //
    // Wizard overrides
    //


    /*
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages()
    {
        // The same platform check guards canFinish and performFinish; off Windows the three page
        // fields stay null, so those methods must return before they touch them.
        if (isLegacyImportSupported())
        {
            addPage(projectSelectionPage = new LegacyProjectSelectionPage());
            // The advanced options page is created inside this call because the codegen page needs
            // it for the contributed participant page. It is still added after the codegen page,
            // so the page order is selection, codegen, then advanced options.
            addPage(codegenToolsSelectionPage = new CodegenToolsSelectionPage(
                projectSelectionPage,
                (advancedOptionsPage = new AdvancedOptionsPage(projectSelectionPage))));
            addPage(advancedOptionsPage);
        }
        else
        {
            // Legacy import is Windows-only; show an explanatory page instead
            addPage(new WizardPage(ProjectUIMessages.importLegacyProjectWizard_title)
            {
                @Override
                public void createControl(Composite parent)
                {
                    setTitle(ProjectUIMessages.importLegacyProjectWizard_title);

                    Composite cmp = new Composite(parent, SWT.NONE);
                    cmp.setLayoutData(CommonUIUtil.createGridData(cmp, true, true));
                    cmp.setLayout(new GridLayout());
                    setControl(cmp);

                    Label lbl = new Label(cmp, SWT.WRAP);
                    lbl.setText(
                        "Migration of legacy CCSv3.x projects is only supported on Windows-hosted CCS installations.  " + //$NON-NLS-1$
                            "Please migrate your legacy project on Windows, then try importing " + //$NON-NLS-1$
                            "it into a Linux-hosted CCS - some manual porting might be necessary.");
                    // A fixed width hint of 500 makes the SWT.WRAP label break into lines instead
                    // of asking for one very wide row.
                    GridData gdLbl = new GridData();
                    gdLbl.widthHint = 500;
                    lbl.setLayoutData(gdLbl);
                }
            });
        }
    }


    /*
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish()
    {
        // Off Windows only the explanatory page exists, so Finish is always allowed and does
        // nothing.
        if (!isLegacyImportSupported())
        {
            return true;
        }

        // Require that each page is marked as complete
        if (!super.canFinish())
        {
            return false;
        }

        // Can only finish if any further wizard page is marked as complete.
        IWizardPage contributedPage = codegenToolsSelectionPage.getContributedPage();

        // The contributed page is reached through CodegenToolsSelectionPage.getNextPage and is
        // never added with addPage, so super.canFinish does not see it; its completeness is
        // checked here instead.
        if (contributedPage != null)
        {
            return contributedPage.isPageComplete();
        }

        return true;
    }






    /*
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish()
    {
        if (!isLegacyImportSupported())
        {
            return true;
        }

        // Get selected projects
        final File[] selectedPJTFiles = projectSelectionPage.getSelectedProjects();

        // With no selected projects, returning false keeps the wizard open and runs nothing.
        if ((selectedPJTFiles == null) || (selectedPJTFiles.length == 0))
        {
            return false;
        }

        // A one-element array lets the anonymous runnable, which runs on a forked thread, hand the
        // importer's boolean result back to this method, because captured locals must be final.
        final boolean[] success = new boolean[] {true};

        try
        {
            // With fork set to true the import runs off the UI thread while the dialog shows
            // progress, and cancelable enables the Cancel button on the monitor.
            getContainer().run(
                true, // fork
                true, // cancelable
                new IRunnableWithProgress()
                {
                    /*
                     * @see
                     * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime
                     * .IProgressMonitor)
                     */
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException
                    {
                        try
                        {
                            // Run importer
                            LegacyProjectImporter importer =
                                new LegacyProjectImporter(
                                    selectedPJTFiles,
                                    codegenToolsSelectionPage.getSelectedCodegenVersions(),
                                    advancedOptionsPage.getSelectedCommonRootVarName(),
                                    advancedOptionsPage.getSelectedCommonRootPath(),
                                    projectSelectionPage.copyIntoWorkspace(),
                                    projectSelectionPage.createSubdirectory(),
                                    false);
                            success[0] = importer.run(monitor);
                        }
                        catch (CoreException cx)
                        {
                            // IRunnableWithProgress.run may only throw InvocationTargetException
                            // or InterruptedException, so a CoreException is wrapped here and
                            // unwrapped in the catch below.
                            throw new InvocationTargetException(cx);
                        }
                    }
                });
        }
        catch (InvocationTargetException itx)
        {
            // An ImportException shows its own localized message; any other wrapped failure is
            // logged and the user sees a generic message.
            if (itx.getTargetException() instanceof LegacyProjectImporter.ImportException)
            {
                MessageDialog.openError(
                    getShell(),
                    ProjectUIMessages.importLegacyProjectWizard_title,
                    itx.getTargetException().getLocalizedMessage());
            }
            else
            {
                ProjectUIPlugin.log(null, itx);
                MessageDialog.openError(
                    getShell(),
                    ProjectUIMessages.importLegacyProjectWizard_title,
                    ProjectUIMessages.importLegacyProjectWizard_exception);
            }
            // Returning true closes the wizard even after a failure, since the error has already
            // been shown.
            return true;
        }
        catch (Exception x)
        {
            // An InterruptedException raised when the user cancels through the monitor also lands
            // in this branch, so it is logged and reported like any other exception.
            ProjectUIPlugin.log(null, x);
            MessageDialog.openError(
                getShell(),
                ProjectUIMessages.importLegacyProjectWizard_title,
                ProjectUIMessages.importLegacyProjectWizard_exception);
            return true;
        }

        // A false result from the importer is reported as a warning that names project.log rather
        // than as an error; the wizard still closes.
        if (!success[0])
        {
            MessageDialog.openWarning(
                getShell(),
                ProjectUIMessages.importLegacyProjectWizard_title,
                NLS.bind(ProjectUIMessages.importLegacyProjectWizard_error, "project.log")); //$NON-NLS-1$
        }

        return true;
    }




    //
    // Private methods
    //


    /**
     * Returns whether importing of legacy CCSv3.x projects is supported in the current context,
     * which is only the case on Windows.
     *
     * @return true if migration of legacy projects is supported
     */
    private static boolean isLegacyImportSupported()
    {
        // Platform.getOS returns the OSGi constant "win32" on Windows hosts.
        return "win32".equals(Platform.getOS()); //$NON-NLS-1$
    }
}
