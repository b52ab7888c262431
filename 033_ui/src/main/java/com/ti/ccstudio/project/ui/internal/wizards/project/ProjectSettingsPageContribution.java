package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.widgets.ProjectCreationSettingsSelector;
import com.ti.ccstudio.project.ui.internal.widgets.TargetSelector;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.ui.internal.properties.IPropertiesPageContribution;
import com.ti.common.ui.util.CommonUIUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * User interface contribution to the CCS Properties page to specify the
 * user settings necessary to create a target-associated project.
 */
public class ProjectSettingsPageContribution implements IPropertiesPageContribution
{
    /**
     * Change notification property sent when a different device tab is selected
     */
    public static final String PROP__DEVICE_TAB_SELECTION = "DEVICE_TAB_SELECTION"; //$NON-NLS-1$

    /**
     * Identifying data used to associate {@link org.eclipse.swt.widgets.TabItem} widgets
     * with the corresponding {@link Device} object
     */
    private static final String DATA__DEVICE = "CCS.DEVICE"; //$NON-NLS-1$

    /**
     * The user interface represented by the entire page
     */
    private ProjectSettingsPageViewer viewer;

    /**
     * The target that is currently selected
     */
    private Target currentTarget;

    /**
     * The device that was pre-selected by the user prior to opening the wizard
     */
    private Device preselectedDevice;

    /**
     * The main user interface area contributed by this Properties page
     * contribution
     */
    private Composite contributedArea;

    /**
     * A container for selecting which data is to be completed for each device in
     * the target that is currently selected
     */
    private TabFolder tabFolder;

    /**
     * A composite containing all supported targets
     */
    private TargetSelector targetSelector;

    /**
     * The set of widgets used for collecting user data for providing the
     * information necessary to create projects of a target-associated device
     */
    private final Map<Device, ProjectCreationSettingsSelector> projectSettingsSelector =
        new LinkedHashMap<Device, ProjectCreationSettingsSelector>();

    /**
     * Provides a mapping between the index of a tab item and the associated
     * project settings selector
     */
    private final Map<Integer, ProjectCreationSettingsSelector> tabIndexesToProjectSettingsSelectors =
        new HashMap<Integer, ProjectCreationSettingsSelector>();

    /**
     * Records whether this page contribution is initialized
     */
    private boolean isInitialized;

    /**
     * Records whether this page contribution is visible
     */
    private boolean isVisible;

    /**
     * Creates a new project settings page contribution
     */
    public ProjectSettingsPageContribution()
    {
    }

    /**
     * Initializes this Properties page contribution.  This will populate the
     * selected target (if any) and initial project information (if any).
     * @param page the parent Properties page
     * @param cmd the initial project creation command or {@code null} if none
     * @param pageSettings the dialog settings containing all previous user choices (if any)
     */
    public void init(final ProjectSettingsPage page,
        final ProjectCreator.CCSProjectCreationCommand cmd, final IDialogSettings pageSettings)
    {
        this.viewer = page.getViewer();

        targetSelector = new TargetSelector(viewer);
        currentTarget = targetSelector.init(cmd, pageSettings);

        if (currentTarget != null) {
            int deviceIndex = 0;
            for (Device device : getSupportedDevices(currentTarget)) {
                ++deviceIndex;

                // Dialog sections are keyed by the 1-based position of the device in the target's
                // device set, so the first device uses section "1". Reordering the devices would
                // therefore load the saved settings of a different device.
                IDialogSettings tabSettings = pageSettings.getSection(Integer.toString(deviceIndex));
                if (tabSettings == null) {
                    tabSettings = pageSettings.addNewSection(Integer.toString(deviceIndex));
                }

                // The same 1-based index is handed to the selector, which keeps the selector's
                // numbering in step with the dialog section it reads from.
                projectSettingsSelector.put(device, new ProjectCreationSettingsSelector(
                    viewer, device, deviceIndex));
                projectSettingsSelector.get(device).init(cmd, tabSettings);
            }

            if (cmd != null) {
                this.preselectedDevice = cmd.device;
            }
        }

        // A target chosen later goes through handleChange, not here. With no target at startup,
        // device-specific initial values would otherwise stay around and be applied to whichever
        // target is picked next.
        if (currentTarget == null) {
            // The selection of a new target will not trigger this method
            forgetInitialValues_deviceSpecific();
        }
    }

    /**
     * Called to release resources
     */
    public void dispose()
    {
        // Initial values are cleared before the selectors are disposed, because the clearing calls
        // still reach into each selector.
        this.forgetInitialValues();

        targetSelector.dispose();
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            pss.dispose();
        }

        if (contributedArea != null) {
            contributedArea.dispose();
            contributedArea = null;
        }
    }

    /**
     * Forgets all the initial values retained in the UI selectors.
     */
    private void forgetInitialValues()
    {
        forgetInitialValues_deviceSpecific();
        forgetInitialValues_toolChainSpecific();
    }

    /**
     * Forgets all the device-specific initial values retained in the UI
     * selectors.
     */
    public void forgetInitialValues_deviceSpecific()
    {
        targetSelector.forgetInitialValues_deviceSpecific();
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            pss.forgetInitialValues_deviceSpecific();
        }
    }

    /**
     * Forgets all the toolchain-specific initial values retained in the UI
     * selectors.
     */
    public void forgetInitialValues_toolChainSpecific()
    {
        targetSelector.forgetInitialValues_toolChainSpecific();
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            pss.forgetInitialValues_toolChainSpecific();
        }
    }

    /**
     * Called to create the initial controls of this page contribution.
     *
     * @see #initializeControls()
     */
    public void contributeControls(final Composite parent)
    {
        contributedArea = new Composite(parent, SWT.NONE);
        GridData gdContributedArea = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdContributedArea.horizontalSpan = ((GridLayout)parent.getLayout()).numColumns;
        contributedArea.setLayoutData(gdContributedArea);
        GridLayout glContributedData = new GridLayout();
        glContributedData.marginWidth = 0;
        glContributedData.marginHeight = 0;
        contributedArea.setLayout(glContributedData);

        targetSelector.createControls(contributedArea);

        CommonUIUtil.createSpace(contributedArea);

        contributeTargetSpecificControls();
    }

    /**
     * Creates the device-specific controls contained in the {@link TabFolder}
     * widget
     */
    private void contributeTargetSpecificControls()
    {
        // The old folder is torn down first, and the tab-index map and template page are reset
        // with it. Without this, indexes from the previous target would point at selectors that
        // have already been disposed.
        if (tabFolder != null) {
            tabFolder.dispose();
            tabFolder = null;

            tabIndexesToProjectSettingsSelectors.clear();

            viewer.getTemplateSettingsPage().reset(null);
        }

        // Without a target, no tab folder exists; isDataComplete then reports false and
        // getVisibleProjectSettingsSelector returns null.
        if (currentTarget == null) {
            return;
        }

        tabFolder = new TabFolder(contributedArea, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // getSelectionIndex can be -1 when no tab is selected. getItem(-1) would throw in
                // that case.
                onTabItemSelected(tabFolder.getItem(tabFolder.getSelectionIndex()));
            }
        });

        // Tab indexes count from 0, the folder's own item order, unlike the 1-based device index
        // used for dialog sections. Tab i therefore maps to the selector of the (i+1)-th device.
        int tabIndex = 0;
        for (Device device : getSupportedDevices(currentTarget)) {
            String isaName = device.getISA().getName();
            String familyName = device.getISAFamily().getName();
            // A label such as "X [Y]" appears only when the ISA name differs from its family name;
            // otherwise the label is just the ISA name.
            String tabLabel = isaName.equals(familyName) ? isaName : MessageFormat.format(
                "{0} [{1}]", isaName, familyName); //$NON-NLS-1$

            TabItem ti = new TabItem(tabFolder, SWT.NONE);
            ti.setText(tabLabel);
            ti.setData(DATA__DEVICE, device);

            Composite cmpTI = new Composite(tabFolder, SWT.NONE);
            cmpTI.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            cmpTI.setLayout(new GridLayout());
            ti.setControl(cmpTI);

            projectSettingsSelector.get(device).createControls(cmpTI);
            tabIndexesToProjectSettingsSelectors.put(tabIndex++, projectSettingsSelector.get(device));
        }

        if (preselectedDevice != null) {
            for (TabItem ti : tabFolder.getItems()) {
                // Identity comparison works because the tab data holds the same Device instance
                // that came from the target's device set.
                if (ti.getData(DATA__DEVICE) == preselectedDevice) {
                    tabFolder.setSelection(ti);
                    break;
                }
            }
        }

        // This runs once by hand, because setSelection does not fire the selection listener. The
        // first or preselected tab still needs its device reported to the page.
        onTabItemSelected(tabFolder.getItem(tabFolder.getSelectionIndex()));

        viewer.getTemplateSettingsPage().reset(currentTarget);
    }

    /**
     * Called following the selection of a different device tab item
     * @param ti the newly selected device tab item
     */
    private void onTabItemSelected(final TabItem ti)
    {
        // Before the page is shown, tab changes neither move focus nor notify the page.
        // setVisible(true) takes over that job.
        if (!isVisible) {
            return;
        }

        Device tabDevice = (Device)ti.getData(DATA__DEVICE);
        if (tabDevice != null) {
            // While the target selector is filtering, focus is left alone so it is not pulled out
            // of the filter text.
            if (!targetSelector.isFiltering()) {
                ProjectCreationSettingsSelector pss = projectSettingsSelector.get(tabDevice);
                if (pss != null && pss.getSelectedProjectName().isEmpty()) {
                    pss.getProjectNameControl().setFocus();
                }
            }

            viewer.getProjectSettingsPage().setCurrentlyViewedDevice(tabDevice);
            viewer.notifyChange(PROP__DEVICE_TAB_SELECTION);
        }
    }

    public void initializeControls()
    {
        targetSelector.initializeControls();
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            pss.initializeControls();
        }
        this.isInitialized = true;
    }

    public void postInitializeControls()
    {
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            pss.postInitializeControls();
        }
    }

    /**
     * Called to notify this page contribution that its visibility has changed
     * @param visible {@code true} if the page is being made visible or
     *  {@code false} if it is being hidden
     */
    public void setVisible(final boolean visible)
    {
        this.isVisible = visible;

        if (visible) {
            forgetInitialValues();

            ProjectCreationSettingsSelector currentlyViewedPSS = null;
            Device currentlyViewedDevice = viewer.getProjectSettingsPage().getCurrentlyViewedDevice();
            if (currentlyViewedDevice == null && tabFolder != null) {
                onTabItemSelected(tabFolder.getItem(tabFolder.getSelectionIndex()));
                currentlyViewedDevice = viewer.getProjectSettingsPage().getCurrentlyViewedDevice();
            }
            if (currentlyViewedDevice != null) {
                currentlyViewedPSS = projectSettingsSelector.get(currentlyViewedDevice);

                // tabFolder is assumed non-null here whenever the page reports a currently viewed
                // device, since that device only comes from an existing tab.
                for (TabItem ti : tabFolder.getItems()) {
                    if (ti.getData(DATA__DEVICE) == currentlyViewedDevice) {
                        tabFolder.setSelection(ti);
                        break;
                    }
                }
            }

            // When no device is being viewed yet, focus falls back to the first device's selector.
            // This relies on the insertion order of the LinkedHashMap.
            if (currentlyViewedPSS == null && !projectSettingsSelector.isEmpty()) {
                currentlyViewedPSS = projectSettingsSelector.values().iterator().next();
            }

            if (currentlyViewedPSS != null) {
                currentlyViewedPSS.getProjectNameControl().setFocus();
            }
        }
    }

    /**
     * Determines whether all relevant entry fields have been completed for the
     * target devices corresponding to the selected {@link Target}; additionally
     * this validates the project names remain unique following device-specific
     * changes
     *
     * @return {@code true} if all required information is complete or
     *  {@code false} if at least one field is missing user input
     */
    public boolean isDataComplete()
    {
        // Returns false until a target with its tab folder exists, so the page cannot finish with
        // no target.
        if (!targetSelector.isComplete() || tabFolder == null) {
            return false;
        }

        boolean isComplete = true;

        // note: this utility method changes the icons of the tab item elements
        //       this helps make user-feedback easier

        Map<String /*project name*/, Set<TabItem>> projectNameCollisions = new HashMap<String, Set<TabItem>>();
        // Every tab first gets the greyed icon, then relevant tabs are upgraded. This order means
        // a tab that has become irrelevant loses any error icon it showed before.
        for (int i=0; i<tabFolder.getItems().length; ++i) {
            TabItem tab = tabFolder.getItem(i);
            tab.setImage(ProjectUIImages.getImage("icons/obj16/project_greyed.gif")); //$NON-NLS-1$

            ProjectCreationSettingsSelector pss = tabIndexesToProjectSettingsSelectors.get(i);
            if (isRelevant(pss)) {
                tab.setImage(ProjectUIImages.getImage("icons/obj16/new_project.gif")); //$NON-NLS-1$

                String projectName = pss.getSelectedProjectName();
                if (!projectName.isEmpty()) {
                    Set<TabItem> projectNameTabs = projectNameCollisions.get(projectName);
                    if (projectNameTabs == null) {
                        projectNameCollisions.put(projectName, projectNameTabs = new HashSet<TabItem>());
                    }
                    projectNameTabs.add(tab);
                }

                if (!pss.isComplete()) {
                    // Only one overlay is shown, in order of severity: error, then warning, then
                    // info. An incomplete tab with no message keeps the plain new-project icon.
                    if (pss.getErrorMessage() != null)
                        tab.setImage(ProjectUIImages.getImageWithOverlay(
                             ProjectUIImages.getImage("icons/obj16/project.gif"), //$NON-NLS-1$
                             "icons/ovr16/error_ovr.gif")); //$NON-NLS-1$
                    else if (pss.getWarningMessage() != null)
                        tab.setImage(ProjectUIImages.getImageWithOverlay(
                             ProjectUIImages.getImage("icons/obj16/project.gif"), //$NON-NLS-1$
                             "icons/ovr16/warning_ovr.gif")); //$NON-NLS-1$
                    else if (pss.getInfoMessage() != null)
                        tab.setImage(ProjectUIImages.getImageWithOverlay(
                            ProjectUIImages.getImage("icons/obj16/project.gif"), //$NON-NLS-1$
                            "icons/ovr16/info_ovr.gif")); //$NON-NLS-1$

                    isComplete = false;
                }
            }
        }

        // Project names that are non-empty and shared by two or more relevant tabs get the error
        // overlay on every tab involved. This runs after the per-tab pass, so it wins over the
        // icons set there.
        for (Map.Entry<String, Set<TabItem>> e : projectNameCollisions.entrySet()) {
            if (e.getValue().size() > 1) {
                for (TabItem tab : e.getValue()) {
                    tab.setImage(ProjectUIImages.getImageWithOverlay(
                            ProjectUIImages.getImage("icons/obj16/project.gif"), //$NON-NLS-1$
                            "icons/ovr16/error_ovr.gif")); //$NON-NLS-1$
                }
            }
        }

        // getErrorMessage also checks the target selector and name collisions. An otherwise
        // complete page still fails on a duplicate name.
        if (!isComplete || getErrorMessage() != null) {
            return false;
        }

        return true;
    }

    /**
     * Determines whether a valid set of project information has been provided;
     * additionally this validates the project names remain unique following
     * target-specific changes
     * @return the error message or {@code null} if none
     */
    public String getErrorMessage()
    {
        // Until the controls are contributed, no messages are reported at all.
        if (contributedArea == null) {
            // the source message locations are not initialized
            return null;
        }

        String msg = targetSelector.getErrorMessage();
        if (msg != null) {
            return msg;
        }

        Set<String> projectNames = new HashSet<String>();
        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            if (!isRelevant(pss)) {
                continue;
            }

            msg = pss.getErrorMessage();
            if (msg != null) {
                return msg;
            }

            String projectName = pss.getSelectedProjectName();
            // Here the first duplicate is an error even when the name is empty. That can happen
            // for the visible tab, which counts as relevant without a name.
            if (projectNames.contains(projectName)) {
                return NLS.bind(ProjectUIMessages.configurationPropertiesPageContribution_error_projectNameCollision,
                    projectName);
            }
            projectNames.add(projectName);
        }

        return null;
    }

    /**
     * Returns a (non-blocking) warning message or {@code null} if none exists
     */
    public String getWarningMessage()
    {
        if (contributedArea == null) {
            // the source message locations are not initialized
            return null;
        }

        String msg = targetSelector.getWarningMessage();
        if (msg != null) {
            return msg;
        }

        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            if (!isRelevant(pss)) {
                continue;
            }

            msg = pss.getWarningMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Returns an info message, or {@code null} if none exists
     */
    public String getInfoMessage()
    {
        if (contributedArea == null) {
            // the source message locations are not initialized
            return null;
        }

        String msg = targetSelector.getInfoMessage();
        if (msg != null) {
            return msg;
        }

        for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
            if (!isRelevant(pss)) {
                continue;
            }

            msg = pss.getInfoMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Provide this page with a location for persisting settings of any previous
     * user actions
     * @param pageSettings reloadable dialog settings containing information
     *  from the last time this page was visited
     */
    public void persistPageSettings(final IDialogSettings pageSettings)
    {
        targetSelector.persistPageSettings(pageSettings);

        if (currentTarget != null) {
            int deviceIndex = 0;
            for (Device device : getSupportedDevices(currentTarget)) {
                ++deviceIndex;

                // This uses the same 1-based section keys as init, so the values persisted here
                // are reloaded for the same device on the next run.
                IDialogSettings tabSettings = pageSettings.getSection(Integer.toString(deviceIndex));
                if (tabSettings == null) {
                    tabSettings = pageSettings.addNewSection(Integer.toString(deviceIndex));
                }

                projectSettingsSelector.get(device).persistPageSettings(tabSettings);
            }
        }
    }

    /**
     * Provide user data defined by this Properties page contribution
     */
    public Map<String, Object> getUserData(final Device device)
    {
        SystemSetupWriter.SetupItem connection = targetSelector.getSelectedConnection();
        OutputTypeReference outputType = projectSettingsSelector.get(device).getSelectedOutputType();
        ICommonTypes.Endianness endianness = projectSettingsSelector.get(device).getSelectedEndianness();
        Version codegenToolVersion = projectSettingsSelector.get(device).getSelectedCodegenVersion();
        ICommonTypes.OutputFormat outputFormat = projectSettingsSelector.get(device).getSelectedOutputFormat();
        Set<String> enabledSlaveProjectDirectives = projectSettingsSelector.get(device).getEnabledSlaveProjectDirectives();

        Map<String, Object> args = CCSInitializerCommand.createArguments(outputType,
            device, endianness, codegenToolVersion, outputFormat);

        if (connection != null) {
            CCSInitializerCommand.setConnection(connection, args);
        }

        if (enabledSlaveProjectDirectives != null) {
            CCSInitializerCommand.setCreateSlaveProjects(enabledSlaveProjectDirectives, args);
        }

        // Linker command file and runtime library are passed on only outside basic mode. In basic
        // mode the initializer gets no value for them from this page.
        if (!viewer.isBasicMode()) {
            CCSInitializerCommand.setLinkerCommandFile(
                projectSettingsSelector.get(device).getSelectedLinkerCommandFile(), args);
            CCSInitializerCommand.setRuntimeSupportLibrary(
                projectSettingsSelector.get(device).getSelectedRuntimeSupportLibrary(), args);
        }

        return args;
    }

    /**
     * Stores the user-provided input in the project creation command object
     * @param device the device that is to be queried for project construction
     *   information provided by the user
     * @param cmd the project creation command to store the project creation
     *   information provided by the user
     */
    public void captureUserInput(Device device, final ProjectCreator.CCSProjectCreationCommand cmd)
    {
        targetSelector.captureUserInput(device, cmd);
        projectSettingsSelector.get(device).captureUserInput(cmd);
    }

    /**
     * Called prior to the {@link ProjectSettingsPage#onFinish} method is called
     * on each target-specific object
     */
    public void onFinish_pre()
    {
        targetSelector.setIgnoreFocusEvents(true);
    }

    /**
     * Handles a user-triggered or internal change to the data within this
     * Properties page contribution
     * @param property the property and data that changed
     */
    public void handleChange(final String property)
    {
        targetSelector.handleChange(property);
        Target newTarget = targetSelector.getSelectedTarget();

        // dispose of the old UI if required
        if (newTarget != currentTarget) {
            // Swapping targets throws away every selector and rebuilds them, so user entries for
            // the old target's devices are lost.
            currentTarget = newTarget;

            for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
                pss.dispose();
            }
            projectSettingsSelector.clear();

            if (currentTarget != null) {
                int deviceIndex = 0;
                for (Device device : getSupportedDevices(currentTarget)) {
                    // This uses the same 1-based numbering as init, but the selectors are not
                    // initialised from the dialog settings here.
                    projectSettingsSelector.put(device, new ProjectCreationSettingsSelector(
                        viewer, device, ++deviceIndex));
                }
            }

            contributeTargetSpecificControls();

            // Selectors created after the page was first initialised must be initialised by hand.
            // Before that point, initializeControls reaches them on its own.
            if (isInitialized) {
                for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
                    pss.initializeControls();
                    pss.postInitializeControls();
                }
            }

            // The layout is repacked before re-expanding, so any expanded areas are sized against
            // the new layout.
            CommonUIUtil.repack(contributedArea);

            for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
                pss.reExpandCurrentlyExpandedArea();
            }

            if (!targetSelector.isFiltering() && !projectSettingsSelector.isEmpty()) {
                projectSettingsSelector.values().iterator().next().getProjectNameControl().setFocus();
            }
        }
        else {
            // inform sub-components of the change
            for (ProjectCreationSettingsSelector pss : projectSettingsSelector.values()) {
                pss.handleChange(property);
                pss.reExpandCurrentlyExpandedArea();
            }
        }
    }

    /**
     * Returns the selected target device corresponding to the user's selection
     * @return the selected target device or {@code null} if none selected
     */
    public Target getSelectedTarget()
    {
        return targetSelector.getSelectedTarget();
    }

    /**
     * Returns the selected connection corresponding to the user's selection
     * @return the selected connection (can be an xml file or an xml element
     *  within an xml file) or {@code null} if none selected
     */
    public SystemSetupWriter.SetupItem getSelectedConnection()
    {
        return targetSelector.getSelectedConnection();
    }

    /**
     * Returns the selected devices corresponding to the user's selection (this
     * includes slave projects as well)
     * @return the selected devices or an empty set if none selected
     */
    public Set<Device> getSelectedDevices()
    {
        Set<Device> selectedDevices = new LinkedHashSet<Device>();

        Target selectedTarget = getSelectedTarget();
        if (selectedTarget != null) {
            for (Device device : selectedTarget.getDevices()) {
                // This walks the target's device order. Each relevant device's relevant slave
                // devices are added before the device itself, giving slaves first in the
                // LinkedHashSet.
                if (!isRelevant(projectSettingsSelector.get(device))) {
                    continue;
                }

                for (Device slaveDevice : projectSettingsSelector.get(device).getCandidateSlaveDevices()) {
                    if (isRelevant(projectSettingsSelector.get(slaveDevice))) {
                        selectedDevices.add(slaveDevice);
                    }
                }

                selectedDevices.add(device);
            }
            return selectedDevices;
        }

        return selectedDevices;
    }

    /**
     * Returns the selected project name of the device corresponding to the
     * user's selection
     * @param device the device to obtain a project name for
     * @return the selected project name
     */
    public String getSelectedProjectName(Device device)
    {
        return projectSettingsSelector.get(device).getSelectedProjectName();
    }

    /**
     * Returns the selected project location of the device corresponding to the
     * user's selection
     * @param device the device to obtain a project location for
     * @return the selected project location
     */
    public IPath getSelectedProjectLocation(Device device)
    {
        return projectSettingsSelector.get(device).getSelectedProjectLocation();
    }

    /**
     * Returns the selected output type corresponding to the user's selection
     * @return the selected output type
     */
    public OutputTypeReference getSelectedOutputType(Device device)
    {
        return projectSettingsSelector.get(device).getSelectedOutputType();
    }

    /**
     * Returns the selector, if any, that was used to collect user data for
     * providing the information for creating a project for the specified device
     * @param device the device to get the project settings selector for
     * @return the project settings selector or {@code null} if none exists
     */
    public ProjectCreationSettingsSelector getProjectSettingsSelector(Device device)
    {
        return projectSettingsSelector.get(device);
    }

    /**
     * Returns the selected project creation selection associated with the
     * selected tab item, or {@code null} if none exists
     * @return the selected project creation selection associated with the
     *  selected tab item, or {@code null} if none exists
     */
    private ProjectCreationSettingsSelector getVisibleProjectSettingsSelector()
    {
        if (tabFolder == null) {
            return null;
        }
        int index = tabFolder.getSelectionIndex();
        if (index < 0) {
            return null;
        }
        return tabIndexesToProjectSettingsSelectors.get(index);
    }

    /**
     * Determines whether the project contained in the given settings selector
     * is relevant
     * @return {@code true} if the selector is relevant for this page contribution
     */
    private boolean isRelevant(final ProjectCreationSettingsSelector pss)
    {
        if (pss == null ||
            ((pss != getVisibleProjectSettingsSelector()) && pss.getSelectedProjectName().isEmpty())) {
            return false;
        }
        return true;
    }

    // Returns the devices of the selected target to create projects for
    private Set<Device> getSupportedDevices(Target target)
    {
        return target.getDevices();
    }
}
