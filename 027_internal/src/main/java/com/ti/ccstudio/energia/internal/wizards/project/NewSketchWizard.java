/*
 * Creates a workspace project for a new sketch by copying a bundled blank template into a scratch
 * folder, naming the copy after the chosen project, and passing it to the import logic of the
 * import wizard. A registration page is added only when no install location is stored, and the
 * settings page receives that page, or null, to read the chosen location. performFinish runs
 * createProject as a workspace operation on the UI thread, and a shared callback collects problems
 * that are then shown in one dialog. The workbench and configuration element must have been
 * supplied through init and setInitializationData before finishing, since the finish path uses
 * both.
 */
package com.ti.ccstudio.energia.internal.wizards.project;

import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.EnergiaPlugin;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;
import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.wizards.importexport.EnergiaRegistrationPage;
import com.ti.ccstudio.energia.internal.wizards.importexport.ImportSketchWizard;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * This wizard lets the user create a new Project for a new sketch based on a blank template.
 */
public class NewSketchWizard extends Wizard implements INewWizard, IExecutableExtension {

    private IWorkbench workbench;

    /**
     * Supplied by the extension registry; updatePerspective reads it to decide which perspective
     * the new project should open in.
     */
    private IConfigurationElement configurationElement;

    /**
     * Stays null when an install location is already registered, because addPages then skips
     * creating the page.
     */
    private EnergiaRegistrationPage page_Registration;
    private SketchSettingsPage page_SketchSettings;

    public NewSketchWizard() {
        setNeedsProgressMonitor(true);
        // Using the plugin's dialog settings lets values stored by pages outlive this wizard
        // instance.
        setDialogSettings(EnergiaPlugin.getDefault().getDialogSettings());
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        setWindowTitle(EnergiaMessages.newSketchWizard_title);
        setDefaultPageImageDescriptor(
                EnergiaPlugin.getImageDescriptor("icons/wizban/new_sketch_wiz.gif")); //$NON-NLS-1$
    }

    @Override
    public void setInitializationData(IConfigurationElement configurationElement, String propertyName, Object data) {
        this.configurationElement = configurationElement;
    }

    @Override
    public void addPages() {

        // The settings page is built after this check so it receives either the new registration
        // page or null.
        if (EnergiaPreferences.getEnergiaInstallLocation() == null) {
            addPage(page_Registration = new EnergiaRegistrationPage());
        }

        addPage(page_SketchSettings = new SketchSettingsPage(page_Registration));
    }

    @Override
    public boolean performFinish() {
        boolean result = true;

        final CommonServiceCallback callback = new CommonServiceCallback(IStatus.WARNING);
        // A one-element array lets the anonymous operation hand the created project back, since
        // captured locals must be effectively final.
        final IProject[] pProject = new IProject[1];

        try {
            // fork=false runs the operation on the UI thread and cancelable=true lets a user
            // cancel, which surfaces as InterruptedException and keeps the wizard open.
            getContainer().run(false, true, new WorkspaceModifyOperation() {
                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
                        InterruptedException {

                    pProject[0] = createProject(callback, monitor);
                }
            });

            // Are we done yet?
            if (pProject[0] != null) {
                // Switch to CCS perspective and show the project in Project Explorer
                BasicNewProjectResourceWizard.updatePerspective(configurationElement);
                BasicNewProjectResourceWizard.selectAndReveal(pProject[0], workbench.getActiveWorkbenchWindow());
            }
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so the reported message names the real failure, such as a
            // CoreException from createProject, instead of the wrapper.
            Throwable t = e.getCause();
            callback.handleError(t.getLocalizedMessage(), -1, new Object[] { t });
        } catch (InterruptedException e) {
            // Action has been cancelled
            return false;
        }

        // Were there any problems during project creation?
        if (!callback.issues.isEmpty()) {
            // All collected issues are merged here, and the merged severity decides below whether
            // the project is discarded.
            IStatus status = callback.getMultiStatus();
            // Display the issues to the user
            ErrorDialog.openError(
                    this.getShell(),
                    CommonProjectUIMessages.summaryDialog_title,
                    CommonProjectUIMessages.summaryDialog_msg_projectCreation, status);

            // Did something go horribly wrong?
            if (status.getSeverity() == IStatus.ERROR) {
                // Delete the project reference, leaving its contents on disk
                try {
                    if (pProject[0] != null) {
                        // deleteContent=false removes only the workspace reference, so the copied
                        // sketch files remain on disk.
                        pProject[0].delete(false, false, null);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Return false to tell the wizard not to close. User will have to manually close.
                result = false;
            }
        }

        // If configured, then switch to the simple perspective
        if (result && EnergiaPreferences.shouldSwitchPerspective(getShell())) {
            try {
                IWorkbench w = PlatformUI.getWorkbench();
                w.showPerspective("com.ti.ccstudio.TISimplePerspective", //$NON-NLS-1$
                        w.getActiveWorkbenchWindow());
            } catch (WorkbenchException e) {
                // ignore - the current perspective stays active
            }
        }

        // Returning false keeps the wizard open after an ERROR-level result.
        return result;
    }

    private IProject createProject(IServiceCallback callback, IProgressMonitor monitor) throws CoreException {

        try {
            // This it the temp folder where the sketch will be copied to.
            File tempDirectory = EnergiaPlugin.getDefault()
                    .getStateLocation()
                    .append("temp")
                    .toFile();
            // The scratch folder is emptied first so leftovers from an earlier run are not
            // imported with the new sketch, then recreated.
            ProjectCoreUtils.delete(tempDirectory);
            tempDirectory.mkdirs();

            // Find sketch template
            URL sketchTemplateURL = FileLocator.toFileURL(
                    EnergiaPlugin.getDefault().getBundle().getEntry("templates/blank.ino")); //$NON-NLS-1$
            // toFileURL yields a file URL for the bundle entry, whose path is turned into a plain
            // File for the copy.
            File sketchTemplateFile = Path.fromOSString(
                    sketchTemplateURL.getPath()).toFile();
            // Copy the sketch to the temporary location
            File sketchFile = new File(tempDirectory,
                    page_SketchSettings.getSelectedProjectName() + ".ino"); //$NON-NLS-1$
            // The template is copied under the project name, e.g. project Blink gives
            // temp/Blink.ino, which becomes the imported sketch.
            EFS.getStore(sketchTemplateFile.toURI()).copy(
                    EFS.getStore(sketchFile.toURI()),
                    EFS.NONE, null);

            Board board = page_SketchSettings.getSelectedBoard();

            return ImportSketchWizard.importSketch(sketchFile, board, tempDirectory, this.workbench, callback, monitor);
        } catch (IOException iox) {
            // An IOException from locating the template becomes a CoreException, which
            // WorkspaceModifyOperation rethrows as InvocationTargetException to the catch in
            // performFinish.
            throw new CoreException(EnergiaPlugin.createStatus(IStatus.ERROR, 0, iox.getMessage(), iox));
        }

    }

}
