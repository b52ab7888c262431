/*
 * Acts as the first page of the new-project wizard, implementing IWizardPage directly and passing
 * input, validation and messages to a ProjectSettingsPageViewer. The wizard must call setWizard
 * first, so the viewer gets its dialog-settings section, and then createControl, which fills the
 * viewer from the preset command. Until createControl has run, the page reports itself incomplete.
 * Viewer updates refresh the container's message and buttons. For each device,
 * getProjectCreationCommand builds a creation command, either cloned from the preset command or
 * new, and fills it with what the user entered. The page always links to one TemplateSettingsPage,
 * which shares the same preset command.
 */
package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * First page of the new project wizard.
 */
@SuppressWarnings("restriction")
public class ProjectSettingsPage implements IWizardPage, IMessageProvider {

    /**
     * Dialog-settings section key; using the class name keeps this page's stored selections
     * separate from other pages under the same wizard settings.
     */
    private static final String STG_PAGE_SECTION = ProjectSettingsPage.class.getName();

    private IWizard wizard;
    private IDialogSettings pageSettings;

    private IWizardPage previousPage;
    private TemplateSettingsPage page_templateSettings;

    private Composite pageControl;
    private ProjectSettingsPageViewer pageViewer;

    private ProjectCreator.CCSProjectCreationCommand cmd;
    private Device currentlyViewedDevice;

    private boolean isInitialized;

    public ProjectSettingsPage() {
        this(null);
    }

    protected ProjectSettingsPage(ProjectCreator.CCSProjectCreationCommand cmd) {
        this.cmd = cmd;
        pageViewer = new ProjectSettingsPageViewer(this);
        // Each change the viewer reports re-validates the page through the wizard container, so
        // messages and Next/Finish enablement follow the input.
        pageViewer.addUpdateListener(new BasePropertiesPageViewer.IUpdateListener() {
            @Override
            public void handleUpdate() {
                updateAndValidatePage();
            }
        });

        // The next page gets this page and the same preset command; setWizard later forwards the
        // wizard to it as well.
        page_templateSettings = new TemplateSettingsPage(this, cmd);
    }

    @Override
    public void dispose() {
        if (pageViewer != null) {
            pageViewer.dispose();
            pageViewer = null;
        }
    }

    @Override
    public void setWizard(IWizard newWizard) {
        this.wizard = newWizard;
        page_templateSettings.setWizard(newWizard);

        IDialogSettings wizardSettings = newWizard.getDialogSettings();
        // Reuses the stored section from a previous run when present, otherwise creates it, so the
        // viewer always receives a non-null section.
        pageSettings = wizardSettings.getSection(STG_PAGE_SECTION);
        if (pageSettings == null) {
            pageSettings = wizardSettings.addNewSection(STG_PAGE_SECTION);
        }

        pageViewer.setPageSettings(pageSettings);
    }

    public IWizard getWizard() {
        return wizard;
    }

    public void createControl(Composite parent) {
        pageControl = new Composite(parent, SWT.NONE);
        pageControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        pageControl.setLayout(new GridLayout());
        pageViewer.createContents(pageControl);

	    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
			"com.ti.ccstudio.project.ui.new_project_wizard__project_settings"); // $NON-NLS-1$
        
        // Runs after the viewer's controls exist, because it fills them from the preset command;
        // only then can isPageComplete return true.
        initializeContents();
    }

    private void initializeContents() {
    	pageViewer.initializeContents(cmd);
    	isInitialized = true;
    }
    
    /**
     * Answers the viewer for this page.
     * 
     * @return {@link ProjectSettingsPageViewer}
     */
    public ProjectSettingsPageViewer getViewer() {
    	return pageViewer;
    }
    
    @Override
    public Control getControl() {
        return pageControl;
    }

    private void updateAndValidatePage() {
        IWizardContainer container = getWizard().getContainer();
        // Skips the refresh while the container shows no page yet, for example when the viewer
        // reports changes during initial setup.
        if (container.getCurrentPage() != null) {
            container.updateMessage();
            container.updateButtons();
        }
    }

    public String getMessage() {
        // Priority is error, then warning, then info, then the fixed description; getMessageType
        // checks in the same order so text and icon always match.
        String message = pageViewer.getErrorMessage();
        if (message != null) {
            return message;
        }

        message = pageViewer.getWarningMessage();
        if (message != null) {
            return message;
        }

        message = pageViewer.getInfoMessage();
        if (message != null) {
            return message;
        }

        return getDescription();
    }

    public int getMessageType() {
        if (pageViewer.getErrorMessage() != null) {
            return IMessageProvider.ERROR;
        }
        if (pageViewer.getWarningMessage() != null) {
            return IMessageProvider.WARNING;
        }
        if (pageViewer.getInfoMessage() != null) {
            return IMessageProvider.INFORMATION;
        }

        return IMessageProvider.NONE;
    }

    public String getErrorMessage() {
        // Always null, so viewer errors reach the dialog only as ERROR-type messages through
        // getMessage and getMessageType.
        return null;
    }

    @Override
    public boolean isPageComplete() {
    	// The wizard's canFinish walks pages before this page's controls are built; reporting
    	// incomplete until then keeps Finish disabled.
    	if (!isInitialized) {
    		return false;
    	}
    	
        // dispose clears the viewer, so a disposed page reads as incomplete.
        if (pageViewer == null) {
            return false;
        }

    	return pageViewer.isDataComplete();
    }

    public Image getImage() {
        // Use the default image instead of a page-specific image
        return wizard.getDefaultPageImage();
    }

    public String getName() {
        return getTitle();
    }

    public String getTitle() {
        return ProjectUIMessages.projectSettingsPage_title;
    }

    public String getDescription() {
        return ProjectUIMessages.projectSettingsPage_description;
    }

    public void performHelp() {
    }

    /**
     * Title, description and image are fixed by this page, so these setters ignore their
     * arguments.
     */
    public void setDescription(String description) {
    }

    public void setImageDescriptor(ImageDescriptor image) {
    }

    public void setTitle(String title) {
    }

    public void setVisible(boolean visible) {
    	pageControl.setVisible(visible);
    	pageViewer.setVisible(visible);
    }

    public void persistPageSettings(boolean finishPressed) {
        pageViewer.persistPageSettings(finishPressed);
    }

    public void setCurrentlyViewedDevice(Device device) {
        this.currentlyViewedDevice = device;
    }

    public Device getCurrentlyViewedDevice() {
        return currentlyViewedDevice;
    }

    public Target getSelectedTarget() {
        return pageViewer.getSelectedTarget();
    }

    public SystemSetupWriter.SetupItem getSelectedConnection() {
        return pageViewer.getSelectedConnection();
    }

    public Set<Device> getSelectedDevices() {
        return pageViewer.getSelectedDevices();
    }

    public String getProjectName(Device device) {
        return pageViewer.getSelectedProjectName(device);
    }

    public IPath getProjectLocation(Device device) {
        return pageViewer.getSelectedProjectLocation(device);
    }

    public IProject getProjectHandle(Device device) {
        // Returns a workspace handle by the entered name, which exists or not; the wizard uses it
        // to delete projects after a failed creation.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName(device));
    }

    public ProjectCreator.CCSProjectCreationCommand getProjectCreationCommand(Device device) {
        String projectName = getProjectName(device);

        ProjectCreator.CCSProjectCreationCommand cmd = null;

        // The preset command is reused only for the very device instance it was made for. For
        // example, if it was made for device D and D and E are selected, D gets a clone renamed to
        // D's project name while E gets a new command.
        if ((this.cmd != null) && (this.cmd.device == device)) {
            try {
                cmd = (ProjectCreator.CCSProjectCreationCommand) this.cmd.clone();
                cmd.name = projectName;
                cmd.project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                // Clearing the validation result carried over in the clone, since the name and
                // project have just changed.
                cmd.purgeValidationResult();
            } catch (CloneNotSupportedException e) {
                // Ignore - this should not happen if the object was properly constructed
            }
        } else {
            cmd = new ProjectCreator.CCSProjectCreationCommand(projectName, device);
        }

        // The location is set on both kinds of command; the viewer then writes the rest of the
        // user's input for that device into the command.
        cmd.location = getProjectLocation(device);

        pageViewer.captureUserInput(device, cmd);

        return cmd;
    }

    public void onFinish_pre() {
        pageViewer.onFinish_pre();
    }

    public void setPreviousPage(IWizardPage page) {
        previousPage = page;
    }

    public IWizardPage getPreviousPage() {
        return previousPage;
    }

    @Override
    public IWizardPage getNextPage() {
    	return page_templateSettings;
    }

    public boolean canFlipToNextPage() {
        // Next is enabled only when this page is complete and the template page actually has tabs
        // to show.
        if (isPageComplete() && page_templateSettings.hasTabsToDisplay()) {
            return true;
        }
        return false;
    }
    
    public TemplateSettingsPage getTemplateSettingsPage() {
    	return page_templateSettings;
    }
}
