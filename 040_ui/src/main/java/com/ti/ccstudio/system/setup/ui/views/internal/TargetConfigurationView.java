/*
 * Shows target configuration files in a filterable tree and keeps that tree current as files,
 * preferences and editors change. Listeners are added in init and removed in dispose. Their
 * callbacks, and the callbacks passed to the actions, go through refresh, which queues work on the
 * UI thread: it saves the tree's state, updates one node's container in the content provider,
 * refreshes that subtree and restores the state. createPartControl builds the tree, an optional
 * hint link, the providers, the actions, the toolbar and the context menu, then sets the input
 * later through initInput.
 */
package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener;
import com.ti.ccstudio.system.setup.ui.actions.CollapseAllAction;
import com.ti.ccstudio.system.setup.ui.actions.DeleteTCNodeAction;
import com.ti.ccstudio.system.setup.ui.actions.LinkToProjectAction;
import com.ti.ccstudio.system.setup.ui.actions.RefreshTCNodeAction;
import com.ti.ccstudio.system.setup.ui.actions.RenameAction;
import com.ti.ccstudio.system.setup.ui.actions.SetDefaultAction;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.StateStorage;
import com.ti.ccstudio.system.setup.ui.views.TargetConfigurationLabelProvider;
import com.ti.ccstudio.ui.internal.util.EditorHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;

/**
 * Target configuration UI. This view shows the local and linked target configuration files.
 */
public class TargetConfigurationView extends ViewPart implements TargetConfigurationManager.ITargetConfigurationManagerListener,
		ISystemSetupResourceListener, IPropertyChangeListener, MultiPageXMLEditor.IEditorListener {

	/** View identification. */
	public static String ID = "com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView";

	/** The viewer. */
	TreeViewer fViewer;

	/** The filter. */
	Text fFilterText;

	/**
	 * Exists only when the showConfigWarning preference was true at creation time; clicking its
	 * link disposes it.
	 */
	Link fWarning;

	/**
	 * Shared by initInput and refresh to store the tree's state before the input changes and
	 * restore it afterwards.
	 */
	StateStorage fStateStorage;

	IWorkbenchWindow fWindow;

	/**
	 * Run from the toolbar, the context menu and the DEL key listener in createPartControl.
	 */
	DeleteTCNodeAction fDeleteAction;

	/**
	 * Also the handler for the workbench Refresh command; when it finishes it refreshes the whole
	 * tree from ROOT_NODE.
	 */
	RefreshTCNodeAction fRefreshAction;

	SetDefaultAction fSetDefaultAction;

	LinkToProjectAction fLinkToProjectAction;

	CollapseAllAction fCollapseAllAction;

	PropertyDialogAction fPropertiesDialogAction;

	/**
	 * The cell editor's cancel callback calls this, so it must exist before any in-place edit can
	 * be cancelled; createActions sets it during createPartControl.
	 */
	RenameAction fRenameAction;

	@Override
	public void dispose() {
		// Removes the same four listeners that init added, so no further callbacks reach a
		// disposed viewer.
		SystemSetupUIPlugin.getDefault().getResourceMonitor().removeListener(this);
		TargetConfigurationManager.INSTANCE.removeListener(this);
		IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();
		store.removePropertyChangeListener(this);
		MultiPageXMLEditor.removeListener(this);
		super.dispose();
	}

	@Override
	public void activeConfigFileChanged(IProject project, IPath path) {
	}

	@Override
	public void defaultConfigFileChanged(IPath path) {
		// Disable redraw for better performance.
		Control control = getViewer().getControl();
		// Unlike refresh(TCNode), this refreshes the whole viewer at once on the calling thread;
		// the finally block turns redraw back on even if the refresh throws.
		control.setRedraw(false);
		try {
			getViewer().refresh(true);
		} finally {
			control.setRedraw(true);
		}
	}

	/**
	 * Returns the tree viewer.
	 */
	public TreeViewer getViewer() {
		return fViewer;
	}

	/**
	 * Creates the content provider.
	 */
	protected TargetConfigurationContentProvider createContentProvider(TreeViewer viewer) {
		// The active part can be null while the view is being created; the content provider is
		// then built without a site.
		IWorkbenchPart part = getSite().getPage().getActivePart();
		if (part == null) {
			return new TargetConfigurationContentProvider(viewer);
		}
		return new TargetConfigurationContentProvider(viewer, part.getSite());
	}

	// This method is called by the framework to create the view controls.
	public void createPartControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.ti.ccstudio.system.setup.ui.targetConfigurationView_help");
		// One column, so the filtered tree sits above the optional hint link; the bottom margin of
		// 5 is set to 0 once the link is hidden.
		GridLayout parentLayout = new GridLayout(1, true);
		parentLayout.marginWidth = 0;
		parentLayout.marginHeight = 0;
		parentLayout.marginBottom = 5;
		parent.setLayout(parentLayout);

		PatternFilter filter = new PatternFilter();
		// With a leading wildcard the filter text matches anywhere in a label, not only at its
		// start.
		filter.setIncludeLeadingWildcard(true);
		FilteredTree filteredTree = new FilteredTree(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL, filter, true);
		fViewer = filteredTree.getViewer();
		filteredTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, true);
		filteredTree.setLayout(layout);
		filteredTree.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// The text cell editor is created on the tree so that RenameAction can edit labels in
		// place; only cancelEditor is forwarded.
		TextCellEditor cellEditor = new TextCellEditor();
		cellEditor.create(fViewer.getTree());
		fViewer.setCellEditors(new CellEditor[] { cellEditor });
		cellEditor.addListener(new ICellEditorListener() {
			@Override
			public void applyEditorValue() {
			}

			@Override
			public void cancelEditor() {
				fRenameAction.cancelEditor();
			}

			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		});

		IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();
		// When the link is clicked, the preference is saved as false so the hint stays hidden next
		// time, the link is disposed, and the parent is laid out again without the extra bottom
		// margin.
		boolean showWarning = store.getBoolean("TargetConfigurationView.showConfigWarning");
		if (showWarning) {
			fWarning = new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
			GridData linkGridData = new GridData(256, 2, true, false);
			linkGridData.horizontalIndent = 5;
			linkGridData.verticalIndent = 0;
			fWarning.setLayoutData(linkGridData);
			fWarning.setText("Click the New button to create a new target configuration file. Click <a>here</a> to hide this message.");
			fWarning.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					store.setValue("TargetConfigurationView.showConfigWarning", false);
					fWarning.dispose();
					parentLayout.marginBottom = 0;
					parent.setLayout(parentLayout);
					parent.layout(true, true);
				}
			});
		}

		// Built once the viewer exists and before initInput queues its runnable, which uses it.
		fStateStorage = new StateStorage(getViewer());

		// Content provider.
		getViewer().setContentProvider(createContentProvider(getViewer()));
		// Label provider.
		getViewer().setLabelProvider(new TargetConfigurationLabelProvider(filteredTree));
		// Selection provider.
		getSite().setSelectionProvider(getViewer());
		// Initialize actions.
		createActions();
		// The actions must exist before they are placed in the toolbar and menu groups, so this
		// runs after createActions.
		setupToolbarActions();
		setupContextMenuActions();
		// Set input.
		initInput();
		// Starts the view with an empty selection.
		getViewer().setSelection(null);

		// Open files in associated editor on double click.
		getViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				// An empty selection does nothing; otherwise only the first selected element is
				// used.
				if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
					// The viewer only holds TCNode elements, so the cast assumes that.
					TCNode node = (TCNode) ((IStructuredSelection) selection)
							.getFirstElement();
					// A node whose path names an existing regular file is opened. The absolute
					// path is turned into a workspace-relative one: a workspace member opens as a
					// resource file, and anything else opens as an external file. A null path, or
					// a directory, instead toggles one level of expansion for that node.
					if (node.getPath() != null && node.getPath().toFile().isFile()) {
						IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
						String relative = PathManager.toRelative(node.getPath().toString(), root.getLocation());
						IResource resource = root.findMember(relative);
						if (resource != null) {
							EditorHelper.openResourceFile((IFile) resource);
						} else {
							EditorHelper.openExternalFile(node.getPath());
						}
					} else {
						if (selection instanceof ITreeSelection) {
							TreePath path = ((ITreeSelection) selection).getPaths()[0];
							if (getViewer().getExpandedState(path)) {
								getViewer().collapseToLevel(path, 1);
							} else {
								getViewer().expandToLevel(path, 1);
							}
						}
					}
				}
			}
		});

		getViewer().getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Acts on key release; the delete action works out its targets from the viewer.
				if (e.keyCode == SWT.DEL) {
					fDeleteAction.run();
				}
			}
		});
	}

	public void setFocus() {
		getViewer().getControl().setFocus();
	}

	/**
	 * Sets the viewer input.
	 */
	private void initInput() {
		// Deferred with asyncExec, so the input is set after createPartControl returns. The tree
		// may be disposed by then if the view closed, hence the check.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Tree tree = getViewer().getTree();
				if (tree.isDisposed()) {
					return;
				}
				Composite parent = tree.getParent();
				try {
					parent.setRedraw(false);
					fStateStorage.storeState();
					getViewer().setInput(TargetConfigurationContentProvider.ROOT_NODE);
					fStateStorage.restoreState();
				} finally {
					parent.setRedraw(true);
				}
			}
		});
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		// super.init runs first so the site is set before listeners that may refresh this view are
		// registered.
		super.init(site);
		fWindow = site.getWorkbenchWindow();

		SystemSetupUIPlugin.getDefault().getResourceMonitor().addListener(this);
		TargetConfigurationManager.INSTANCE.addListener(this);
		IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();
		store.addPropertyChangeListener(this);
		MultiPageXMLEditor.addListener(this);
	}

	/**
	 * Creates actions.
	 */
	protected void createActions() {

		// Get action bars.
		IActionBars actionBars = getViewSite().getActionBars();

		// Delete action.
		fDeleteAction = new DeleteTCNodeAction(getViewer(), new Runnable() {
			@Override
			public void run() {
			}
		});

		// Refresh action.
		fRefreshAction = new RefreshTCNodeAction(getViewer(), new Runnable() {
			@Override
			public void run() {
				// A refresh from the action rebuilds from ROOT_NODE, which covers every container
				// under it.
				refresh(TargetConfigurationContentProvider.ROOT_NODE);
			}
		});

		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), fRefreshAction);

		// Set Default action.
		fSetDefaultAction = new SetDefaultAction(getViewer(), new Runnable() {
			@Override
			public void run() {
				// Changing the default affects labels under both the user and the project nodes,
				// so both are refreshed.
				refreshAll();
			}
		});

		// Link to Project action.
		fLinkToProjectAction = new LinkToProjectAction(getViewer(), new Runnable() {
			@Override
			public void run() {
			}
		});

		// Collapse All action.
		fCollapseAllAction = new CollapseAllAction(getViewer());

		// Properties.
		fPropertiesDialogAction = new PropertyDialogAction(getSite(), getSite()
				.getSelectionProvider());
		// Binds the action to the standard Properties command so its key binding applies in this
		// view.
		fPropertiesDialogAction.setActionDefinitionId("org.eclipse.ui.file.properties");
		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), fPropertiesDialogAction);

		// Rename.
		fRenameAction = new RenameAction(getViewer(), new Runnable() {
			@Override
			public void run() {
				refreshAll();
			}
		});
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), fRenameAction);
	}

	protected void setupToolbarActions() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager mgr = bars.getToolBarManager();
		// The named separators must be added before appendToGroup can target them.
		mgr.add(new Separator("additions"));
		mgr.add(new Separator("editGroup"));
		mgr.add(new Separator("operationGroup"));
		mgr.appendToGroup("editGroup", fDeleteAction);
		mgr.appendToGroup("operationGroup", fRefreshAction);
		mgr.appendToGroup("operationGroup", fCollapseAllAction);
	}

	protected void setupContextMenuActions() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// All items are removed each time the menu is shown, so fillContextMenu rebuilds every
		// group on each opening.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		TreeViewer viewer = getViewer();
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering with the site lets other plug-ins add items at the "additions" marker.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	protected void fillContextMenu(IMenuManager menu) {
		menu.add(new Separator("fileGroup"));
		menu.add(new Separator("editGroup"));
		menu.add(new Separator("launchGroup"));
		menu.add(new Separator());
		menu.appendToGroup("launchGroup", fSetDefaultAction);
		menu.appendToGroup("launchGroup", fLinkToProjectAction);
		menu.appendToGroup("editGroup", fDeleteAction);
		menu.appendToGroup("editGroup", fRenameAction);
		menu.appendToGroup("editGroup", fRefreshAction);
		menu.add(new Separator());
		// Marks where contributions registered through registerContextMenu are inserted.
		menu.add(new GroupMarker("additions"));
		menu.add(new Separator());
		menu.add(fPropertiesDialogAction);
	}

	/**
	 * Refresh a node in the content provider tree.
	 */
	public void refresh(final TCNode node) {
		// Each call queues its own runnable, so refreshAll produces two separate store, refresh
		// and restore passes. The disposal check covers runnables that run after the view closes.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Tree tree = getViewer().getTree();
				if (tree.isDisposed()) {
					return;
				}
				Composite parent = tree.getParent();
				try {
					parent.setRedraw(false);
					fStateStorage.storeState();
					((TargetConfigurationContentProvider) getViewer().getContentProvider())
							.updateContainer(node);
					getViewer().refresh(node, true);
					fStateStorage.restoreState();
				} finally {
					parent.setRedraw(true);
				}
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only this preference triggers a refresh, and only of the user node; other preference
		// changes are ignored.
		if (event.getProperty().equals("USER_TARGET_CFG_DIR")) {
			refresh(TargetConfigurationContentProvider.USER_NODE);
		}
	}

	@Override
	public void resourceAdded(IProject project, IPath path) {
		// Resource additions and moves refresh both the user and project nodes.
		refreshAll();
	}

	@Override
	public void resourceCreated(IProject project, IPath path) {
	}

	@Override
	public void resourceMoved(IProject fromProject, IProject toProject, IPath fromPath,
			IPath toPath) {
		refreshAll();
	}

	@Override
	public void resourceRemoved(IProject project, IPath path) {
		// Removal refreshes from ROOT_NODE rather than only the user and project nodes.
		refresh(TargetConfigurationContentProvider.ROOT_NODE);
	}

	@Override
	public void resourceChanged(IProject project, IPath path) {
	}

	@Override
	public void contentSaved(IPath path) {
		// Saving in the XML editor refreshes the user and project nodes.
		refreshAll();
	}

	/**
	 * Shared by the Set Default and Rename callbacks and by the resource and editor listeners.
	 */
	private void refreshAll() {
		// Refresh user.
		refresh(TargetConfigurationContentProvider.USER_NODE);
		// Refresh project.
		refresh(TargetConfigurationContentProvider.PROJECT_NODE);
	}

	@Override
	public void fileRenamed(IPath oldPath, IPath newPath) {
	}
}
