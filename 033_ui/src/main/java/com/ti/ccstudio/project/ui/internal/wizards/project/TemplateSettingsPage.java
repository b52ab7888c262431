/*
 * Hosts per-device settings forms (IInjectedPage) in a wizard page. With no context device they go
 * in a TabFolder, ordered by each device's position in the current Target; with a context device
 * the form is placed directly in the page composite. reset records the Target and its device
 * ordinals, and addInjectedPage registers a form, building its controls only once createControl
 * has run; createControl then builds any forms registered earlier. Messages, completion, title and
 * description come from the registered forms. The target and connection combos are read-only
 * copies of the ProjectSettingsPage selections, refreshed in setVisible, and the device of a
 * selected tab is reported back to that page.
 */
package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;
import com.ti.common.ui.util.CommonUIUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class TemplateSettingsPage implements IWizardPage, IMessageProvider {
    /**
     * Data key for the Device represented by a specific tab.
     */
    private static final String DATA__DEVICE = "CCS.DEVICE"; //$NON-NLS-1$

    /**
     * Data key for the Device ordinal (order in the Target) represented by a
     * specific tab.
     */
    private static final String DATA__DEVICE_ORDINAL = "CCS.DEVICE_ORDINAL"; //$NON-NLS-1$

    /**
     * Null when built through the context-device constructor, so every use of it must be guarded
     * or limited to the tabbed (no context device) mode.
     */
    private final ProjectSettingsPage page_projectSettings;
    private final Device              contextDevice;

    private IWizard     wizard;
    private IWizardPage previousPage;
    private Composite   pageControl;

    /**
     * These three widgets are created only when contextDevice is null and stay null otherwise.
     */
    private Combo    cboTarget;
    private Combo    cboConnection;
    private TabFolder tabFolder;

    /** The currently-set Target. May be {@code null}. */
    private Target currentTarget;

    /**
     * Maps Devices to their corresponding Injected Form.
     *
     */
    private final Map<Device, IInjectedPage> injectedPageRegistry = new HashMap<Device, IInjectedPage>();

    /**
     * Maps Injected Forms to their corresponding Tabs.
     *
     */
    private final Map<IInjectedPage, TabItem> injectedPagesToTabs = new LinkedHashMap<IInjectedPage, TabItem>();

    /**
     * Filled by reset with each device's position in target.getDevices(), starting at 0; used to
     * keep tabs sorted.
     */
    private final Map<Device, Integer> deviceOrdinals = new HashMap<Device, Integer>();

    /**
     * Set at the end of createControl; until then addInjectedPage only records forms in the
     * registry.
     */
    private boolean isCreated;
    /**
     * Last value given to setVisible; it gates onTabItemSelected and picks the branch taken in
     * isPageComplete.
     */
    private boolean isVisible;

    /**
     * Disallow an editable device list? Has effect only if {@link #contextDevice} is <code>null</code>.
     */
    private boolean flag_disallowDeviceEdit;

    /**
     * Constructor for the context-aware version of this page.
     */
    public TemplateSettingsPage(Device device) {
        // No project settings page and no command, so flag_disallowDeviceEdit stays false.
        this(null, device, null);
    }

    public TemplateSettingsPage(ProjectSettingsPage page_projectSettings, CCSProjectCreationCommand cmd) {
        this(page_projectSettings, null, cmd);
    }

    private TemplateSettingsPage(ProjectSettingsPage page_projectSettings, Device contextDevice, CCSProjectCreationCommand cmd) {
        this.page_projectSettings = page_projectSettings;
        this.contextDevice = contextDevice;

        if (cmd != null) {
            // The flag is set only when the bit with value 8 is set in wizardFlags; with a null
            // command it keeps its default of false.
            flag_disallowDeviceEdit = (cmd.wizardFlags & 8) != 0;
        }
    }

    /**
     * Replaces the target and rebuilds the ordinals; forms and tabs already registered are kept.
     * For devices [A, B], A maps to 0 and B to 1; a null target leaves the map empty.
     */
    public void reset(Target target) {
        this.currentTarget = target;

        deviceOrdinals.clear();

        int ordinal = 0;
        if (target != null) {
            for (Device device : target.getDevices())
                deviceOrdinals.put(device, ordinal++);
        }
    }


    @Override
    public void dispose() {}

    @Override
    public void setWizard(IWizard newWizard) {
        this.wizard = newWizard;
    }

    @Override
    public IWizard getWizard() {
        return wizard;
    }

    @Override
    public void createControl(Composite parent) {
        pageControl = new Composite(parent, SWT.NONE);
        pageControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        pageControl.setLayout(new GridLayout());

        // Tabbed mode builds the selectors and the tab folder; context mode only zeroes the
        // margins so the single form fills the page.
        if (contextDevice == null) {
            // Target/connection selectors

            Composite cmpTarget = new Composite(pageControl, SWT.NONE);
            cmpTarget.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
            cmpTarget.setLayout(new GridLayout(2, false));

            // Target selector

            Label lblTarget = new Label(cmpTarget, SWT.NONE);
            lblTarget.setText(ProjectUIMessages.targetSelector_target);

            Composite cmpSplit = new Composite(cmpTarget, SWT.NONE);
            cmpSplit.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
            GridLayout glSplit = new GridLayout(2, true);
            glSplit.marginWidth = 0;
            glSplit.marginHeight = 0;
            cmpSplit.setLayout(glSplit);

            Combo cboFilter = new Combo(cmpSplit, SWT.NONE);
            cboFilter.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
            // Created disabled and never filled here, so it only occupies layout space.
            cboFilter.setEnabled(false);

            // Read-only and disabled: it just displays the target name copied in setVisible.
            cboTarget = new Combo(cmpSplit, SWT.READ_ONLY);
            cboTarget.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
            cboTarget.setEnabled(false);

            { // Connection selector

                Label lblConnection = new Label(cmpTarget, SWT.NONE);
                lblConnection.setText(ProjectUIMessages.configurationPropertiesPageContribution_connection);

                cboConnection = new Combo(cmpTarget, SWT.READ_ONLY);
                cboConnection.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
                cboConnection.setEnabled(false);
            }

            // The filter combo is excluded from layout and hidden, and the target combo spans both
            // columns of the two-equal-column split.
            if (flag_disallowDeviceEdit) {
                ((GridData) cboFilter.getLayoutData()).exclude = true;
                ((GridData) cboTarget.getLayoutData()).horizontalSpan = 2;

                cboFilter.setVisible(false);
            }

            CommonUIUtil.createSpace(pageControl);

            // Configuration property tabs

            tabFolder = new TabFolder(pageControl, SWT.NONE);
            tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
            tabFolder.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    onTabItemSelected(tabFolder.getItem(tabFolder.getSelectionIndex()));
                }
            });
        } else {
            GridLayout glPageControl = (GridLayout) pageControl.getLayout();
            glPageControl.marginWidth = 0;
            glPageControl.marginHeight = 0;
        }

        // Registers the help context on pageControl, which getControl returns.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.ti.ccstudio.project.ui.new_project_wizard__project_settings");

        // Must be set before the loop below, otherwise addInjectedPage would return at its
        // isCreated check and no tab would be built.
        isCreated = true;

        // If injected pages have already been registered, display them now
        if (currentTarget != null) {
            // Walks devices in target order so each insertion lands after tabs of lower ordinal;
            // devices without a registered form are skipped.
            for (Device device : currentTarget.getDevices()) {
                IInjectedPage page = injectedPageRegistry.get(device);
                if (page == null)
                    continue;

                addInjectedPage(device, page);
            }
        }
    }

    private void onTabItemSelected(TabItem ti) {
        // Ignored while hidden, and in context mode where there is no project settings page to
        // notify.
        if (!isVisible || page_projectSettings == null)
            return;

        Device tabDevice = (Device) ti.getData(DATA__DEVICE);
        if (tabDevice != null)
            page_projectSettings.setCurrentlyViewedDevice(tabDevice);
    }

    @Override
    public Control getControl() {
        return pageControl;
    }

    /**
     * The registry is keyed by device, so registering a second form for the same device replaces
     * the first in the map.
     */
    public void addInjectedPage(Device device, IInjectedPage page) {
        injectedPageRegistry.put(device, page);

        if (!isCreated)
            return;

        if (contextDevice == null)
        {
            // Retrieve the device's ordinal (-1 if deviceOrdinals is empty)
            int deviceOrdinal = (deviceOrdinals.isEmpty() ? -1 : deviceOrdinals.get(device));

            // Find the tab index for the new form based on the corresponding
            // device ordinal.

            int tabIndex = 0;

            // tabIndex counts the leading tabs with a lower ordinal. With existing tabs at
            // ordinals 0 and 2 and a new ordinal of 1, the loop stops at the second tab, giving
            // index 1. An ordinal of -1 stops at the first tab, giving index 0.
            for (TabItem ti : tabFolder.getItems()) {
                int tabDeviceOrdinal = (Integer) ti.getData(DATA__DEVICE_ORDINAL);

                if (tabDeviceOrdinal >= deviceOrdinal)
                    break;

                tabIndex++;
            }

            // Get label for the tab
            String isaName = device.getISA().getName();
            String familyName = device.getISAFamily().getName();

            // Shows only the ISA name when it matches the family name, else "ISA [family]".
            String tabLabel = (isaName.equals(familyName) ? isaName : MessageFormat.format("{0} [{1}]", isaName, familyName )); //$NON-NLS-1$

            // Create and initialize the injected form's tab.

            TabItem ti = new TabItem(tabFolder, SWT.NONE, tabIndex);
            ti.setText(tabLabel);
            // The form builds its controls with the tab folder as parent, as TabItem.setControl
            // requires.
            ti.setControl(page.createControls(tabFolder));
            ti.setData(DATA__DEVICE, device);
            ti.setData(DATA__DEVICE_ORDINAL, deviceOrdinal);

            // Lets removeInjectedPage and isPageComplete find this form's tab.
            injectedPagesToTabs.put(page, ti);

            page.initializeControls();
            // Reports the new tab's device to the project settings page even though the folder's
            // selection is not changed here.
            onTabItemSelected(ti);
        } else // If a context device exists (specified in ctor), display in
               // (presumably) generated project page.
        {
            // Context mode: controls go straight into pageControl with no tab bookkeeping.
            page.createControls(pageControl);
            page.initializeControls();
        }
    }

    /**
     * Disposes the device's form and its tab if one exists; devices with no registered form are
     * ignored.
     */
    public void removeInjectedPage(Device device) {
        IInjectedPage page = injectedPageRegistry.remove(device);
        if (page == null)
            return;

        page.dispose();

        TabItem ti = injectedPagesToTabs.remove(page);
        if (ti != null)
            ti.dispose();
    }

    @Override
    public String getMessage() {
        String msg;

        // Precedence is error, then warning, then the description of the current form.
        if ((msg = getErrorMessage()) != null)
            return msg;

        if ((msg = getWarningMessage()) != null)
            return msg;

        return getDescription();
    }

    @Override
    public int getMessageType() {
        String msg;

        // Same precedence as getMessage, mapped to a message type.
        if ((msg = getErrorMessage()) != null)
            return IMessageProvider.ERROR;

        if ((msg = getWarningMessage()) != null)
            return IMessageProvider.WARNING;

        return IMessageProvider.NONE;
    }

    @Override
    public String getErrorMessage() {
        String msg;

        // Returns the first non-null message in HashMap iteration order, so when several forms
        // report errors, which one wins does not follow device order.
        for (IInjectedPage page : injectedPageRegistry.values()) {
            msg = page.getErrorMessage();

            if (msg != null)
                return msg;
        }

        return null;
    }

    public String getWarningMessage() {
        String msg;

        for (IInjectedPage page : injectedPageRegistry.values()) {
            msg = page.getWarningMessage();

            if (msg != null)
                return msg;
        }

        return null;
    }

    @Override
    public boolean isPageComplete() {
        boolean isComplete = true;

        // If this page is global (no device context available), iterate over the managed forms and check their completion,
        // highlighting tabs with the complete/incomplete state.
        if (!isVisible || contextDevice != null) {
            for (IInjectedPage page : injectedPageRegistry.values())
                if (!page.isPageComplete())
                    return false; // highlighted or not, we can't complete if any pages aren't complete
        } else {
            for (IInjectedPage page : injectedPagesToTabs.keySet()) {
                TabItem tab = injectedPagesToTabs.get(page);

                // Resets to the default icon first, so a tab whose form has since become complete
                // loses its error overlay.
                tab.setImage(ProjectUIImages.getImage("icons/obj16/new_project.gif"));

                if (!page.isPageComplete()) {
                    // A form that is incomplete but has no error message keeps the default icon
                    // yet still blocks completion.
                    if (page.getErrorMessage() != null) {
                        tab.setImage(ProjectUIImages.getImageWithOverlay(ProjectUIImages.getImage("icons/obj16/project.gif"),
                                "icons/ovr16/error_ovr.gif"));
                    }

                    isComplete = false;
                }
            }
        }

        return isComplete;
    }

    /**
     * Returns whether this page has any sub-tabs to display.
     */
    public boolean hasTabsToDisplay() {
        // Counts every registered form, including ones not yet given a tab because the controls do
        // not exist.
        return !injectedPageRegistry.isEmpty();
    }

    @Override
    public Image getImage() {
        // Requires setWizard to have been called first.
        return wizard.getDefaultPageImage();
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        // Uses the context device, else the device of the selected tab; with no matching form
        // (such as no selection) the generic title is used.
        Device device = contextDevice;

        if (device == null && tabFolder != null) {
            TabItem ti = (tabFolder.getSelectionIndex() >= 0 ? tabFolder.getItem(tabFolder.getSelectionIndex()) : null);

            if (ti != null)
                device = (Device) ti.getData(DATA__DEVICE);
        }

        // HashMap accepts a null key, so a null device simply finds no form here.
        IInjectedPage page = injectedPageRegistry.get(device);
        if (page != null)
            return page.getName();

        return ProjectUIMessages.projectSettingsPage_title;
    }

    @Override
    public String getDescription() {
        // Resolves the device the same way as getTitle.
        Device device = contextDevice;

        if (device == null && tabFolder != null) {
            TabItem ti = (tabFolder.getSelectionIndex() >= 0 ? tabFolder.getItem(tabFolder.getSelectionIndex()) : null);

            if (ti != null)
                device = (Device) ti.getData(DATA__DEVICE);
        }

        IInjectedPage page = injectedPageRegistry.get(device);
        if (page != null)
            return page.getDescription();

        return ProjectUIMessages.projectSettingsPage_description;
    }

    @Override
    public void performHelp() {}

    /**
     * Title and description are derived from the forms, so the setters ignore their arguments.
     */
    @Override
    public void setDescription(String description) {}

    @Override
    public void setImageDescriptor(ImageDescriptor image) {}

    @Override
    public void setTitle(String title) {}

    @Override
    public void setVisible(boolean visible) {
        this.isVisible = visible;

        // pageControl comes from createControl, which must run before the page is shown.
        pageControl.setVisible(visible);

        for (IInjectedPage page : injectedPageRegistry.values())
            page.setVisible(visible);

        // In tabbed mode the target and connection are copied into single-item combos; a null
        // selection leaves the previous contents. Then the tab for the device last viewed on the
        // project settings page is selected.
        if (visible) {
            if (contextDevice == null) {
                Target target = page_projectSettings.getSelectedTarget();
                if (target != null) {
                    cboTarget.removeAll();
                    cboTarget.add(target.getName());
                    cboTarget.select(0);
                }

                SystemSetupWriter.SetupItem connection = page_projectSettings.getSelectedConnection();
                if (connection != null) {
                    cboConnection.removeAll();
                    cboConnection.add(connection.name);
                    cboConnection.select(0);
                }

                IInjectedPage pageToSelect = injectedPageRegistry.get(page_projectSettings.getCurrentlyViewedDevice());
                if (pageToSelect != null) {
                    TabItem ti = injectedPagesToTabs.get(pageToSelect);
                    if (ti != null)
                        tabFolder.setSelection(ti);
                }
            } else {
                // Context mode re-lays out pageControl so the form's controls are sized correctly.
                CommonUIUtil.repack(pageControl);
            }
        }
    }

    @Override
    public void setPreviousPage(IWizardPage page) {
        this.previousPage = page;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return previousPage;
    }

    @Override
    public IWizardPage getNextPage() {
        // This page is always last: it offers no next page and never allows flipping forward.
        return null;
    }

    @Override
    public boolean canFlipToNextPage() {
        return false;
    }
}
