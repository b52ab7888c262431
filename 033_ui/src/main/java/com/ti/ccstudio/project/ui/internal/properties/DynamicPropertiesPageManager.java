package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.ui.internal.properties.BasePropertyNode;
import com.ti.common.ui.util.CommonUIUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

/**
 * This class is responsible for showing the project build settings dialog with a CCS look and feel instead of a CDT
 * look and feel. Unnecessary nodes and/or options are hidden by default. An advanced mode is available if needed.
 */
public class DynamicPropertiesPageManager {
    private static final Set<String> HIDDEN_NODE_IDS = new HashSet<String>();
    static {
        HIDDEN_NODE_IDS.add("org.eclipse.cdt.managedbuilder.ui.properties.Page_head_build"); //$NON-NLS-1$
        HIDDEN_NODE_IDS.add("org.eclipse.cdt.ui.newui.Page_head_general"); //$NON-NLS-1$
        HIDDEN_NODE_IDS.add("org.eclipse.ui.propertypages.project.reference"); //$NON-NLS-1$
        HIDDEN_NODE_IDS.add("org.eclipse.ltk.ui.refactoring.property.page"); //$NON-NLS-1$
        HIDDEN_NODE_IDS.add("org.eclipse.ui.externaltools.propertypages.BuilderPropertyPage"); //$NON-NLS-1$
        HIDDEN_NODE_IDS.add("org.eclipse.debug.ui.properties.defaultLaunchConfigurations"); //$NON-NLS-1$
    }

    private static final Set<String> ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS = new HashSet<String>();
    static {
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("org.eclipse.ui.propertypages.info.file"); //$NON-NLS-1$
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("org.eclipse.ui.propertypages.project.reference"); //$NON-NLS-1$
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("org.eclipse.ltk.ui.refactoring.property.page"); //$NON-NLS-1$
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("org.eclipse.ui.externaltools.propertypages.BuilderPropertyPage"); //$NON-NLS-1$
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("org.eclipse.debug.ui.properties.defaultLaunchConfigurations"); //$NON-NLS-1$
        ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.add("com.ti.ccstudio.debug.ui.project.debug.property"); //$NON-NLS-1$
    }

    private static final String DEFAULT_NODE_ID = "com.ti.ccstudio.project.ui.properties.general"; //$NON-NLS-1$

    private static final String STG_SECTION = DynamicPropertiesPageManager.class.getName();

    private static final String STG__VIEW_ADVANCED = "CCS.VIEW_ADVANCED"; //$NON-NLS-1$

    private static final String DATA__IS_CUSTOMIZED = "CCS.IS_CUSTOMIZED"; //$NON-NLS-1$

    public static final DynamicPropertiesPageManager INSTANCE;
    static {
        INSTANCE = new DynamicPropertiesPageManager();
    }

    private final CustomViewerFilter nodeFilter = new CustomViewerFilter();
    private final Map<String, Set<PreferenceNode>> contributedNodeMap = new HashMap<String, Set<PreferenceNode>>();
    private PreferenceDialog dialog;
    private IResource selectedResource;
    private IConfiguration currentConfiguration;
    private IDialogSettings dialogSettings;
    private String lastDisplayedNodePath = DEFAULT_NODE_ID;
    private boolean isInitialized;
    private boolean showBuildOptionsOnly;

    /**
     * Applies the CCS customizations to the property dialog of a CCS project when its shell is activated.
     */
    private class ShellActivationListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            if (event.widget == null) {
                // No widget
                return;
            }

            Object data = event.widget.getData();
            if (!(data instanceof PropertyDialog)) {
                // Not a PropertyDialog
                return;
            }

            PropertyDialog dialog = (PropertyDialog) data;
            ISelection s = dialog.getSelection();
            if (!(s instanceof IStructuredSelection)) {
                // Not structured
                return;
            }

            Object element = s;
            // Unwraps nested structured selections until a non-selection element is reached; an
            // empty selection yields null, and null then fails both instanceof checks.
            while (element instanceof IStructuredSelection) {
                element = ((IStructuredSelection) element).getFirstElement();
            }

            IResource resource = null;
            if (element instanceof IResource) {
                resource = (IResource) element;
            } else if (element instanceof IAdaptable) {
                resource = ((IAdaptable) element).getAdapter(IResource.class);
            }

            if (resource != null) {
                // Only resources in CCS projects get the customized dialog; every other property
                // dialog is left as it is.
                if (ProjectCoreUtils.isCCSProject(resource.getProject())) {
                    applyCustomizations(dialog, resource);
                }
            }
        }
    }

    /**
     * This filter hides nodes of the properties tree. In the default mode, the nodes listed as hidden are filtered
     * out. In the build options only mode, only CCS nodes are shown, plus, in the advanced view, the nodes not listed
     * as hidden for that mode.
     */
    private class CustomViewerFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Not in show build options only mode?
            if (!showBuildOptionsOnly) {
                // Always show BasePropertyNode instances
                if (element instanceof BasePropertyNode) {
                    return true;
                }

                // Show if the page has not been hidden
                if (element instanceof IPreferenceNode) {
                    return !HIDDEN_NODE_IDS.contains(((IPreferenceNode) element).getId());
                }

                // Anything else - just show it
                return true;
            }

            // Always show BasePropertyNode instances
            if (element instanceof BasePropertyNode) {
                return true;
            }

            // Show if the page has not been hidden and view advanced option is enabled
            if (element instanceof IPreferenceNode) {
                // In build options only mode, non-CCS pages appear only in the advanced view, and
                // then only if they are not in the advanced hidden list.
                if (dialogSettings.getBoolean(STG__VIEW_ADVANCED)) {
                    return !ADVANCED_BUILD_OPTIONS_HIDDEN_NODE_IDS.contains(((IPreferenceNode) element).getId());
                }

                return false;
            }

            // Anything else - just hide it
            return false;
        }
    }

    /**
     * This class creates a button bar link which is toggled on/off to display basic or advanced project properties.
     */
    private class ViewModeToggle {
        private Link lnk;

        public ViewModeToggle(Composite parent) {
            // If test mode, then force the advanced view flag
            String stgViewAdvanced = dialogSettings.get(STG__VIEW_ADVANCED);
            // The test mode default is applied only when the setting has never been stored, so a
            // value chosen by the user is never overwritten.
            if (stgViewAdvanced == null) {
                if (CommonCorePlugin.inTestMode()) {
                    dialogSettings.put(STG__VIEW_ADVANCED, true);
                }
            }

            // Create the UI
            createControl(parent);

            if (showBuildOptionsOnly) {
                // In build options only mode the filter is always installed
                dialog.getTreeViewer().addFilter(nodeFilter);
            }

            // Set the appropriate initial state
            update();
        }

        private void createControl(Composite parent) {
            lnk = new Link(parent, SWT.NONE);
            GridData gd = new GridData();
            gd.horizontalIndent = 10;
            lnk.setLayoutData(gd);

            lnk.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Flip the view advanced flag
                    boolean isAdvanced = dialogSettings.getBoolean(STG__VIEW_ADVANCED);
                    dialogSettings.put(STG__VIEW_ADVANCED, !isAdvanced);

                    // Update the UI state
                    update();
                }
            });
        }

        private void update() {
            if (!showBuildOptionsOnly) {
                // In default mode
                if (dialogSettings.getBoolean(STG__VIEW_ADVANCED)) {
                    // View advanced ==> show all pages and show advanced button text
                    dialog.getTreeViewer().removeFilter(nodeFilter);
                    lnk.setText(ProjectUIMessages.dynamicPropertiesPageManager_hideAdvancedSettings);
                } else {
                    // View basic ==> hide advanced pages and show basic button text
                    dialog.getTreeViewer().addFilter(nodeFilter);
                    lnk.setText(ProjectUIMessages.dynamicPropertiesPageManager_showAdvancedSettings);
                }
            } else {
                // In build options only mode
                if (dialogSettings.getBoolean(STG__VIEW_ADVANCED)) {
                    // View advanced ==> show advanced button text
                    lnk.setText(ProjectUIMessages.dynamicPropertiesPageManager_hideAdvancedSettings);
                } else {
                    // View basic ==> show basic button text
                    lnk.setText(ProjectUIMessages.dynamicPropertiesPageManager_showAdvancedSettings);
                }

                // The filter result depends on the advanced flag, so the viewer must be refreshed
                // after the flag is toggled.
                dialog.getTreeViewer().refresh();
            }

            // The preceding UI changes may have changed the size of the dialog.
            // Re-pack so that the size of the dialog is optimally small.
            CommonUIUtil.repack(lnk.getParent());

            // Filtering can remove the selected node. An empty selection is taken as that case,
            // and the default node is selected instead.
            if (dialog.getTreeViewer().getSelection().isEmpty()) {
                // The last displayed node became hidden. Switch to default.
                initializeNodeSelection();
            }

            // Make sure treeViewer has the focus
            dialog.getTreeViewer().getTree().setFocus();
        }
    }

    /**
     * This class is intended to spy on the active configuration while it is being changed by CDT. We infer this by
     * looking at the active resource description as the page loads data.
     */
    private class PropertiesDialogSpy extends AbstractPage {
        public PropertiesDialogSpy() {
            setElement(selectedResource);
            setControl(dialog.getShell());
            // Marks the spy as having a configuration shown, so that CDT treats it as a page that
            // follows the configuration selection.
            displayedConfig = true;

            // Seed the resource description
            CDTPropertyManager.getProjectDescription(this, selectedResource.getProject());

            // If the user switches the node in the tree, record the node path
            dialog.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // A selection of a non-CCS page sets the path to null, so showToolchainNodes
                    // then skips restoring a selection.
                    Object newNode = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    if (newNode instanceof BasePropertyNode) {
                        // Record the path of the selected CCS node
                        lastDisplayedNodePath = ((BasePropertyNode) newNode).getPath();
                    } else {
                        lastDisplayedNodePath = null;
                    }
                }
            });

            // The spy's control is the dialog shell, so closing the dialog disposes the spy, and
            // that clears all per-dialog state through reset.
            getControl().addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    dispose();
                }
            });
        }

        public IConfiguration getActiveConfiguration() {
            return ManagedBuildManager.getConfigurationForDescription(getResDesc().getConfiguration());
        }

        @Override
        protected boolean isSingle() {
            // Single configuration mode only
            return true;
        }

        @Override
        protected void forEach(int kind, Object params) {
            // Only kind 4 carries an ICResourceDescription in params; every other kind is ignored,
            // so the cast on the next line is reached only for that kind.
            if (kind != 4) {
                return;
            }

            // When a resource description is passed in, switch the list of tool nodes to its configuration
            ICResourceDescription resourceDescription = (ICResourceDescription) params;
            ICConfigurationDescription configurationDescription = resourceDescription.getConfiguration();
            IConfiguration selectedConfiguration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);
            // This is how a configuration switch made inside the CDT pages reaches the CCS tree:
            // the spy never draws anything and only reacts to the resource description being
            // loaded.
            showToolchainNodes(selectedConfiguration);
        }

        @Override
        public void dispose() {
            // reset runs before super.dispose so that the cached nodes and dialog references are
            // dropped even if the superclass dispose throws.
            try {
                reset();
            } finally {
                super.dispose();
            }
        }
    }

    /**
     * Hide constructor for singleton
     */
    private DynamicPropertiesPageManager() {
        // Setup dialog settings
        IDialogSettings pluginDialogSettings = ProjectUIPlugin.getDefault().getDialogSettings();
        // Settings are kept in a section named after this class, created on first use, so the
        // advanced flag persists across dialogs and sessions.
        dialogSettings = pluginDialogSettings.getSection(STG_SECTION);
        if (dialogSettings == null) {
            dialogSettings = pluginDialogSettings.addNewSection(STG_SECTION);
        }
    }

    /**
     * Initialize the dynamic properties page manager.
     */
    public synchronized void initialize() {
        // initialize is synchronized and guarded by this flag, so the display filter is installed
        // at most once even if several callers start it.
        if (isInitialized) {
            return;
        }

        isInitialized = true;

        // Register filters for future shell events
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // asyncExec runs this on the UI thread, where Display.getCurrent is not null; the
                // filter then sees the activation of every shell.
                Display.getCurrent().addFilter(SWT.Activate, new ShellActivationListener());
            }
        });

        // Force the preference dialog's internal tree width setting to a fixed size
        try {
            // Sets a private static field of PreferenceDialog by reflection so that every dialog
            // uses a tree width of 230. If the field is not found, the default width stays.
            Field fLastTreeWidth = PreferenceDialog.class.getDeclaredField("lastTreeWidth"); //$NON-NLS-1$
            fLastTreeWidth.setAccessible(true);
            fLastTreeWidth.setInt(null, 230);
        } catch (Exception ex) {
            // Ignore - leave default settings
        }
    }

    /**
     * Refresh the build tool options UI.
     */
    public void refresh() {
        // currentConfiguration is null when no customized dialog is open, or after reset, so
        // dialog is not used in that case.
        if (currentConfiguration == null) {
            return;
        }

        // Required fields are still not null - refresh UI
        IConfiguration configuration = currentConfiguration;

        // An Apply that ran the configuration initializer gave the configuration a new tool chain: the
        // nodes of its old tools are dropped and built again for the tools it holds now
        Set<PreferenceNode> shownNodes = contributedNodeMap.get(configuration.getId());
        if (shownNodes != null && !shownNodes.isEmpty()) {
            ITool tool = ((ToolPropertiesPage.Node) shownNodes.iterator().next()).getTool();
            if (!Arrays.asList(tool.getParentResourceInfo().getTools()).contains(tool)) {
                BasePropertyNode buildNode = (BasePropertyNode) dialog.getPreferenceManager().find("com.ti.ccstudio.project.ui.properties.build"); //$NON-NLS-1$
                for (PreferenceNode node : contributedNodeMap.remove(configuration.getId())) {
                    buildNode.remove(node);
                    disposeNode(node);
                }
                currentConfiguration = null;
                showToolchainNodes(configuration);
            }
        }

        TreeViewer treeViewer = dialog.getTreeViewer();
        // Redraw is turned off while nodes change and is always turned back on in the finally
        // block, even if a tool option throws.
        treeViewer.getTree().setRedraw(false);

        List<String> expansionState = captureExpansionState(dialog);

        try {
            // part1: reset enabled/disabled status
            Set<PreferenceNode> contributedNodes = contributedNodeMap.get(configuration.getId());
            if (contributedNodes != null) {
                for (PreferenceNode node : contributedNodes) {
                    if (node instanceof ToolPropertiesPage.Node) {
                        ToolPropertiesPage.Node toolNode = (ToolPropertiesPage.Node) node;
                        ITool tool = toolNode.getTool();
                        IOption optEnable = ProjectCoreUtils.getToolEnableOption(tool);
                        if (optEnable != null) {
                            boolean doEnable = (Boolean) optEnable.getValue();
                            toolNode.enable(doEnable);

                            if (doEnable) {
                                // Paths of tools that are now enabled are added to the expansion
                                // state, so those nodes are expanded once the refresh is done.
                                expansionState.add(toolNode.getPath());
                            }
                        }
                    }
                }
            }

            // part2: update all property pages
            treeViewer.refresh();
        } finally {
            restoreExpansionState(expansionState, dialog);
            treeViewer.getTree().setRedraw(true);
        }
    }

    private void applyCustomizations(PreferenceDialog dialog, IResource selectedResource) {
        // If locked, then don't re-apply
        if (dialog.getShell().getData(DATA__IS_CUSTOMIZED) == Boolean.TRUE) {
            return;
        }

        // Lock the dialog from re-customizing it
        dialog.getShell().setData(DATA__IS_CUSTOMIZED, Boolean.TRUE);

        // Check if this dialog is being opened explicitly for the build options only
        showBuildOptionsOnly = dialog.getShell().getData("FLAG__SHOW_BUILD_OPTIONS_ONLY") == Boolean.TRUE; //$NON-NLS-1$

        // If preselected, then set the last displayed node to the preselected value
        Object nodePath = dialog.getShell().getData("FLAG__PRESELECT_TREE_NODE"); //$NON-NLS-1$
        // An empty or non-string value keeps the previous lastDisplayedNodePath, which lives on in
        // the singleton across dialogs.
        if (nodePath instanceof String && ((String) nodePath).length() > 0) {
            lastDisplayedNodePath = (String) nodePath;
        }

        try {
            // The spy and the helper methods read these fields, so they must be assigned before
            // the toggle or the spy is created.
            this.dialog = dialog;
            this.selectedResource = selectedResource;

            // Create a custom viewModeToggle button (hack into the UI to add it)
            createViewModeToggle();

            // Register a spy hook to monitor the build configuration selection
            PropertiesDialogSpy spy = new PropertiesDialogSpy();

            // Show static nodes
            showStaticNodes();

            // Show the toolchain nodes for the active configuration
            showToolchainNodes(spy.getActiveConfiguration());

            // Expand the build node
            IPreferenceNode buildNode = dialog.getPreferenceManager().find("com.ti.ccstudio.project.ui.properties.build"); //$NON-NLS-1$
            // buildNode can be null if the build node is not in the tree; the catch below then
            // resets the state.
            dialog.getTreeViewer().setExpandedState(buildNode, true);

            // If the advanced view option has not been selected,
            // then show the first tool
            if (!dialogSettings.getBoolean(STG__VIEW_ADVANCED)) {
                // The first tool is expanded only when the user was last on the general or build
                // page, so a saved deeper selection is not overridden.
                if (DEFAULT_NODE_ID.equals(lastDisplayedNodePath) || "com.ti.ccstudio.project.ui.properties.build".equals(lastDisplayedNodePath)) { //$NON-NLS-1$
                    IPreferenceNode[] toolchainNodes = buildNode.getSubNodes();
                    if (toolchainNodes.length > 0) {
                        dialog.getTreeViewer().setExpandedState(toolchainNodes[0], true);
                    }
                }
            }
        } catch (Exception e) {
            // The dialog has been corrupted. Revert to the default settings.
            reset();
        }
    }

    /**
     * Create the view mode toggle by moving the first button composite of the dialog's button bar into a new
     * composite that also holds the toggle link.
     */
    private void createViewModeToggle() {
        // Reaches into the dialog's button bar directly; the toolbar and any non-composite
        // children are skipped, and only the first composite, the button group, is wrapped.
        Composite buttonBar = (Composite) dialog.buttonBar;
        for (Control c : buttonBar.getChildren()) {
            if (c instanceof ToolBar) {
                continue;
            }

            if (!(c instanceof Composite)) {
                continue;
            }

            // Found the first button - get the number of columns
            int numColumns = ((GridLayout) ((Composite) c).getLayout()).numColumns;

            // Create a composite with the column count of the original configuration
            Composite cmp = new Composite(buttonBar, SWT.NONE);
            cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            // The new composite gets the same column count as the button group's layout. The
            // post-increment changes only the local copy, so the column count passed in is the
            // original value.
            GridLayout gl = new GridLayout(numColumns++, false);
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            cmp.setLayout(gl);

            // Create the hyperlink
            new ViewModeToggle(cmp);

            // The button group is reparented after the link has been created, so the link comes
            // first in the new row and the buttons follow it.
            c.setParent(cmp);
            CommonUIUtil.repack(buttonBar);
            break;
        }
    }

    /**
     * Add the static CCS nodes to the preferences tree.
     */
    private void showStaticNodes() {
        PreferenceManager preferenceManager = dialog.getPreferenceManager();

        if (selectedResource.getType() == IResource.PROJECT) {
            preferenceManager.addToRoot(new GeneralSettingsPage.Node((IProject) selectedResource));
        }

        preferenceManager.addToRoot(new BuildSettingsPage.Node(selectedResource));
    }

    /**
     * Show the toolchain-related nodes in the preferences tree.
     *
     * @param configuration the build configuration to display
     */
    private void showToolchainNodes(IConfiguration configuration) {
        // Comparing references makes repeated calls for the same configuration cheap; this matters
        // because forEach calls this method for every resource description load.
        if (configuration == currentConfiguration) {
            return;
        }

        // Record the selected configuration
        IConfiguration oldConfiguration = this.currentConfiguration;
        this.currentConfiguration = configuration;
        PreferenceManager preferenceManager = dialog.getPreferenceManager();
        BasePropertyNode contributionRootNode = (BasePropertyNode) preferenceManager.find("com.ti.ccstudio.project.ui.properties.build"); //$NON-NLS-1$

        // Get the build tool nodes for the configuration; build them if necessary
        Set<PreferenceNode> contributedNodes = contributedNodeMap.get(configuration.getId());
        if (contributedNodes == null) {
            // The nodes for each configuration id are built once and cached until reset.
            // LinkedHashSet keeps the tool order for the tree.
            contributedNodeMap.put(configuration.getId(), contributedNodes = new LinkedHashSet<PreferenceNode>());

            // Pick the tools based on the target resource
            ITool[] tools = configuration.getFilteredTools();
            // For a file or folder the tools come from its resource info. This assumes that
            // getResourceInfo returns non-null for the path.
            if (selectedResource.getType() == IResource.FILE || selectedResource.getType() == IResource.FOLDER) {
                IResourceInfo ri = configuration.getResourceInfo(selectedResource.getProjectRelativePath(), false);
                if (ri instanceof IFolderInfo) {
                    tools = ((IFolderInfo) ri).getFilteredTools();
                } else {
                    tools = ri.getTools();
                }
            }

            // Build the individual build tool nodes and put them under the contribution root node
            for (ITool tool : tools) {
                // Custom build steps are given no node in the tree.
                if (tool.getCustomBuildStep()) {
                    // Skip custom build steps
                    continue;
                }

                // Prepare the parent build tool node
                ToolPropertiesPage.Node toolNode = new ToolPropertiesPage.Node(tool, configuration, selectedResource, contributionRootNode);
                contributedNodes.add(toolNode);

                // Prepare the category sub-nodes and attach to the build tool node
                for (IOptionCategory category : tool.getTopOptionCategory().getChildCategories()) {
                    OptionCategoryPropertiesPage.Node categoryNode = new OptionCategoryPropertiesPage.Node(category, tool, configuration, selectedResource, toolNode);
                    toolNode.add(categoryNode);

                    // Prepare the sub-category leaf-nodes and attach to the category node
                    for (IOptionCategory subCategory : category.getChildCategories()) {
                        OptionCategoryPropertiesPage.Node subCategoryNode = new OptionCategoryPropertiesPage.Node(subCategory, tool, configuration, selectedResource, categoryNode);
                        categoryNode.add(subCategoryNode);
                    }
                }

                // Disable the build tool node if the tool is disabled
                IOption optEnable = ProjectCoreUtils.getToolEnableOption(tool);
                if (optEnable != null) {
                    boolean isEnabled = ((Boolean) optEnable.getValue()).booleanValue();
                    if (!isEnabled) {
                        toolNode.enable(false);
                    }
                }
            }
        }

        // Replace the tool nodes within the tree viewer
        TreeViewer treeViewer = dialog.getTreeViewer();
        treeViewer.getTree().setRedraw(false);
        List<String> expansionState = captureExpansionState(dialog);

        try {
            if (oldConfiguration != null) {
                // The nodes of the previous configuration are cached in the map, since that
                // configuration went through this method earlier, so the lookup finds them.
                for (PreferenceNode nodeToHide : contributedNodeMap.get(oldConfiguration.getId())) {
                    contributionRootNode.remove(nodeToHide);
                }
            }

            for (PreferenceNode nodeToShow : contributedNodes) {
                contributionRootNode.add(nodeToShow);
            }

            treeViewer.refresh();
        } finally {
            restoreExpansionState(expansionState, dialog);
            treeViewer.getTree().setRedraw(true);
        }

        // When the opener asks for a specific tab, the selection goes back to the general node
        // rather than the last one viewed.
        if (dialog.getShell() != null && dialog.getShell().getData("FLAG__SELECT_TAB") != null) { //$NON-NLS-1$
            lastDisplayedNodePath = DEFAULT_NODE_ID;
        }

        // Restore the last tree selection
        if (lastDisplayedNodePath != null) {
            boolean hasSelectionBeenMade = false;
            // Walks up the path one segment at a time until a node is found. For example, "a/b/c"
            // is tried, then "a/b", then "a"; with no slash left, the walk ends without a
            // selection.
            while (!hasSelectionBeenMade) {
                // The cast assumes that any node found at a recorded path is a BasePropertyNode,
                // because only such nodes record paths.
                BasePropertyNode lastDisplayedNode = (BasePropertyNode) preferenceManager.find(lastDisplayedNodePath);
                if (lastDisplayedNode != null) {
                    selectNode(lastDisplayedNode, dialog);
                    hasSelectionBeenMade = true;
                    continue;
                }

                // Couldn't find the node; back off one tree level up
                int lastSlash = lastDisplayedNodePath.lastIndexOf('/');
                if (lastSlash != -1) {
                    lastDisplayedNodePath = lastDisplayedNodePath.substring(0, lastSlash);
                    continue;
                }

                // Could not resolve node - bail
                hasSelectionBeenMade = true;
            }
        }

        if (dialog.getTreeViewer().getSelection().isEmpty()) {
            // No node selected (happens when the node is hidden) - fall back to the default node
            initializeNodeSelection();
        }
    }

    /**
     * Scroll the project properties tree to the default node and set the node selection.
     */
    private void initializeNodeSelection() {
        // The default node may be absent
        IPreferenceNode defaultNode = dialog.getPreferenceManager().find(DEFAULT_NODE_ID);
        if (defaultNode != null) {
            dialog.getTreeViewer().setSelection(new StructuredSelection(defaultNode), true);
        }
    }

    /**
     * Disposes the pages of a node dropped from the tree, and of its sub-nodes, since the dialog no
     * longer reaches them; so they leave the project description that the open pages share.
     */
    private static void disposeNode(IPreferenceNode node) {
        for (IPreferenceNode subNode : node.getSubNodes()) {
            disposeNode(subNode);
        }
        node.disposeResources();
    }

    /**
     * Called when the dialog settings and properties are invalid.
     */
    private void reset() {
        // Drops every reference to the dialog and every cached node, so the next dialog rebuilds
        // its nodes instead of reusing ones tied to a disposed shell.
        dialog = null;
        selectedResource = null;
        currentConfiguration = null;
        contributedNodeMap.clear();
    }

    /**
     * Calculate the dynamic title for the properties browser.
     *
     * @param rawTitle the base, static title
     * @return the dynamic title
     */
    public String composeDynamicPageTitle(String rawTitle) {
        String title = rawTitle;

        // Check if showing the advanced view, and add prefix if so
        if (dialogSettings.getBoolean(STG__VIEW_ADVANCED)) {
            // The prefix is added only while the advanced view flag is set in the dialog settings.
            title = "CCS " + title; //$NON-NLS-1$
        }

        return title;
    }

    /**
     * @return returns the list of expanded node paths
     */
    private static List<String> captureExpansionState(PreferenceDialog dialog) {
        List<String> state = new LinkedList<String>();
        // Only visible expanded elements are captured, and only CCS nodes, because restoring looks
        // nodes up by their path.
        for (Object o : dialog.getTreeViewer().getVisibleExpandedElements()) {
            if (o instanceof BasePropertyNode) {
                state.add(((BasePropertyNode) o).getPath());
            }
        }

        return state;
    }

    private static void restoreExpansionState(List<String> state, PreferenceDialog dialog) {
        for (String nodePath : state) {
            IPreferenceNode node = dialog.getPreferenceManager().find(nodePath);
            // Paths whose nodes no longer exist after a rebuild are skipped silently.
            if (node != null) {
                dialog.getTreeViewer().setExpandedState(node, true);
            }
        }
    }

    private static void selectNode(BasePropertyNode node, PreferenceDialog dialog) {
        // Restore the appropriate level of nodes
        expandParents(node, dialog);

        // Select the node and repack its page
        dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
        // Assumes that the node's page has already been created with a Composite control by the
        // time it is selected.
        CommonUIUtil.repack((Composite) node.getPage().getControl());
    }

    private static void expandParents(BasePropertyNode node, PreferenceDialog dialog) {
        BasePropertyNode parent = node.getParent();
        if (parent != null) {
            // Ancestors are expanded from the root downward, so each parent item exists in the
            // tree before it is expanded.
            expandParents(parent, dialog);
            dialog.getTreeViewer().setExpandedState(parent, true);
        }
    }
}
