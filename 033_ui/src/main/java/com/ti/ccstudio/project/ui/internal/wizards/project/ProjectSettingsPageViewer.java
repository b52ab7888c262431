package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.widgets.ProjectCreationSettingsSelector;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.IPropertiesPageContribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Creates the Project Settings page viewer which instantiates the page
 * contributions necessary to create a build or non-build project
 */
public final class ProjectSettingsPageViewer extends BasePropertiesPageViewer
{
    private ProjectSettingsPage page;

    /**
     * The project contribution associated with this page
     */
    private ProjectSettingsPageContribution contribution;

    /**
     * Reloadable dialog settings containing information from the last time
     * this page was visited
     */
    private IDialogSettings pageSettings;

    /**
     * Creates the page viewer to associate the page contribution necessary for
     * creating new CDT project(s)
     * @param page the page to be associated with this viewer
     */
    ProjectSettingsPageViewer(final ProjectSettingsPage page)
    {
        this.page = page;
    }

    /**
     * Provides a dialog settings instance which can be used for reloading user
     * choices from prior invocations of this Properties page
     * @param pageSettings the dialog settings instance which can be used for
     *  reloading user choices from prior invocations of this Properties page
     */
    void setPageSettings(final IDialogSettings pageSettings)
    {
        this.pageSettings = pageSettings;
    }

    /**
     * This method can be called to retrieve initial values for the page
     * @param cmd the project creation command that contains user selected
     *  values obtained from the wizard page
     */
    void initializeContents(final ProjectCreator.CCSProjectCreationCommand cmd)
    {
        // With no configuration and no user data replacement, the contribution is initialised only
        // from cmd and the saved page settings.
        doReset(cmd, null, false /* no user data replacement */);
    }

    @Override
    protected void initializeControls()
    {
        super.initializeControls();

        // postInitializeControls runs after the base class has initialised every contribution, so
        // selectors can rely on their controls already being set up.
        contribution.postInitializeControls();
    }

    @Override
    protected void preSelectInitialValues()
    {
        // do nothing, let the various Properties page contributions handle each data object
    }

    /**
     * @return the contributions which are to be contributed to this page
     */
    @Override
    protected List<IPropertiesPageContribution> createContributions()
    {
        final List<IPropertiesPageContribution> contributions = new ArrayList<IPropertiesPageContribution>();
        // The contribution is kept in a field so the delegating methods below can reach it. It
        // stays null until the base class calls this method.
        contributions.add(this.contribution = new ProjectSettingsPageContribution());
        return contributions;
    }

    /**
     * Initializes a page contribution with the last user entered values
     * @param contribution the page contribution to initialize
     * @param cmd the project creation command that contains user selected
     *  values obtained from the wizard page
     * @param configuration not used by this viewer
     * @param setToDefaults not used by this viewer
     */
    @Override
    protected void initializeContribution(
        final IPropertiesPageContribution contribution, final IProjectCreationCommand cmd,
        final IConfiguration configuration, final boolean setToDefaults)
    {
        ((ProjectSettingsPageContribution)contribution).init(page,
            (ProjectCreator.CCSProjectCreationCommand)cmd, pageSettings);
    }

    /**
     * Called when this page is being viewed or hidden
     * @param visible {@code true} if this page is being viewed; {@code false}
     *  if the page is being hidden
     */
    @Override
    public void setVisible(final boolean visible)
    {
        // The base class is updated first; the contribution's setVisible(true) then reads the
        // currently viewed device and moves focus.
        super.setVisible(visible);

        if (contribution != null) {
            contribution.setVisible(visible);
        }
    }

    /**
     * Returns the selected target device corresponding to the user's selection
     * @return the selected target device or {@code null} if none selected
     */
    Target getSelectedTarget()
    {
        if (contribution != null) {
            return contribution.getSelectedTarget();
        }

        return null;
    }

    /**
     * Returns the selected connection corresponding to the user's selection
     * @return the selected connection (can be an xml file or an xml element
     *  within an xml file) or {@code null} if none selected
     */
    SystemSetupWriter.SetupItem getSelectedConnection()
    {
        if (contribution != null) {
            return contribution.getSelectedConnection();
        }

        return null;
    }

    /**
     * Returns the selected devices corresponding to the user's selection (this
     * includes slave projects as well)
     * @return the selected devices, or {@code null} if the contribution does
     *  not exist
     */
    Set<Device> getSelectedDevices()
    {
        if (contribution != null) {
            return contribution.getSelectedDevices();
        }

        return null;
    }

    /**
     * Returns the selected project name of the device corresponding to the
     * user's selection
     * @param device the device to obtain a project name for
     * @return the selected project name or {@code null} if none selected
     */
    String getSelectedProjectName(Device device)
    {
        if (contribution != null) {
            return contribution.getSelectedProjectName(device);
        }

        return null;
    }

    /**
     * Returns the selected project location of the device corresponding to the
     * user's selection
     * @param device the device to obtain a project location for
     * @return the selected project location or {@code null} if none selected
     */
    IPath getSelectedProjectLocation(Device device)
    {
        if (contribution != null) {
            return contribution.getSelectedProjectLocation(device);
        }

        return null;
    }

    /**
     * Returns the selected output type corresponding to the user's selection
     * @return the selected output type or {@code null} if none selected
     */
    OutputTypeReference getSelectedOutputType(Device device)
    {
        if (contribution != null) {
            return contribution.getSelectedOutputType(device);
        }

        return null;
    }

    /**
     * Returns the selector, if any, that was used to collect user data for
     * providing the information for creating a project for the specified device
     * @param device the device to get the project settings selector for
     * @return the project settings selector or {@code null} if none exists
     */
    public ProjectCreationSettingsSelector getProjectSettingsSelector(Device device)
    {
        if (contribution != null) {
            return contribution.getProjectSettingsSelector(device);
        }

        return null;
    }

    /**
     * Returns the wizard page this viewer is running in
     */
    public ProjectSettingsPage getProjectSettingsPage()
    {
        return this.page;
    }

    /**
     * Returns the template settings page of the wizard page this viewer is
     * running in
     */
    public TemplateSettingsPage getTemplateSettingsPage()
    {
        return this.page.getTemplateSettingsPage();
    }

    /**
     * Collects the user-provided input of the page contribution for the given
     * device into a new map
     *
     * @param device
     *  the device whose user data is to be collected
     * @return the map containing the user data
     */
    public Map<String, Object> getUserData(Device device)
    {
        // A fresh map is returned even when there is no contribution, so callers never receive
        // null.
        Map<String, Object> data = new HashMap<String, Object>();

        if (contribution != null) {
            data.putAll(contribution.getUserData(device));
        }

        return data;
    }

    /**
     * Stores the user-provided input in the project creation command object
     * @param device the device that is to be queried for project construction
     *   information provided by the user
     * @param cmd the project creation command to store the project creation
     *   information provided by the user
     */
    void captureUserInput(Device device, final ProjectCreator.CCSProjectCreationCommand cmd)
    {
        // The output type is set before the contribution captures input, so the contribution's
        // capture may overwrite it. If the contribution is null, this getter returns null.
        cmd.outputType = getSelectedOutputType(device);

        if (contribution != null) {
            contribution.captureUserInput(device, cmd);
        }
    }

    /**
     * Determines whether widgets that are relevant to the page contain illegal
     * values and returns the result
     * @return {@code true} if the supplied data is valid or {@code false} if
     *  it contains illegal values
     */
    boolean isDataComplete()
    {
        if (contribution != null) {
            return contribution.isDataComplete();
        }
        // the contributions have not been instantiated
        return false;
    }

    /**
     * Called prior to the {@link ProjectSettingsPage#onFinish} method is called
     * on each target-specific object
     */
    void onFinish_pre()
    {
        if (contribution != null) {
            contribution.onFinish_pre();
        }
    }

    /**
     * Store the user selection in this page's settings
     * @param finishPressed {@code true} to store the selection for the finish
     *  button or {@code false} to store the selection for the cancel button
     */
    void persistPageSettings(final boolean finishPressed)
    {
        if (this.pageSettings == null) {
            // no settings to persist into
            return;
        }

        // Settings are written only on Finish. On Cancel, the values from the previous completed
        // run are kept.
        if (finishPressed) {
            if (contribution != null) {
                contribution.persistPageSettings(this.pageSettings);
            }
        }
    }
}
