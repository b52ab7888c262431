/*
 * Runs a new-project wizard whose single added page is a ProjectSettingsPage; that page chains on
 * to its own template page. performFinish asks the settings page for one creation command per
 * selected device and runs ProjectCreator for each inside one workspace operation. A shared
 * CommonServiceCallback gathers the problems from every device, which are then shown in one
 * summary dialog. If that summary is an error, the wizard tries to delete the created projects and
 * stays open. Both finish and cancel save the page's settings, marked as finished or not.
 */
package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * A wizard for creating a new project.
 */
@SuppressWarnings("restriction")
public class NewCCSProjectWizard extends Wizard implements INewWizard, IExecutableExtension {

    private IWorkbench workbench;
    private IConfigurationElement configurationElement;

    private ProjectSettingsPage page_ProjectSettings;

    /**
     * Preset choices handed to the settings page, or null from the no-argument constructor, in
     * which case the page builds a fresh command for each device.
     */
    private final ProjectCreator.CCSProjectCreationCommand cmd;

    public NewCCSProjectWizard() {
        this(null);
    }

    /**
     * @param cmd
     *            {@link ProjectCreator.CCSProjectCreationCommand} that encapsulates the previous
     *            selections that were made.
     */
    protected NewCCSProjectWizard(ProjectCreator.CCSProjectCreationCommand cmd) {
        this.cmd = cmd;
        // Keeps Back/Next visible even though addPages adds only one page, since further pages
        // come from the settings page's getNextPage chain.
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);
        // The settings page looks up or creates its own section in these plugin-wide dialog
        // settings when setWizard is called, so earlier choices carry over between wizard runs.
        setDialogSettings(ProjectUIPlugin.getDefault().getDialogSettings());
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        setWindowTitle(ProjectUIMessages.newCCSProjectWizard_title);
        setDefaultPageImageDescriptor(ProjectUIPlugin.getImageDescriptor("icons/wizban/new_ccs_project_wiz.png")); //$NON-NLS-1$
    }

    public void setInitializationData(IConfigurationElement configurationElement, String propertyName, Object data) {
        this.configurationElement = configurationElement;
    }

    @Override
    public void addPages() {
        addPage(page_ProjectSettings = new ProjectSettingsPage(cmd));
    }

    @Override
    public boolean canFinish() {
        // Walks the chain through each page's getNextPage rather than the registered pages, so
        // pages reached only through the chain also block Finish until they are complete.
        for (IWizardPage page = getStartingPage(); page != null; page = page.getNextPage()) {
            if (!page.isPageComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean performCancel() {
        // Persist the page settings without marking the wizard as finished.
        //
        page_ProjectSettings.persistPageSettings(false);
        return true;
    }

    public boolean performFinish() {
        // Let the viewer act before any creation command is built from its input.
        page_ProjectSettings.onFinish_pre();

        boolean result = true;

        final CommonServiceCallback callback = new CommonServiceCallback();

        try {
            // One-element array so the anonymous operation can hand a project back out; with
            // several devices it ends up holding the last one created, and that is the one
            // revealed.
            final IProject[] pProject = new IProject[1];
            // fork=false runs the operation in the UI thread and cancelable=true allows
            // cancelling; WorkspaceModifyOperation groups all resource changes of every device
            // into one workspace operation.
            getContainer().run(false, true, new WorkspaceModifyOperation() {
                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
                        InterruptedException {
                    for (Device device : page_ProjectSettings.getSelectedDevices()) {
                        pProject[0] = createProject(device, callback, monitor);
                    }
                }
            });

            if (pProject[0] != null) {
                BasicNewProjectResourceWizard.updatePerspective(configurationElement);
                BasicNewProjectResourceWizard.selectAndReveal(pProject[0], workbench.getActiveWorkbenchWindow());
            }
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // A CoreException thrown from createProject arrives wrapped here and is recorded with
            // code -1, so it goes into the same summary as the problems the creator reported.
            callback.handleError(t.getLocalizedMessage(), -1, new Object[] { t });
        } catch (InterruptedException e) {
            // Cancelled from the progress monitor: the wizard stays open and settings are not
            // persisted.
            return false;
        }

        //
        // Checks for error and warning pile-up produced during project creation.
        //
        if (!callback.issues.isEmpty()) {
            IStatus status = callback.getMultiStatus();

            ErrorDialog.openError(getShell(), CommonProjectUIMessages.summaryDialog_title,
                    CommonProjectUIMessages.summaryDialog_msg_projectCreation, status);

            // Warnings only show the dialog and still close the wizard; an ERROR severity also
            // triggers cleanup and keeps the wizard open.
            if (status.getSeverity() == IStatus.ERROR) {
                // In case of error, make a best effort to clean up partially-created
                // project resources, if any.
                //
                try {
                    Target target = page_ProjectSettings.getSelectedTarget();
                    for (Device device : target.getDevices()) {
                        // Deletes the workspace project whose name was entered for each device of
                        // the selected target, with deleteContent and force both false; any
                        // failure here is swallowed so the error dialog result stands.
                        page_ProjectSettings.getProjectHandle(device).delete(false, false, null);
                    }
                } catch (Exception e) {
                }

                result = false;
            }
        }

        // Now that the wizard has finished, persist the final state of user selections.
        //
        page_ProjectSettings.persistPageSettings(true);

        return result;
    }

    private IProject createProject(Device device, IServiceCallback callback, IProgressMonitor monitor)
            throws CoreException {
        ProjectCreator.CCSProjectCreationCommand cmd = page_ProjectSettings.getProjectCreationCommand(device);
        // The creation command is reset to no wizard flags before it is passed to the creator.
        cmd.wizardFlags = 0;

        IProject project = ProjectCreator.INSTANCE.createCCSProject(cmd, callback, monitor);

        final Set<IFile> filesToOpen = cmd.getFilesToOpen();
        if (!filesToOpen.isEmpty()) {
            // Opening editors is queued on the display thread, so it runs after the workspace
            // operation returns control to the event loop rather than in the middle of creation.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        IDE.openEditors(workbench.getActiveWorkbenchWindow().getActivePage(),
                                filesToOpen.toArray(new IFile[filesToOpen.size()]));
                    } catch (Exception e) {
                        // A failure to open the files is ignored.
                    }
                }
            });
        }
        return project;
    }

}
