package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.ui.internal.widgets.DeviceSelector;
import com.ti.ccstudio.project.ui.internal.widgets.ProjectModificationSettingsSelector;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.IConfigurationPropertiesPageContribution;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ConfigurationPropertiesPageContribution implements
        IConfigurationPropertiesPageContribution
{
    // - Instance Variables -----------------------------------------------------------------------

    /** The properties page viewer that is using this contribution. */
    private ConfigurationPropertiesPageViewer viewer;

    /** The configuration we are editing. */
    private IConfiguration displayedConfiguration;

    /** The currently selected device. */
    private Device currentDevice;


    // - UI
    /**
     * The device-independent area of this contribution. Also, the root Composite for all of the
     * contents of this contribution.
     */
    private Composite contributedArea;

    /**
     * Child of {@link #contributedArea}. This is the device-specific area of the contribution. Its
     * contents are overwritten as {@link #currentDevice} changes.
     */
    private Composite deviceSpecificArea;

    private DeviceSelector deviceSelector;

    /** The widgets and handler for device-specific project modifications. */
    private ProjectModificationSettingsSelector projectSettingsSelector;

    private boolean isInitialized;
    private boolean isDirty;
    /**
     * Because init of this contribution happens before the UI is created, we can't call
     * {@link #setIsDirty()} directly. So we use this to remember that we are dirty until the UI is
     * created.
     */
    private boolean isDirty_pending;


    // - Constructors -----------------------------------------------------------------------------

    public ConfigurationPropertiesPageContribution()
    {}


    
    // - Init / Dispose / Forget Initial Values ---------------------------------------------------

    @Override
    public void init(ConfigurationPropertiesPage page, IConfiguration configuration)
    {
        this.viewer = page.getViewer();
        this.displayedConfiguration = configuration;

        this.deviceSelector = new DeviceSelector(viewer);
        // The selector returns the device from the configuration; a null result means no
        // device-specific selector is built.
        this.currentDevice = this.deviceSelector.init(configuration);

        if (this.currentDevice != null) {
        	projectSettingsSelector = new ProjectModificationSettingsSelector(viewer, this.currentDevice);
            projectSettingsSelector.init(configuration);
        }
    }

    @Override
    public void initWithDefaults(ConfigurationPropertiesPage page, IConfiguration configuration)
    {
        this.viewer = page.getViewer();
        this.displayedConfiguration = configuration;

        this.deviceSelector = new DeviceSelector(viewer);
        this.currentDevice = this.deviceSelector.initWithDefaults(configuration);

        if (this.currentDevice != null) {
        	projectSettingsSelector = new ProjectModificationSettingsSelector(viewer, this.currentDevice);
            projectSettingsSelector.initWithDefaults(configuration);
        }
        
        // The UI does not exist yet, so dirtiness is recorded as pending and applied in
        // initializeControls.
        this.isDirty_pending = true;
    }

    public void dispose()
    {
        // Initial values are forgotten before the selectors are disposed, while they still exist.
        forgetInitialValues();

        // Assumes init or initWithDefaults has already run; otherwise deviceSelector is null.
        deviceSelector.dispose();

        if (projectSettingsSelector != null) {
            projectSettingsSelector.dispose();
        }

        if (contributedArea != null) {
            contributedArea.dispose();
            contributedArea = null;
        }
    }

    private void forgetInitialValues()
    {
        forgetInitialValues_deviceSpecific();
        forgetInitialValues_toolChainSpecific();
    }

    public void forgetInitialValues_deviceSpecific()
    {
        deviceSelector.forgetInitialValues_deviceSpecific();

        if (projectSettingsSelector != null) {
            projectSettingsSelector.forgetInitialValues_deviceSpecific();
        }
    }

    public void forgetInitialValues_toolChainSpecific()
    {
        deviceSelector.forgetInitialValues_toolChainSpecific();

        if (projectSettingsSelector != null) {
            projectSettingsSelector.forgetInitialValues_toolChainSpecific();
        }
    }


    // - Controls ---------------------------------------------------------------------------------

    @Override
    public void contributeControls(Composite parent)
    {
        // Create root Composite for contribution.
        contributedArea = new Composite(parent, SWT.NONE);

        GridData gdContributedArea = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Spans every column of the parent so the contribution takes a full row.
        gdContributedArea.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;

        contributedArea.setLayoutData(gdContributedArea);

        GridLayout glContributedData = new GridLayout();

        glContributedData.verticalSpacing = 0;
        glContributedData.marginWidth = 0;
        glContributedData.marginHeight = 0;

        contributedArea.setLayout(glContributedData);

        // Create device-independent controls.
        deviceSelector.createControls(contributedArea);

        // Create device-specific controls.
        contributeDeviceSpecificControls();
    }

    /**
     * If the currently selected device is non-null, then remake the contents of the
     * {@link #deviceSpecificArea} for the device; otherwise dispose of the
     * {@link #deviceSpecificArea}.
     */
    private void contributeDeviceSpecificControls()
    {
        // This method is called again on each device change, so the old area is discarded before a
        // new one is built.
        if (deviceSpecificArea != null) {
            deviceSpecificArea.dispose();
            deviceSpecificArea = null;
        }

        if (currentDevice == null) {
            return;
        }

        // Create area for device-specific widgets.
        deviceSpecificArea = new Composite(contributedArea, SWT.NONE);
        deviceSpecificArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout glDeviceSpecificArea = new GridLayout();

        glDeviceSpecificArea.marginWidth = 0;
        glDeviceSpecificArea.marginHeight = 0;

        deviceSpecificArea.setLayout(glDeviceSpecificArea);

        // Create device-specific contributions.
        if (projectSettingsSelector != null) {
            projectSettingsSelector.createControls(deviceSpecificArea);
        }
    }

    @Override
    public void initializeControls()
    {
        deviceSelector.initializeControls();

        if (projectSettingsSelector != null) {
            projectSettingsSelector.initializeControls();
        }

        // The flag must be set before setIsDirty, because setIsDirty ignores calls made before
        // initialization.
        isInitialized = true;

        if (isDirty_pending) {
            // If we were told to start in a dirty state, set that now.
            isDirty_pending = false;
            setIsDirty();
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible) {
            // Getting visible.
            //
            // Forget initial values, so that later differences between initial
            // values and current values reflect changes made on this page.

            forgetInitialValues();
        }
    }


    // - Modifications ----------------------------------------------------------------------------

    private void setIsDirty()
    {
        // Changes reported while controls are still being filled in do not count as user edits.
        if (!isInitialized) {
            // Ignore until the controls are initialized.
            return;
        }

        isDirty = true;
    }


    
    private boolean isDirty()
    {
        if (isDirty || deviceSelector.isDirty()) {
            return true;
        }

        if (projectSettingsSelector != null && projectSettingsSelector.isDirty()) {
            return true;
        }

        return false;
    }


    // - Validation - ----------------------------------------------------------------------------

    @Override
    public String getErrorMessage()
    {
        // Before contributeControls and after dispose, the contribution reports no messages.
        if (contributedArea == null) {
            // This contribution is not active.
            return null;
        }

        String msg;

        // Messages from the device selector take precedence, and only the first non-null message
        // is returned.
        msg = deviceSelector.getErrorMessage();
        if (msg != null) {
            return msg;
        }

        if (projectSettingsSelector != null) {
            msg = projectSettingsSelector.getErrorMessage();
            if (msg != null) {
                return msg;
            }
        }

        return null;
    }

    @Override
    public String getWarningMessage()
    {
        if (contributedArea == null) {
            // This contribution is not active.
            return null;
        }

        String msg;

        msg = deviceSelector.getWarningMessage();
        if (msg != null) {
            return msg;
        }

        if (projectSettingsSelector != null) {
            msg = projectSettingsSelector.getWarningMessage();
            if (msg != null) {
                return msg;
            }
        }

        return null;
    }

    @Override
    public String getInfoMessage()
    {
        if (contributedArea == null) {
            // This contribution is not active.
            return null;
        }

        String msg;

        msg = deviceSelector.getInfoMessage();
        if (msg != null) {
            return msg;
        }

        if (projectSettingsSelector != null) {
            msg = projectSettingsSelector.getInfoMessage();
            if (msg != null) {
                return msg;
            }
        }

        return null;
    }


    // - Save -------------------------------------------------------------------------------------

    /**
     * Builds the initializer arguments from the current selections, or returns <code>null</code>
     * if no device-specific settings are available.
     */
	public Map<String, Object> getUserData() 
	{
        // Without a device there are no project settings, so nothing is passed to the initializer.
        if (projectSettingsSelector == null) {
            return null;
        }

        SystemSetupWriter.SetupItem connection = deviceSelector.getSelectedConnection();
        
        // Get information from the "Project Modification" controls.
        OutputTypeReference outputType = projectSettingsSelector.getSelectedOutputType();

        ICommonTypes.Endianness endianness = projectSettingsSelector.getSelectedEndianness();
        Version codegenToolVersion = projectSettingsSelector.getSelectedCodegenVersion();
        ICommonTypes.OutputFormat outputFormat = projectSettingsSelector.getSelectedOutputFormat();
        
        Map<String, Object> args =
            CCSInitializerCommand.createArguments(
                outputType, currentDevice, endianness, 
                codegenToolVersion, outputFormat);

        // The connection is optional; it is added only when one is selected.
        if (connection != null) {
            CCSInitializerCommand.setConnection(connection, args);
        }

        // The linker command file and runtime support library are set only in advanced mode; in
        // basic mode the initializer's defaults are used.
        if (viewer.isBasicMode() == false) {
            CCSInitializerCommand.setLinkerCommandFile(
        		projectSettingsSelector.getSelectedLinkerCommandFile(), args);
            CCSInitializerCommand.setRuntimeSupportLibrary(
        		projectSettingsSelector.getSelectedRuntimeSupportLibrary(), args);
        }

        return args;
	}

    @Override
    public boolean areAllModificationsTrivial()
    {
        // Any pending change counts as non-trivial, so saving always goes through getUserData and
        // the initializer.
        if (!isDirty()) {
            return true;
        }

        return false;
    }

    /**
     * Always returns <code>false</code>; modifications are applied through the initializer.
     */
    @Override
    public boolean saveTrivialModifications()
    {
	   return false;
    }

    @Override
    public void saveCustomModifications()
    {
        deviceSelector.saveCustomModifications();
    }




    // - Listeners / Event Handling ---------------------------------------------------------------

    @Override
    public void handleChange(String property)
    {
        deviceSelector.handleChange(property);

        Device newDevice = deviceSelector.getSelectedDevice();

        // The devices are compared by identity, so only a different Device object triggers a
        // rebuild.
        if (newDevice != currentDevice) {
            currentDevice = newDevice;

            // Because everything from the projectSettingsSelector is device-specific, we nuke
            // that and start over.
            if (projectSettingsSelector != null) {
                projectSettingsSelector.dispose();
                projectSettingsSelector = null;
            }

            if (currentDevice != null) {
    			projectSettingsSelector = new ProjectModificationSettingsSelector(viewer, currentDevice);
                // A freshly chosen device starts from default settings, not from the values stored
                // in the configuration.
                projectSettingsSelector.initWithDefaults(displayedConfiguration);
            }

            // The area is rebuilt even when the new device is null, which removes the old
            // controls.
            contributeDeviceSpecificControls();

            // Before initializeControls has run, the new selector's controls are filled in later
            // by initializeControls itself.
            if (isInitialized && projectSettingsSelector != null) {
                projectSettingsSelector.initializeControls();
            }

            // Repacking is needed because the device-specific area may change size.
            CommonUIUtil.repack(contributedArea);
        }
        else if (projectSettingsSelector != null) {
        	// With an unchanged device, the change is also passed on to the project settings.
        	projectSettingsSelector.handleChange(property);
        }
    }

    @Override
    public void handleSideEffect(String sideEffect, Object... args)
    {
        deviceSelector.handleSideEffect(sideEffect, args);

        if (projectSettingsSelector != null) {
            projectSettingsSelector.handleSideEffect(sideEffect, args);
        }
    }


    @Override
    public Device getSelectedDevice() {
        // This reads the selector directly, so it can differ from currentDevice until handleChange
        // has run.
        return deviceSelector.getSelectedDevice();
    }
}
