/*
 * A launch configuration tab for choosing a target configuration file, an initialization script
 * and two multi-CPU options. It also holds two check-box trees side by side: one picks which
 * element types are shown (CPUs, non-debug CPUs, routers), and the other lists the target objects
 * of those types so each can be made visible or hidden. initializeFrom restores the checked types,
 * rebuilds the targets tree and then reapplies saved per-object visibility from a compact XML
 * attribute. performApply writes the types back and serializes the tree, storing nothing when it
 * matches a freshly loaded default. createControl must run before initializeFrom, performApply or
 * updateLaunchConfigurationDialog, because they all use both viewers.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.AttributeUtil;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUsWithProjectInfo;
import com.ti.ccstudio.debug.launch.DynamicVariableResolver;
import com.ti.ccstudio.debug.ui.internal.target.config.FilteredTargetData;
import com.ti.ccstudio.debug.ui.internal.target.config.TargetData;
import com.ti.ccstudio.debug.ui.internal.target.config.TargetDataLabelProvider;
import com.ti.ccstudio.debug.ui.internal.target.config.TargetObject;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.CCStudioUIImages;
import com.ti.ccstudio.ui.target.config.TargetConfigUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class MainLaunchTab extends CommonLaunchTab {

    /**
     * Holds the current target DB path and the selected CPU or group. It reports back to this tab
     * through the owner callbacks set up in the constructor, and updateTargetsControl reads its
     * targetDBPath to load target data.
     */
    CPUSelectionHelper cpuSelectionHelper;

    /** CheckboxTreeViewer for the Targets Tree */
    CheckboxTreeViewer targetDataViewer;

    /** CheckboxTreeViewer for the Hide Nodes Tree */
    CheckboxTreeViewer hideNodesViewer;

    /**
     * Content provider currently installed on targetDataViewer. Each updateTargetsControl call
     * replaces it, and it stays null until the first call, which is why initializeTargetDataViewer
     * and applyTargetDataViewer test it before use.
     */
    FilteredTargetData filteredTagetData;

    // indices into "control[]"
    final static int DEFAULT_TARGET_DB_INDEX = 0;
    /**
     * These indices also fix the layout order: createControl builds entries 0 to 2 above the two
     * trees and every entry from 3 on below them.
     */
    final static int TARGET_DB_INDEX = 1;
    final static int INIT_SCRIPT_INDEX = 2;
    final static int SYNC_COMPATIBLE_CPUS_INDEX = 3;

    /**
     * Constructor. Create controls in this launch configuration tab. Changes to the control's value
     * are saved in the corresponding launch config attribute, as defined by "attr" string.
     */
    public MainLaunchTab() {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("MainLaunchTab.MainLaunchTab", IDebugFilter.LAUNCH_DIALOG);
        }

        // Adapter that forwards the helper's dirty flag to this tab. Both target DB name callbacks
        // end in onNewValidTargetDBName, so any new target DB name rebuilds the targets tree.
        cpuSelectionHelper = new CPUSelectionHelper(new CPUSelectionHelper.CPUSelectionHelperOwner() {
            @Override
            public void setDirty(final boolean b) {
                MainLaunchTab.this.setDirty(b);
            }

            @Override
            public void onNewValidTargetDBName() {
                MainLaunchTab.this.onNewValidTargetDBName();
            }

            @Override
            public void onInvalidTargetDBname() {
                MainLaunchTab.this.onNewValidTargetDBName();
            }
        });

        // Five slots: the four named indices plus the shared-console checkbox at slot 4, which has
        // no named constant. createControl's loops depend on this length.
        control = new BaseControl[5];

        control[DEFAULT_TARGET_DB_INDEX] = new CheckButton(this,
                "com.ti.ccstudio.debug.debugModel.ATTR_USE_DEFAULT_TARGET_CONFIG",
                "Use default target configuration");

        control[TARGET_DB_INDEX] = new BrowseGroup(this,
                "com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", "Target Configuration", true);
        // The target configuration path may contain dynamic variables;
        // updateLaunchConfigurationDialog expands them with DynamicVariableResolver before handing
        // the path to the helper.
        getTargetConfigControl().setAllowVariables(true);
        getTargetConfigControl().setFileFilter(new String[] {"Target Configuration (*.ccxml)", "All Files (*)"},
                new String[] {"*.ccxml", "*"});

        // default path for Target Configuration Browse button is user target config
        // directory
        final IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();
        getTargetConfigControl().setFileDefaultPath(store.getString("USER_TARGET_CFG_DIR"));

        // Unlike the target configuration, the script path is created with variables disabled, so
        // no substitution is expected for it.
        control[INIT_SCRIPT_INDEX] = new BrowseGroup(this,
                "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT", "Initialization Script", false/* allowVariables */);
        getScriptControl().setFileFilter(new String[] {"JavaScript Files (*.js)", "All Files (*)"},
                new String[] {"*.js", "*"});

        control[SYNC_COMPATIBLE_CPUS_INDEX] = new CheckButton(this,
                "com.ti.ccstudio.debug.debugModel.ATTR_SYNC_COMPATIBLE_CPUS",
                "Synchronize the properties for all compatible CPUs");

        control[4] = new CheckButton(this, "com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS",
                "Use the same console for the CIO of all CPUs");
    }

    /**
     * @see ILaunchConfigurationTab#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {
        // Four grid columns. The nested tree composite below sets its horizontalSpan from
        // getNumColumns, so it always spans the full width.
        setNumColumns(4);
        final Font font = parent.getFont();
        final Composite comp = new Composite(parent, SWT.NONE);
        final GridLayout topLayout = new GridLayout();
        topLayout.numColumns = getNumColumns();
        comp.setLayout(topLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gd);

        Dialog.applyDialogFont(comp);
        setControl(comp);

        // i have used a composite to ensure that targets are second
        // row in control array (it is not first row of controls in tab)

        for (int i = 0; i < 3; i++) {
            // Builds the default-configuration checkbox, the target configuration browse group and
            // the script browse group, in that order, so they sit above the trees.
            control[i].createControl(comp, font);
        }

        // Two-column composite for the trees: the targets tree fills the left column and the
        // element type tree takes the right one.
        final Composite comp1 = new Composite(comp, SWT.NONE);
        final GridLayout topLayout1 = new GridLayout();
        topLayout1.numColumns = 2;
        comp1.setLayout(topLayout1);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = getNumColumns();
        comp1.setLayoutData(gd);

        Dialog.applyDialogFont(comp1);

        // Creation order sets the column: targets tree first (left), element type tree second
        // (right). Neither call fills the trees; content arrives later through
        // updateTargetsControl.
        createTargetsControl(comp1, font);
        createHideNodesControl(comp1, font);

        // Starts at SYNC_COMPATIBLE_CPUS_INDEX and runs to the end of the array, so the sync
        // checkbox and the shared-console checkbox are placed below the trees.
        for (int i = 3; i < control.length; i++) {
            // sync_cpu, etc. is the next row.
            control[i].createControl(comp, font);
        }
    }

    /**
     * @return Target Configruration (browse) control
     */

    private BrowseGroup getTargetConfigControl() {
        // The cast holds only while the constructor keeps a BrowseGroup at this index.
        return (BrowseGroup) control[TARGET_DB_INDEX];
    }

    /**
     * @return init script browse control
     */

    private BrowseGroup getScriptControl() {
        return (BrowseGroup) control[INIT_SCRIPT_INDEX];
    }

    /**
     * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(final ILaunchConfiguration configuration) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("MainLaunchTab.initializeFrom:" + configuration.getName(),
                    IDebugFilter.LAUNCH_DIALOG);
        }

        // The checked types must be restored before updateTargetsControl, because that rebuild
        // reads hideNodesViewer's checked elements to choose which types the targets tree shows.
        hideNodesViewer.setCheckedElements(new CCSLaunchConfig(configuration).getVisibleConfigElementTypes().toArray());
        // Rebuilds the targets tree so that initializeTargetDataViewer has elements to apply the
        // saved visibility to.
        updateTargetsControl();

        super.initializeFrom(configuration);
        // Reapplies the per-object visibility saved in the configuration onto the tree built
        // above.
        initializeTargetDataViewer(configuration);

        // The value is a Boolean object, so null (attribute missing) is handled by the test below
        // and leaves the browse control enabled.
        final java.lang.Boolean useDefault = SetGetAttributeHelper.getValueBoolean(configuration,
                control[DEFAULT_TARGET_DB_INDEX].getAttr());

        if (useDefault != null && useDefault.booleanValue() == true) {
            // if default target db requested, then
            // disable the Target Configuration control
            getTargetConfigControl().setEnabled(false);
        } else {
            getTargetConfigControl().setEnabled(true);
        }

        // A missing or unreadable sync attribute counts as unchecked.
        cpuSelectionHelper.updateSelectedCPUorGroup(cpuSelectionHelper.persistedCPUorGroup,
                java.lang.Boolean.TRUE.equals(SetGetAttributeHelper.getValueBoolean(configuration,
                        "com.ti.ccstudio.debug.debugModel.ATTR_SYNC_COMPATIBLE_CPUS")), false, null);
        // Last step: passes the configuration to CPUsWithProjectInfo after all the UI state above
        // has been set.
        CPUsWithProjectInfo.updateLaunchConfigIfTargetConfigChangedNoUIOrThorw(configuration);
    }

    /**
     * Reads the compact XML memento, then matches each top-level TargetObject entry against the
     * current filtered elements, recursing into children. Redraw stays off while this runs. The
     * finally block refreshes and redraws even on an early return or a CoreException, which
     * includes XMLMemento's WorkbenchException for malformed XML. The check-state provider then
     * repaints each check mark from the updated visibility.
     */
    void initializeTargetDataViewer(final ILaunchConfiguration configuration) {
        targetDataViewer.getControl().setRedraw(false);
        try {
            final String data = configuration
                    .getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_COMPACT_CONFIG_ELEMENTS",
                            (String) null);
            if (data == null) {
                // Hidden nodes not stored (visible according to defaults)
                return;
            }

            final XMLMemento root = XMLMemento.createReadRoot(new StringReader(data));
            final IMemento[] from = root.getChildren("TargetObject");

            if (from == null) {
                return;
            }

            // The input is this tab, matching setInput(this) in updateTargetsControl. The cast
            // below requires the returned array's runtime type to be TargetObject[].
            final Object[] to = filteredTagetData == null ? null : filteredTagetData.getElements(this);
            if (to == null) {
                return;
            }

            for (int i = 0; i < from.length; i++) {
                initializeTargetObject(from[i], (TargetObject[]) to);
            }

        } catch (final CoreException e) {
            // just leave it uninitialized
        } finally {
            targetDataViewer.refresh();
            targetDataViewer.getControl().setRedraw(true);
        }
    }

    // Propagate the memento (if any) to the target objects nodes, matching them by name and type
    void initializeTargetObject(final IMemento from, final TargetObject[] to) {
        // The memento ID holds the object name. A target matches only when both name and type name
        // are equal, and the first match wins. Example: an entry with ID "CPU0" and type "CPU"
        // matches the element named "CPU0" whose type is CPU. An entry with no match is skipped
        // together with its whole subtree.
        final String name = from.getID();
        final String type = from.getString("type");
        // getBoolean returns a Boolean that is unboxed here, so each entry needs a visible
        // attribute. applyTargetObject writes one for every object.
        final boolean visible = from.getBoolean("visible");
        TargetObject obj = null;
        for (int i = 0; i < to.length; i++) {
            if (name != null && name.equals(to[i].getName()) && type != null &&
                    type.equals(to[i].getType().name())) {
                obj = to[i];
                break;
            }
        }

        if (obj == null) {
            return;
        }

        // The new visibility goes both to the object and to the counterpart that filteredTagetData
        // pairs with it through getMirror, so both views agree. Nothing is done when the value is
        // already equal.
        if (obj.getVisible() != visible) {
            obj.setVisible(visible);
            final TargetObject obj2 = filteredTagetData.getMirror(obj);
            if (obj2 != null) {
                obj2.setVisible(visible);
            }
        }

        // XMLMemento returns an empty array when there are no child entries, so leaf entries end
        // the recursion here.
        final IMemento[] childMementos = from.getChildren("TargetObject");
        final TargetObject[] childTargets = obj.getChildren();
        for (int i = 0; i < childMementos.length; i++) {
            initializeTargetObject(childMementos[i], childTargets);
        }
    }

    /**
     * @see ILaunchConfigurationTab#performApply()
     */
    @Override
    public void performApply(final ILaunchConfigurationWorkingCopy configuration) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("MainLaunchTab.performApply:" + configuration.getName(), IDebugFilter.LAUNCH_DIALOG);
        }

        // Saves the selected CPU through the helper before the tree attributes are written.
        cpuSelectionHelper.applySelectedCPU(configuration);

        // Copies the checked elements into a typed array. This works because the element type
        // tree's content provider only ever supplies ConfigElementType values; any other object
        // would make arraycopy throw ArrayStoreException.
        final Object[] checked = hideNodesViewer.getCheckedElements();
        final ConfigElementType[] values = new ConfigElementType[checked.length];
        System.arraycopy(checked, 0, values, 0, checked.length);
        new CCSLaunchConfigWorkingCopy(configuration).setVisibleConfigElementTypes(values);
        // The same types define the default tree that applyTargetDataViewer compares against.
        applyTargetDataViewer(configuration, values);

        super.performApply(configuration);
    }

    // The states of the targetDataViewer are converted into a memento and associated with
    // the launch configuration
    void applyTargetDataViewer(final ILaunchConfigurationWorkingCopy configuration,
            final ConfigElementType[] showtypes) {

        // Decides whether to store the tree. It builds a fresh TargetData from the same config
        // path, filtered with the same show types, and compares it element by element with the
        // live tree using contentequals. If the attribute is absent and the tree is empty or equal
        // to the defaults, nothing is written. If the new XML equals the stored value, nothing is
        // written. Otherwise the XML is stored, or the attribute is removed when the tree is back
        // at the defaults.
        Object[] filteredElements = null;
        Object[] defaultElements = null;

        if (filteredTagetData != null) {

            filteredElements = filteredTagetData.getElements(this);

            // test to see if the elements are the same as the
            // defaults...

            final TargetData unfilterdefault = new TargetData(filteredTagetData.getTargetData().getConfigPath());
            final FilteredTargetData filterdefault = new FilteredTargetData(unfilterdefault,
                    new HashSet<ConfigElementType>(Arrays.asList(showtypes)));
            defaultElements = filterdefault.getElements(this);

            boolean sameAsDefault = true;

            if (filteredElements == null && defaultElements == null) {
                sameAsDefault = true;
            } else if (filteredElements != null && defaultElements == null ||
                    filteredElements == null && defaultElements != null) {
                sameAsDefault = false;
            } else {
                // Arrays of different lengths are never equal. Same-length arrays must match
                // position by position: two TargetObjects must be contentequals, two nulls pass,
                // and any other pairing fails.
                if (filteredElements.length == defaultElements.length) {
                    for (int i = 0; i < filteredElements.length; i++) {
                        if (filteredElements[i] instanceof TargetObject && defaultElements[i] instanceof TargetObject) {
                            if (!((contentequals((TargetObject) filteredElements[i],
                                    (TargetObject) defaultElements[i])))) {
                                sameAsDefault = false;
                                break;
                            }
                        } else if (filteredElements[i] == null && defaultElements[i] == null) {
                            // fine..
                        } else {
                            sameAsDefault = false;
                            break;
                        }
                    }
                } else {
                    sameAsDefault = false;
                }
            }

            // examine the old compact_elements, only skip
            // this if it does not exsit and we are the
            // same as the default (no selected objects)
            // or if it is the same as the default.

            String old = null;
            try {
                old = configuration.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_COMPACT_CONFIG_ELEMENTS",
                        (String) null);
            } catch (final CoreException e) {
                // A read failure counts as an empty stored value. That gets past the
                // missing-attribute shortcuts below and, because "" never equals the serialized
                // XML, leads to a write.
                old = "";
            }
            if (old == null) {
                if (filteredElements == null) {
                    // Don't cache unless we are saving something..
                    return;
                }
                if (sameAsDefault) {
                    // don't store defaults
                    return;
                }
            }

            try {
                String toSet = null;
                if (filteredElements != null) {
                    // Root element "filteredTargetData" with one nested TargetObject entry per
                    // object, the same shape initializeTargetDataViewer reads back.
                    final XMLMemento root = XMLMemento.createWriteRoot("filteredTargetData");

                    for (int i = 0; i < filteredElements.length; i++) {
                        if (filteredElements[i] instanceof TargetObject) {
                            applyTargetObject((TargetObject) filteredElements[i], root, filteredTagetData);
                        }
                    }
                    final StringWriter sw = new StringWriter(1024);
                    root.save(sw);
                    toSet = sw.toString();
                }

                // When filteredElements is null, toSet stays null and never equals a stored
                // string, so a stored value is then replaced with null.
                if (old != null) {
                    if (old.equals(toSet)) {
                        // not changed.
                        return;
                    }
                }

                // Changed. Save new value

                if (sameAsDefault) {
                    toSet = null; // defaults are stored as a missing attribute
                }

                AttributeUtil.set(configuration, "com.ti.ccstudio.debug.debugModel.ATTR_COMPACT_CONFIG_ELEMENTS",
                        toSet);

            } catch (final IOException e) {
                // for now, just leave it uninitialized
            }
        }
    }

    /**
     * Writes one TargetObject entry (name as ID, type name, visible flag, fullPath) and then
     * recurses depth-first through the children. getMirror must return an object for every node
     * written, because fullPath is read from it.
     */
    static void applyTargetObject(final TargetObject from, final IMemento parent,
            final FilteredTargetData filteredTargetData) {
        final IMemento child = parent.createChild("TargetObject", from.getName());
        child.putString("type", from.getType().name());
        child.putBoolean("visible", from.getVisible());
        child.putString("fullPath", filteredTargetData.getMirror(from).getFullPath());

        // Recurse the children
        final TargetObject[] x = from.getChildren();
        if (x == null) {
            return;
        }

        for (int i = 0; i < x.length; i++) {
            applyTargetObject(x[i], child, filteredTargetData);
        }
    }

    /**
     * Structural equality: name, type name, visibility, then children compared recursively and in
     * order. Null children on both sides are equal, but null versus an empty array is not.
     * Example: two objects both named "CPU0" of type CPU, visible, with children [a, b] and [b,
     * a], return false because order matters.
     */
    static boolean contentequals(final TargetObject first, final TargetObject second) {

        if (first == second) {
            return true;
        }
        if (first != null && second == null || second != null && first == null) {
            return false;
        }

        String name1 = first.getName();
        String name2 = second.getName();

        if (name1 != null && name2 == null || name2 != null && name1 == null) {
            return false;
        }

        if (name1 != null && !name1.equals(name2)) {
            return false;
        }

        name1 = first.getType().name();
        name2 = second.getType().name();

        if (name1 != null && name2 == null || name2 != null && name1 == null) {
            return false;
        }

        if (name1 != null && !name1.equals(name2)) {
            return false;
        }

        final boolean visible1 = first.getVisible();
        final boolean visible2 = second.getVisible();

        if (visible1 != visible2) {
            return false;
        }

        final TargetObject[] children1 = first.getChildren();
        final TargetObject[] children2 = second.getChildren();

        if (children1 != null && children2 == null || children2 != null && children1 == null) {
            return false;
        }

        if (children1 == null && children2 == null) {
            return true;
        }

        if (children1.length != children2.length) {
            return false;
        }

        for (int i = 0; i < children1.length; i++) {
            if (!contentequals(children1[i], children2[i])) {
                return false;
            }
        }

        return true;
    }

    void createTargetsControl(final Composite comp, final Font font) {
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("MainLaunchTab.createTargetsControl", IDebugFilter.LAUNCH_DIALOG);
        }

        // Checking or unchecking a node sets visibility on the TargetObject and on its mirror from
        // the FilteredTargetData content provider, then calls updateLaunchConfigurationDialog.
        // Events for elements that are not TargetObjects are ignored.
        targetDataViewer = new CheckboxTreeViewer(comp, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        targetDataViewer.getControl().setLayoutData(gd);
        targetDataViewer.getControl().setFont(font);
        targetDataViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(final CheckStateChangedEvent event) {
                final Object e = event.getElement();
                final Object v = event.getSource();
                if (e instanceof TargetObject && v instanceof CheckboxTreeViewer) {
                    ((TargetObject) e).setVisible(event.getChecked());

                    if (((CheckboxTreeViewer) v).getContentProvider() instanceof FilteredTargetData) {
                        final TargetObject y = ((FilteredTargetData) ((CheckboxTreeViewer) v).getContentProvider())
                                .getMirror((TargetObject) e);
                        if (y != null) {
                            y.setVisible(event.getChecked());
                        }
                    }
                    updateLaunchConfigurationDialog();
                }
            }
        });
        targetDataViewer.setLabelProvider(new TargetDataLabelProvider());
        // Check marks are derived from TargetObject visibility rather than stored in the viewer,
        // so refresh() is enough to show changed visibility. Elements that are not TargetObjects
        // show unchecked.
        targetDataViewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isGrayed(final Object element) {
                // no grayed state allowed
                return false;
            }

            @Override
            public boolean isChecked(final Object element) {
                if (element instanceof TargetObject) {
                    return ((TargetObject) element).getVisible();
                }
                return false;
            }
        });
    }

    /**
     * Cache of loaded TargetData keyed by target DB path, ":" and the launch configuration name,
     * for example "a.ccxml:MyDebug". Only data whose root has children is cached, so a path that
     * produced nothing is loaded again on the next call.
     */
    private HashMap<String, TargetData> goodTargetDataMap;

    private TargetData getOrCreateTargetData(final String targetdbpath, final String lcName) {

        if (goodTargetDataMap == null) {
            goodTargetDataMap = new HashMap<String, TargetData>();
        }

        final TargetData found = goodTargetDataMap.get(targetdbpath + ":" + lcName);
        if (found != null) {
            return found;
        }

        final TargetData unfilteredData = new TargetData(targetdbpath);

        // only cache target data that has content
        if (unfilteredData.getRoot() != null && unfilteredData.getRoot().hasChildren()) {
            goodTargetDataMap.put(targetdbpath + ":" + lcName, unfilteredData);
        }
        return unfilteredData;
    }

    void updateTargetsControl() {

        // With no current configuration, or one without a name, the cache key uses an empty name.
        String fromName = "";

        if (currentFromConfiguration != null) {
            fromName = currentFromConfiguration.getName();
        }

        if (fromName == null) {
            fromName = "";
        }

        // Builds a FilteredTargetData from the helper's path and the types checked in
        // hideNodesViewer, and installs it as the viewer's content with this tab as input. It
        // expands every node with redraw off, then asks the helper to refresh its filtered CPU
        // list.
        final TargetData unfilteredData = getOrCreateTargetData(cpuSelectionHelper.targetDBPath, fromName);
        final HashSet<ConfigElementType> showTypes = new HashSet<ConfigElementType>();
        final Object[] checked = hideNodesViewer.getCheckedElements();

        for (int i = 0; i < checked.length; i++) {
            if (checked[i] instanceof ConfigElementType) {
                showTypes.add((ConfigElementType) checked[i]);
            }
        }

        filteredTagetData = new FilteredTargetData(unfilteredData, showTypes);
        targetDataViewer.getControl().setRedraw(false);
        targetDataViewer.setContentProvider(filteredTagetData);
        targetDataViewer.setInput(this);
        targetDataViewer.expandAll();
        targetDataViewer.getControl().setRedraw(true);
        cpuSelectionHelper.setFilteredCPUList();
    }

    private enum NodeTypeSupport {
        FULL, CPU_NONDEBUG, CPU_NONDEBUG_ROUTER
    };

    /**
     * Fixed at CPU_NONDEBUG_ROUTER, so the element type tree offers three rows: CPU, non-debug CPU
     * and router. FULL would offer every type from CCSLaunchConfig.
     */
    private static NodeTypeSupport nodeTypeSupport = NodeTypeSupport.CPU_NONDEBUG_ROUTER;

    /**
     * Labels each element type with its plural name and image, and fills only column 0.
     */
    class HideNodesLabelProvider extends LabelProvider implements ITableLabelProvider {
        public HideNodesLabelProvider() {
        }

        @Override
        public String getText(final Object obj) {
            if (obj instanceof ConfigElementType) {
                return TargetConfigUtils.getNamePlural((ConfigElementType) obj);
            }
            return null;
        }

        @Override
        public Image getImage(final Object obj) {
            if (obj instanceof ConfigElementType) {
                return TargetConfigUtils.getImage((ConfigElementType) obj);
            }
            return null;
        }

        @Override
        public Image getColumnImage(final Object element, final int columnIndex) {
            if (columnIndex == 0) {
                return getImage(element);
            }
            return null;
        }

        @Override
        public String getColumnText(final Object element, final int columnIndex) {
            if (columnIndex == 0) {
                return getText(element);
            }
            return "";
        }
    }

    /**
     * Flat, one-level tree. Any element that is not a ConfigElementType is taken as the root (this
     * tab, given setInput(this)) and remembered in topParent so getParent can return it for each
     * type. Types themselves are leaves.
     */
    class HideNodesContentProvider implements ITreeContentProvider {

        private Object topParent;

        @Override
        public Object[] getChildren(final Object parentElement) {
            // Any ConfigElementType element gets null here, matching hasChildren returning false
            // for types.
            if (!(parentElement instanceof ConfigElementType)) {
                topParent = parentElement;
                switch (nodeTypeSupport) {
                    case FULL:
                        return CCSLaunchConfig.getAllConfigElementTypes();
                    case CPU_NONDEBUG:
                        return new ConfigElementType[] {ConfigElementType.CPU, ConfigElementType.NON_DEBUG_CPU};
                    case CPU_NONDEBUG_ROUTER:
                        return new ConfigElementType[] {ConfigElementType.CPU, ConfigElementType.NON_DEBUG_CPU,
                                ConfigElementType.ROUTER};
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        public Object getParent(final Object element) {
            if (!(element instanceof ConfigElementType)) {// Must be the peer top
                return null;
            }
            return topParent;
        }

        @Override
        public boolean hasChildren(final Object element) {
            if (!(element instanceof ConfigElementType)) {// Must be the peer top
                return true;
            }
            return false;
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            return getChildren(inputElement);
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }
    }

    void createHideNodesControl(final Composite comp, final Font font) {
        // setInput(this) makes the viewer ask getElements, and so getChildren, for the type list.
        // Every check change rebuilds the targets tree with the new type set, then updates the
        // dialog.
        hideNodesViewer = new CheckboxTreeViewer(comp, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        hideNodesViewer.setContentProvider(new HideNodesContentProvider());
        hideNodesViewer.setLabelProvider(new HideNodesLabelProvider());
        hideNodesViewer.setInput(this);

        hideNodesViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(final CheckStateChangedEvent event) {
                updateTargetsControl();
                updateLaunchConfigurationDialog();
            }
        });

        // Aligned to the end and grabbing only vertical space, so this narrow list sits to the
        // right of the targets tree, which fills both ways.
        final GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_END
                | GridData.GRAB_VERTICAL);

        hideNodesViewer.getControl().setLayoutData(gd);
        hideNodesViewer.getControl().setFont(font);
        // for simple check boxes, we don't show subcribe lines.
        final Tree t = (Tree) hideNodesViewer.getControl();
        t.setLinesVisible(false);
    }

    /**
     * @see com.ti.ccstudio.debug.ui.launch.CommonLaunchTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(final ILaunchConfigurationWorkingCopy configuration) {
    }

    /**
     * @return tab item text.
     */
    @Override
    public String getName() {
        return Messages.CCSMainTab_6;
    }

    /**
     * @return tab icon.
     */
    @Override
    public Image getImage() {
        return CCStudioUIImages.getImage("IMG_OBJ_APP");
    }

    /**
     * Rebuilds the targets tree for the helper's current path; the debug call here is made without
     * the DEBUG guard used elsewhere.
     */
    void onNewValidTargetDBName() {
        CCSDebugPlugin.debug("MainLaunchTab.onNewValidTargetDBName", IDebugFilter.LAUNCH_DIALOG);
        updateTargetsControl();
    }

    void onInvalidTargetDBname() {
        CCSDebugPlugin.debug("MainLaunchTab.onInvalidTargetDBname", IDebugFilter.LAUNCH_DIALOG);
        updateTargetsControl();
    }

    /**
     * Update state of some UI controls after calling parent implemenentation of this method.
     */
    @Override
    public void updateLaunchConfigurationDialog() {
        super.updateLaunchConfigurationDialog();

        String newPath = null;

        // When the default checkbox is selected, the path comes from the
        // TargetConfigurationManager default file and the browse control is disabled; the text
        // field is rewritten only if it differs. A missing or empty default leaves newPath null.
        // Then, as when the checkbox is off, the control's own value is used with variables
        // expanded, for example "${workspace_loc:/proj/a.ccxml}".
        if (((CheckButton) control[DEFAULT_TARGET_DB_INDEX]).button.getSelection() == true) {
            // if default target db requested, then
            // set default target db
            final IPath configFile = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
            if (configFile != null) {
                newPath = configFile.toOSString();
            }

            // disable the Targets Browse control
            getTargetConfigControl().setEnabled(false);
            if (newPath == null || newPath.length() == 0) {
                newPath = null;
            }

            else if (!(getTargetConfigControl().getControlValue().equals(newPath))) {
                // need to update UI
                getTargetConfigControl().text.setText(newPath);
            }
        } else {
            // enable the Targets Browse control
            getTargetConfigControl().setEnabled(true);
        }

        if (newPath == null) {
            // no default path available or default unchecked: use the control's value
            newPath = getTargetConfigControl().getControlValue();
            // .. we will expand any variables
            newPath = DynamicVariableResolver.performStringSubstitution(newPath);
        }

        // The control's validity is passed with the path so the helper can tell a usable target DB
        // from an invalid one.
        final boolean newValid = getTargetConfigControl().isValid(false);
        cpuSelectionHelper.setTargetDBPath(newPath, newValid);

        // The grouping follows the live checkbox here, whereas initializeFrom reads it from the
        // stored attribute.
        final boolean newGroupOn = ((CheckButton) control[SYNC_COMPATIBLE_CPUS_INDEX]).button
                .getSelection();
        cpuSelectionHelper.updateSelectedCPUorGroup(newGroupOn, currentFromConfiguration);
    }
};
