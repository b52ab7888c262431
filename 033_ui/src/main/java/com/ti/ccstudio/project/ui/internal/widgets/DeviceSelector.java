package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Device.Type;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.ui.util.CommonUIUtil;
import com.ti.common.ui.util.CommonUIUtil.XCombo;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Properties Page Contribution which allows the user to select a device and connection. The
 * connection is only settable if a real device is selected and the target configuration is
 * generated automatically.
 */
public class DeviceSelector extends AbstractModificationSettingsSelector {
    private static final String PROP__DEVICE_FILTER = "DEVICE_FILTER";
    private static final String PROP__DEVICE = "DEVICE";
    private static final String PROP__CONNECTION = "CONNECTION";
    private static final String PROP__AUTOGEN_TARGET_CONFIGURATION = "AUTOGEN_TARGET_CONFIGURATION";
    private static final String PROP__INITIALIZE_ME = "INIT_DeviceSelector"; //$NON-NLS-1$

    // We use this data to indicate when we should open up the cboDevice control's drop-down
    // list once it finishes getting populated.
    private static final String DATA__SHOW_LIST = "SHOW_LIST";

    private boolean state_isTargetConfigurationManual;

    /** The ISA family of the configuration at initialization time. */
    private ISAFamily fixedFamily;

    /** The device associated with the configuration at initialization time. */
    private Device initialDevice;

    /** The connection to which the configuration was set at initialization time. */
    private SetupItem initialConnection;

    /** A String representing a device that is not recognized by CCS. */
    private String unrecognizedDeviceId;

    /** Controls. */
    private Composite clientArea;
    private XCombo cboDeviceFamily;
    private XCombo cboDeviceFilter;
    private XCombo cboDevice;
    private Label lblConnection;
    private Label lblConnectionNote;
    private XCombo cboConnection;
    private Button chkAutoGenerateTargetConfiguration;

    private final FilterDevicesJob filterDevicesJob = new FilterDevicesJob();
    private Set<Device> filteredDevices;

    /** The device that was selected when the user started using the filter box. */
    private Device transientDevice;

    /** Flag indicating whether the user is using the filter box. */
    private boolean isFiltering;

    /** Flag that can be set to {@code true} to turn off focus event processing. */
    private boolean isIgnoreFocusEvents;


    /**
     * This job is used to filter the devices that appear in the {@link DeviceSelector#cboDevice}
     * drop-down list, so that only devices partially matching the contents of
     * {@link DeviceSelector#cboDeviceFilter} are possible choices. The filtering process takes
     * place asynchronously.
     */
    private class FilterDevicesJob extends Job {
        /**
         * The most recently requested filter. It lets the job skip scheduling when the filter
         * has not changed.
         */
        private String filter = "";

        /**
         * Flag that indicates we can start the "filtering" process from the currently
         * filtered device list (because our filter just got narrower), rather than from the
         * contents of the overall current device list.
         */
        private boolean narrowingDown;

        /** Flag that indicates we have already scheduled. */
        private boolean scheduled;

        public FilterDevicesJob() {
            super("");
        }

        /**
         * Asynchronously attempt to filter the devices that appear in the
         * {@link DeviceSelector#cboDevice} drop-down list, so that only devices partially matching
         * the contents of {@link DeviceSelector#cboDeviceFilter} appear.
         */
        public void schedule(String filter) {
            // Ignore unchanged filters.
            if (filter.equals(this.filter)) return;
            // The check of the previous filter and the store of the new one share one lock with
            // run(), so a pending run always sees the latest text. The narrowing flag stays set
            // only while every request of a burst extends the previous one, so "ab" then "abc"
            // counts as narrowing, but "ab" then "x", or "ab", "abc" then "a", does not.
            synchronized (this) {
                if (!scheduled) {
                    scheduled = true;
                    narrowingDown = filter.startsWith(this.filter);
                } else if (!filter.startsWith(this.filter)) {
                    narrowingDown = false;
                }
                this.filter = filter;
            }
            // Each call pushes the 300 ms delay back, so quick typing collapses into a single
            // filtering pass over the final text.
            schedule(300);
        }

        /**
         * The device-filtering operation actually runs in this method, in an asynchronous manner.
         * Never call this method directly! Use {@link #schedule(String)}.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            boolean narrowingDown = false;
            String filter = null;

            Set<Device> filteredDevices = null;

            // Clearing the scheduled flag and copying the shared state under one lock means a
            // request arriving during the pass sets the flag again and gets its own later run.
            synchronized (this) {
                scheduled = false;
                narrowingDown = this.narrowingDown;
                filter = this.filter;
                if (DeviceSelector.this.filteredDevices != null) {
                    filteredDevices = new LinkedHashSet<Device>(DeviceSelector.this.filteredDevices);
                }
            }

            boolean matchingNeeded = false;

            // When narrowing, a precomputed index result for the new filter is used if one exists.
            // Otherwise the copy of the current filtered list is matched by hand, which is enough
            // because the new filter only extends the old one.
            if (narrowingDown) {
                matchingNeeded = true;
                Set<Device> testFilteredDevices =
                        Device.getInstances(DeviceSelector.this.fixedFamily, filter);
                if (testFilteredDevices != null) {
                    filteredDevices = testFilteredDevices;
                    matchingNeeded = false;
                }
            } else {
                matchingNeeded = false;
                // A null result means no precomputed index exists for this filter, so the whole
                // family list is taken and matched by hand.
                filteredDevices = Device.getInstances(DeviceSelector.this.fixedFamily, filter);
                if (filteredDevices == null) {
                    filteredDevices = Device.getInstances(DeviceSelector.this.fixedFamily);
                    matchingNeeded = true;
                }
            }

            // Both lookups may return null; an empty set lets the UI show an empty list instead of
            // failing.
            if (filteredDevices == null) {
                filteredDevices = Collections.<Device>emptySet();
            }

            if (matchingNeeded) {
                // No filtered set was available, so we must perform our own string-matching.
                Set<Device> newFilteredDevices = new LinkedHashSet<Device>();

                // Turn the '*' and '?' wildcards into their regular expression equivalents.
                filter = filter.replaceAll("(?<!\\.)\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
                filter = filter.replaceAll("\\?", "."); //$NON-NLS-1$ //$NON-NLS-2$
                // Wrapping in ".*" turns matches() into a substring match, so "28" finds every
                // name that contains 28.
                filter = new StringBuilder(".*").append(filter).append(".*").toString(); //$NON-NLS-1$ //$NON-NLS-2$

                Pattern pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
                for (Device device : filteredDevices) {
                    Matcher matcher = pattern.matcher(device.getName());
                    if (matcher.matches()) {
                        newFilteredDevices.add(device);
                    }
                }
                filteredDevices = newFilteredDevices;
            }

            // The result is published under the job's lock, which is the same lock updateDevice
            // copies under.
            synchronized (this) {
                DeviceSelector.this.filteredDevices = filteredDevices;
            }

            final boolean f_narrowingDown = narrowingDown;
            Display.getDefault().asyncExec(new Runnable() {
                @Override public void run() {
                    // If a newer filter is already queued, this stale result is not shown; the
                    // later run will notify the UI.
                    if (FilterDevicesJob.this.scheduled) return;
                    // A filter that is not a narrowing may change the list a lot, so any open
                    // drop-down is closed before the list is rebuilt.
                    if (!f_narrowingDown) {
                        cboDevice.setData(DATA__SHOW_LIST, false);
                        cboDevice.setListVisible(false);
                    }
                    viewer.notifyChange(PROP__DEVICE_FILTER);
                    setIsDirty();
                }
            });

            return Status.OK_STATUS;
        }
    }


    /**
     * Construct a new {@link DeviceSelector} instance. The new instance must still be
     * initialized via a call to {@link #init(IConfiguration)} followed by a call to
     * {@link #createControls(Composite)}.
     *
     * @param viewer
     *            Our parent {@link BasePropertiesPageViewer}
     * @see #init(IConfiguration)
     * @see #createControls(Composite)
     */
    public DeviceSelector(BasePropertiesPageViewer viewer) {
        super(viewer);
    }

    /**
     * Initialize this {@link DeviceSelector} with the device and connection values from the
     * specified configuration. This method must be called prior to any use on the part of the
     * {@link BasePropertiesPageViewer} that owns this instance.
     *
     * @param configuration
     *            The configuration from which to initialize this selector's values
     * @return the device selected in the configuration
     */
    @Override
    public Device init(IConfiguration configuration) {
        super.init(configuration);
        fixedFamily = ProjectCoreUtils.getISAFamily(configuration);
        initialDevice = ProjectCoreUtils.getDevice(configuration);
        // The connection is a project-level setting, not a per-configuration one.
        initialConnection = ProjectCoreUtils.getConnection(configuration.getOwner().getProject());
        // The raw id is kept so an unknown device can still be shown and reported as an error.
        if (initialDevice == null) {
            unrecognizedDeviceId = ProjectCoreUtils.getDeviceId(configuration);
        }
        this.state_isTargetConfigurationManual = CCSProjectSettings.isTargetConfigurationManual(configuration
                .getOwner().getProject());
        return initialDevice;
    }

    @Override
    public Device initWithDefaults(IConfiguration configuration) {
        super.initWithDefaults(configuration);
        fixedFamily = ProjectCoreUtils.getISAFamily(configuration);
        initialDevice = ProjectCoreUtils.getDevice(configuration);
        if (initialDevice == null) {
            unrecognizedDeviceId = ProjectCoreUtils.getDeviceId(configuration);
        }
        return initialDevice;
    }

    @Override
    public void forgetInitialValues_deviceSpecific()
    {
        // With these cleared, updateDevice and updateConnection fall back to their default
        // selections.
        initialDevice = null;
        initialConnection = null;
        unrecognizedDeviceId = null;
    }

    /**
     * Create this {@link DeviceSelector}'s top-level SWT control and its children under the
     * specified {@link Composite} parent.
     *
     * @param parent
     *            The parent {@link Composite} control
     */
    @Override
    public void createControls(Composite parent) {
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clientArea.setLayout(new GridLayout());

        Group grpDevice = new Group(clientArea, SWT.NONE);
        grpDevice.setText(ProjectUIMessages.configurationPropertiesPageContribution_device);
        grpDevice.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        grpDevice.setLayout(new GridLayout(2, false));

        {
            // The read-only family row is created only when a configuration is displayed;
            // updateDeviceFamily checks the same condition before using it.
            if (displayedConfiguration != null) {
                Label lbl = new Label(grpDevice, SWT.NONE);
                lbl.setText(ProjectUIMessages.configurationPropertiesPageContribution_family);

                cboDeviceFamily = CommonUIUtil.createCombo(grpDevice, SWT.BORDER | SWT.READ_ONLY);
                cboDeviceFamily.getControl().setLayoutData(CommonUIUtil.createGridData(cboDeviceFamily.getControl(), true, false));
                cboDeviceFamily.getControl().setEnabled(false);
            }
        }

        Label lbl = new Label(grpDevice, SWT.NONE);
        lbl.setText(ProjectUIMessages.configurationPropertiesPageContribution_variant);

        Composite cmp2 = new Composite(grpDevice, SWT.NONE);
        GridLayout glCmp = new GridLayout(2, true);
        glCmp.marginHeight = 0;
        glCmp.marginWidth = 0;
        cmp2.setLayout(glCmp);
        cmp2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        cboDeviceFilter = CommonUIUtil.createCombo(cmp2, SWT.BORDER);
        cboDeviceFilter.getControl().setLayoutData(CommonUIUtil.createGridData(cboDeviceFilter.getControl(), true, false));
        cboDeviceFilter.getControl().addFocusListener(new FocusListener() {
            @Override public void focusGained(FocusEvent e) {
                // Focus handling can be turned off with setIgnoreFocusEvents.
                if (isIgnoreFocusEvents) return;
                isFiltering = true;
                // The device chosen before filtering is remembered, so getSelectedDevice keeps
                // returning it while the list changes underneath.
                transientDevice = getSelectedDevice();
                // The "none" placeholder is cleared so the user types into an empty box.
                if (ProjectCoreMessages.device_filter_none.equals(cboDeviceFilter.getText()))
                {
                    cboDeviceFilter.setText(""); //$NON-NLS-1$
                }
            }

            @Override public void focusLost(FocusEvent e) {
                if (isIgnoreFocusEvents) return;
                transientDevice = null;
                isFiltering = false;
                cboDevice.setData(DATA__SHOW_LIST, false);
                cboDevice.setListVisible(false);
                // An empty filter gets the placeholder text back.
                if (cboDeviceFilter.getText().trim().length() == 0)
                {
                    cboDeviceFilter.setText(ProjectCoreMessages.device_filter_none);
                }
                // Notifying PROP__DEVICE after transientDevice is cleared makes the connection
                // controls follow the device actually picked during filtering.
                viewer.notifyChange(PROP__DEVICE);
            }
        });
        cboDeviceFilter.addModifyListener(new ModifyListener() {
            private String text = ""; //$NON-NLS-1$

            @Override public void modifyText(ModifyEvent e) {
                if (isIgnoreEvents(cboDeviceFilter)) return;
                String newText = cboDeviceFilter.getText();
                // The placeholder counts as an empty filter, which matches the job's initial
                // value, so showing it never starts a filtering pass.
                if (newText.equals(ProjectCoreMessages.device_filter_none))
                {
                    newText = ""; //$NON-NLS-1$
                }
                if (!newText.equals(text)) {
                    text = newText;
                    filterDevicesJob.schedule(text);
                }
            }
        });

        {
            cboDevice = CommonUIUtil.createCombo(cmp2, SWT.BORDER | SWT.READ_ONLY);
            cboDevice.getControl().setLayoutData(CommonUIUtil.createGridData(cboDevice.getControl(), true, false));
            cboDevice.addModifyListener(new ModifyListener() {
                private Device device;

                @Override public void modifyText(ModifyEvent e) {
                    if (isIgnoreEvents(cboDevice)) return;
                    Device newDevice = getSelectedDevice();
                    // Devices are compared by identity, so rebuilding the list with the same
                    // device selected causes no dirty notification.
                    if (newDevice != device) {
                        device = newDevice;
                        viewer.notifyChange(PROP__DEVICE);
                        setIsDirty();
                    }
                }
            });
            // When the list is marked to be shown, each repaint pulls focus to the device combo
            // until its drop-down is visible and has items.
            cboDevice.getControl().addPaintListener(new PaintListener() {
                @Override public void paintControl(PaintEvent e) {
                    if (cboDevice.getData(DATA__SHOW_LIST) != Boolean.TRUE) return;
                    if (cboDevice.getListVisible()) return;
                    if (cboDevice.getItemCount() == 0) return;
                    cboDevice.getControl().setFocus();
                }
            });
        }

        {
            lblConnection = new Label(grpDevice, SWT.NONE);
            lblConnection.setText(ProjectUIMessages.configurationPropertiesPageContribution_connection);

            Composite cmp = new Composite(grpDevice, SWT.NONE);
            cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            GridLayout gl = new GridLayout(2, false);
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            cmp.setLayout(gl);

            cboConnection = CommonUIUtil.createCombo(cmp, SWT.BORDER | SWT.READ_ONLY, true);
            cboConnection.getControl().setLayoutData(CommonUIUtil.createGridData(cboConnection.getControl(), true, false));
            cboConnection.addModifyListener(new ModifyListener() {
                private SetupItem connection;

                @Override public void modifyText(ModifyEvent e) {
                    if (isIgnoreEvents(cboConnection)) return;
                    SetupItem newConnection = getSelectedConnection();
                    // Same identity check as for the device, so refilling the list does not mark
                    // the page dirty.
                    if (newConnection != connection) {
                        connection = newConnection;
                        viewer.notifyChange(PROP__CONNECTION);
                        setIsDirty();
                    }
                }
            });

            lblConnectionNote = new Label(cmp, SWT.NONE);
            lblConnectionNote.setText(ProjectUIMessages.configurationPropertiesPageContribution_connection_note);
        }

        {
            // This empty label fills the first grid column, so the checkbox lines up with the
            // value column.
            new Label(grpDevice, SWT.NONE);
            chkAutoGenerateTargetConfiguration = new Button(grpDevice, SWT.CHECK);
            chkAutoGenerateTargetConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            chkAutoGenerateTargetConfiguration
                    .setText(ProjectUIMessages.configurationPropertiesPageContribution_autoGenerateTargetConfiguration);
            chkAutoGenerateTargetConfiguration
                    .setToolTipText(ProjectUIMessages.configurationPropertiesPageContribution_autoGenerateTargetConfiguration_tooltip);

            chkAutoGenerateTargetConfiguration.addSelectionListener(new SelectionAdapter() {
                @Override public void widgetSelected(SelectionEvent e) {
                    state_isTargetConfigurationManual =
                        !chkAutoGenerateTargetConfiguration.getSelection();
                    viewer.notifyChange(PROP__AUTOGEN_TARGET_CONFIGURATION);
                    setIsDirty();
                }
            });
        }
    }

    /**
     * Save the connection (when the target configuration is generated automatically) and the
     * manual target configuration setting to the project.
     */
    public void saveCustomModifications() {
        IProject project = displayedConfiguration.getOwner().getProject();

        // A connection is saved only in auto-generate mode; in manual mode only the flag is
        // stored.
        if (!state_isTargetConfigurationManual) {
            Device selectedDevice = getSelectedDevice();
            SetupItem selectedConnection = getSelectedConnection();
            ProjectCoreUtils.setConnection(project, selectedConnection, selectedDevice, true);
        }

        CCSProjectSettings.setIsTargetConfigurationManual(project, state_isTargetConfigurationManual);
    }

    /**
     * Initialize and populate the controls in this {@link DeviceSelector}'s UI, based on
     * their current values.
     */
    @Override
    public void initializeControls() {
        updateDeviceFamily();
        updateDeviceFilter();
        // The full family list is the starting point before any filter is typed.
        filteredDevices = Device.getInstances(fixedFamily);
        handleChange(PROP__INITIALIZE_ME);
        super.initializeControls();
    }

    /**
     * Update the UI controls' state in accordance with the specified property change.
     *
     * @param property
     *            The property that just changed
     */
    @Override
    public void handleChange(String property) {
        // Before initialization only the initial-population event is handled, so events during
        // control construction have no effect.
        boolean isRelevant = isInitialized || property.equals(PROP__INITIALIZE_ME);
        if (!isRelevant) return;

        // The device list is rebuilt first, so updateConnection reads the new selection.
        updateDevice(property);
        updateConnection(property);
        super.handleChange(property);
    }

    private void updateDeviceFamily() {
    	if (displayedConfiguration == null) return;
        cboDeviceFamily.add(fixedFamily.getName());
        cboDeviceFamily.setText(fixedFamily.getName());
    }

    private void updateDeviceFilter() {
        startUpdate(cboDeviceFilter);
        try {
            cboDeviceFilter.removeAll();
            cboDeviceFilter.setText(""); //$NON-NLS-1$

            Set<String> deviceFilters = Device.getIndexFilters(fixedFamily);
            // When no index filters exist, the filter box is taken out of the layout and the
            // device combo spans both columns.
            if (deviceFilters != null && cboDeviceFilter.getControl().getEnabled())
            {
                ((GridData)cboDeviceFilter.getControl().getLayoutData()).exclude = false;
                ((GridData)cboDevice.getControl().getLayoutData()).horizontalSpan = 1;
                for (String filter : deviceFilters) {
                    cboDeviceFilter.add(filter);
                }
            }
            else
            {
                ((GridData)cboDeviceFilter.getControl().getLayoutData()).exclude = true;
                ((GridData)cboDevice.getControl().getLayoutData()).horizontalSpan = 2;
            }
            // A re-layout is needed for the exclude and span changes to take effect.
            cboDeviceFilter.getControl().getParent().layout();

            cboDeviceFilter.select(0);
            cboDeviceFilter.setVisibleItemCount(CommonUIUtil.computeListHeight(cboDeviceFilter.getItemCount()));
        } finally {
            endUpdate(cboDeviceFilter);
            // This runs in finally, so visibility always matches the item count even if population
            // fails.
            cboDeviceFilter.getControl().setVisible(cboDeviceFilter.getItemCount() != 0);
        }
    }

    private void updateDevice(String property) {
        if (!property.equals(PROP__INITIALIZE_ME) && !property.equals(PROP__DEVICE_FILTER)) return;

        startUpdate(cboDevice);
        try {
            cboDevice.removeAll();
            cboDevice.setText(""); //$NON-NLS-1$

            Map<String, String> deviceIDsToDeviceNames = new HashMap<String, String>();
            Map<String, Set<Device>> nameCollisions = new HashMap<String, Set<Device>>();

            Set<Device> filteredDevices = null;

            // The list is copied under the job's lock, since the job swaps this field from a
            // background thread.
            synchronized (filterDevicesJob) {
                filteredDevices = new LinkedHashSet<Device>(this.filteredDevices);
            }

            // Display names must be unique because each one is also the data key that maps back to
            // a device. On the second device with a name, the first entry is renamed to "name
            // [ISA]". That entry and every later one with the same name get this qualified form.
            for (Device device : filteredDevices) {
                String deviceName = device.getName();

                Set<Device> nameCollision = nameCollisions.get(deviceName);
                if (nameCollision == null) {
                    nameCollisions.put(deviceName, nameCollision = new HashSet<Device>());
                } else {
                    String fmt_collisionQualifiedName = "{0} [{1}]"; //$NON-NLS-1$
                    if (nameCollision.size() == 1) {
                        Device nameCollisionDevice = nameCollision.iterator().next();
                        cboDevice.remove(deviceName);
                        deviceName = MessageFormat.format(
                            fmt_collisionQualifiedName, nameCollisionDevice.getName(),
                            nameCollisionDevice.getISA().getName());
                        cboDevice.add(deviceName);
                        cboDevice.setData(deviceName, nameCollisionDevice);
                        deviceIDsToDeviceNames.put(nameCollisionDevice.getId(), deviceName);
                    }
                    deviceName = MessageFormat.format(
                        fmt_collisionQualifiedName, device.getName(),
                        device.getISA().getName());
                }

                cboDevice.add(deviceName);
                cboDevice.setData(deviceName, device);
                deviceIDsToDeviceNames.put(device.getId(), deviceName);
                nameCollision.add(device);
            }

            boolean hasSelectionBeenMade = false;

            // A legacy device is not part of the family list, so it is put first. It then becomes
            // the target of the id-to-name lookup.
            if (initialDevice != null) {
                if (initialDevice.getType() == Type.LEGACY) {
                    cboDevice.add(initialDevice.getName(), 0);
                    cboDevice.setData(initialDevice.getName(), initialDevice);
                    deviceIDsToDeviceNames.put(initialDevice.getId(), initialDevice.getName());
                }
                String deviceNameToSelect = deviceIDsToDeviceNames.get(initialDevice.getId());
                if (deviceNameToSelect == null) {
                    deviceNameToSelect = ""; //$NON-NLS-1$
                }
                // If the initial device was filtered out, setting empty text leaves no selection,
                // and the default choice below applies.
                cboDevice.setText(deviceNameToSelect);
                if (getText(cboDevice).length() != 0) {
                    hasSelectionBeenMade = true;
                }
            } else if (unrecognizedDeviceId != null) {
                // The unknown id goes second, or first when the list is empty. The
                // unknown id has no data entry, so getSelectedDevice returns null for it.
                int unrecognizedIndex = Math.min(1, cboDevice.getItemCount());
                cboDevice.add(unrecognizedDeviceId, unrecognizedIndex);
                cboDevice.select(unrecognizedIndex);
                hasSelectionBeenMade = true;
            }

            if (!hasSelectionBeenMade && !filteredDevices.isEmpty()) {
                // We still have to select something. If the first device is a custom device
                // and there are others, select the second entry instead.
                Device firstDevice = filteredDevices.iterator().next();
                // Index 1 assumes the combo's order follows the set's order. Qualified renames can
                // move entries and break that assumption.
                if (firstDevice.getType() == Type.CUSTOM && filteredDevices.size() > 1) {
                    cboDevice.select(1);
                } else {
                    cboDevice.select(0);
                }
            }

            cboDevice.setVisibleItemCount(CommonUIUtil.computeListHeight(cboDevice.getItemCount()));

            // While filtering, the drop-down opens automatically. The paint listener keeps trying
            // until the combo is ready to show it.
            if (isFiltering && !cboDevice.getListVisible() && cboDevice.getItemCount() > 0) {
                cboDevice.setListVisible(true);
                cboDevice.setData(DATA__SHOW_LIST, true);
            }
        } finally {
            endUpdate(cboDevice);
        }
    }

    private void updateConnection(String property) {
        if (!property.equals(PROP__INITIALIZE_ME) && !property.equals(PROP__DEVICE) &&
            !property.equals(PROP__AUTOGEN_TARGET_CONFIGURATION)) return;

        Device device = getSelectedDevice();

        // Connections can only be managed for real devices. When a configuration is shown, its
        // output must also be an executable.
        boolean isTargetConfigurationManageable = device != null && device.isReal();
        if (displayedConfiguration != null) {
            isTargetConfigurationManageable =
                    isTargetConfigurationManageable &&
                    CTIProjectCoreUtils.getOutputType(displayedConfiguration).isSubTypeOf(OutputType.EXECUTABLE);
            chkAutoGenerateTargetConfiguration.setEnabled(isTargetConfigurationManageable);
            chkAutoGenerateTargetConfiguration.setSelection(isTargetConfigurationManageable && !state_isTargetConfigurationManual);
        }

        if (isTargetConfigurationManageable && !state_isTargetConfigurationManual) {
            enableConnectionControls();
        } else {
            disableConnectionControls();
        }

        startUpdate(cboConnection);
        try {
            cboConnection.removeAll();
            cboConnection.setText(""); //$NON-NLS-1$

            // The list was already cleared in the try block; returning here still runs endUpdate.
            if (device == null || !device.isReal()) return;

            Set<SetupItem> connections =
                    device.getISA().getSupportedConnections(
                        ((RealDevice) (Object) device).getSetupItem());
            SetupItem defaultValue =
                    ((RealDevice) (Object) device).pickDefaultConnection(connections);
            cboConnection.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$

            String defaultValue_displayString = null;
            if (defaultValue != null) {
                defaultValue_displayString = NLS.bind(
                    ProjectUIMessages.configurationPropertiesPageContribution_connection_default_label,
                    defaultValue.name);
            }
            for (SetupItem connection : connections) {
                String displayString = connection.name;
                // Connections are compared by file name, not identity. The default is shown with
                // its label, and the initial connection is matched the same way.
                if (defaultValue != null && defaultValue.fileName.equals(connection.fileName)) {
                    displayString = defaultValue_displayString;
                }
                cboConnection.add(displayString);
                cboConnection.setData(displayString, connection);
            }

            boolean selectionMade = false;
            if (initialConnection != null) {
                String initialConnection_displayString = initialConnection.name;
                if (defaultValue != null && defaultValue.fileName.equals(initialConnection.fileName)) {
                    initialConnection_displayString = defaultValue_displayString;
                }
                // The initial connection takes priority even when the combo is disabled. A default
                // is filled in only when the combo is enabled.
                cboConnection.setText(initialConnection_displayString);
                selectionMade = true;
            }
            if (!selectionMade && defaultValue != null && cboConnection.getControl().isEnabled()) {
                cboConnection.setText(defaultValue_displayString);
                selectionMade = true;
            }

            if (cboConnection.getControl().isEnabled()) {
                // A single possible connection leaves nothing to choose, so the combo is disabled.
                // It is never re-enabled here if it was already disabled.
                cboConnection.getControl().setEnabled(cboConnection.getItemCount() != 1);
            }
        } finally {
            endUpdate(cboConnection);
        }
    }

    /**
     * Returns an editor-specific error message that indicates the type of error detected
     * with the current configuration option settings of the parent
     * {@link BasePropertiesPageViewer}. This implementation exists to report the device
     * that is not recognized by CCS, if there is one.
     *
     * @return An error message indicating an abnormal condition with the current option
     *         settings, or {@code null} if there is no error
     */
    @Override
    public String getErrorMessage() {
        // An empty device list, for example after a filter with no match, is reported before the
        // unrecognized-device check.
        if (cboDevice.getItemCount() == 0) {
            return ProjectUIMessages.configurationPropertiesPageContribution_error_noDevices;
        }

        Device device = getSelectedDevice();
        if (device == null) {
            // The selected device type was unrecognized by CCS.
            return NLS.bind(
                ProjectUIMessages.configurationPropertiesPageContribution_msg_deviceNotRecognized,
                cboDevice.getText());
        }

        return super.getErrorMessage();
    }

    /**
     * Returns whether this {@link AbstractModificationSettingsSelector} is complete.
     * Completeness means that a recognized device is selected and the superclass reports
     * completeness as well.
     *
     * @return {@code true} if this instance is complete
     */
    @Override
    public boolean isComplete() {
        if (getSelectedDevice() == null) {
            // The selected device type was unrecognized by CCS.
            return false;
        }

        return super.isComplete();
    }

    public void setIgnoreFocusEvents(boolean ignore) {
        isIgnoreFocusEvents = ignore;
    }

    /**
     * Returns the currently-selected {@link Device}, or {@code null} if the current selection
     * represents a device not recognized by CCS. While the user is using the filter box, the
     * device that was selected when filtering started is returned instead. If this instance
     * has not been fully initialized, the initialization device is returned.
     *
     * @return The currently-selected {@link Device}, or {@code null} if the current selection
     *         represents a device not recognized by CCS
     */
    public Device getSelectedDevice() {
        // Before initialization the combos are not populated yet, so the init-time device is
        // returned.
        if (!isInitialized) return initialDevice;
        Device selectedDevice = (Device) cboDevice.getData(getText(cboDevice));
        // An unknown or unmatched entry returns null even while filtering. A known entry returns
        // the device remembered at filter start, if there is one.
        if (selectedDevice == null) return null;
        if (transientDevice != null) return transientDevice;
        return selectedDevice;
    }

    /**
     * Returns the currently-selected {@link SetupItem} object, or {@code null} if the
     * current selection does not correspond to a known connection.
     *
     * @return The currently-selected {@link SetupItem} object, or {@code null} if the
     *         current selection does not correspond to a known connection
     */
    public SetupItem getSelectedConnection() {
        return (SetupItem) cboConnection.getData(getText(cboConnection));
    }

    private void disableConnectionControls() {
        disable(cboConnection, lblConnection, lblConnectionNote);
    }

    private void enableConnectionControls() {
        enable(cboConnection, lblConnection, lblConnectionNote);
    }
}
