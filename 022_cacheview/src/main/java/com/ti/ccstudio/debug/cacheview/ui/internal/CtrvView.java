package com.ti.ccstudio.debug.cacheview.ui.internal;

import com.ti.ccstudio.debug.cacheview.CacheViewPlugin;
import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.actions.CopyCacheLineAction;
import com.ti.ccstudio.debug.cacheview.actions.CtrvAction_EditAddress;
import com.ti.ccstudio.debug.cacheview.actions.CtrvAction_NewView;
import com.ti.ccstudio.debug.cacheview.actions.CtrvAction_SetStartAdrs;
import com.ti.ccstudio.debug.cacheview.enums.EnumDisplayModes;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvCacheInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvFontChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvMemoryLevelEnableChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvRedrawRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvSortOrderChangedEventHandler;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvDebugContext;
import com.ti.ccstudio.debug.cacheview.preferences.ICtrvViewPreferences;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperties;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_AutoUpdate;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_HighlightMemoryDifferences;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowInvalidCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1DCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1PCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL2CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL3CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyChangedCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyDirtyCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyMemoryDifferences;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_StartAdrs;
import com.ti.ccstudio.debug.cacheview.ui.AddressBarContributionItem;
import com.ti.ccstudio.debug.cacheview.ui.CtrvColorMgr;
import com.ti.ccstudio.debug.cacheview.ui.CtrvDashboardActionBar;
import com.ti.ccstudio.debug.cacheview.ui.CtrvLogMgr;
import com.ti.ccstudio.debug.cacheview.ui.CtrvTableColumnTag;
import com.ti.ccstudio.debug.cacheview.ui.CtrvTableContentProvider;
import com.ti.ccstudio.debug.cacheview.ui.CtrvTableLabelProvider;
import com.ti.ccstudio.debug.cacheview.ui.CtrvViewFilterDialog;
import com.ti.ccstudio.debug.cacheview.ui.CtrvViewIdRegistry;
import com.ti.ccstudio.debug.cacheview.ui.ICtrvViewSite;
import com.ti.ccstudio.debug.cacheview.utils.CtrvSaveToXmlFile;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.cacheview.virtualgrid.CtrvViewerFilter;
import com.ti.ccstudio.debug.cacheview.virtualgrid.CtrvViewerSorter;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLineDescriptorChanges;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;
import com.ti.debug.engine.ITargetConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IDisposable;

/**
 * Cache view: shows the cache lines of the active debug context in a virtual table,
 * with a dashboard of memory level checkboxes and a status line above it.
 */
public class CtrvView extends ViewPart implements IDisposable, ISelectionListener, IDebugContextListener,
        ICtrvViewSite, INullSelectionListener, ICtrvSortOrderChangedEventHandler, ICtrvViewPreferences,
        ICtrvStatusRefreshRequiredEventHandler, ICtrvRefreshRequiredEventHandler, ICtrvRedrawRequiredEventHandler,
        ICtrvFontChangedEventHandler, ICtrvCacheInfoReadyToDisplayEventHandler,
        ICtrvMemoryLevelEnableChangedEventHandler, IPropertyChangeListener, ControlListener {

    // ============================================================================
    // Local data members
    // ============================================================================

    /** The preference store this view listens to. */
    private IPreferenceStore ctrvPreferenceStore;

    /** This object contains the code to sort the rows. */
    private CtrvViewerSorter viewSorter = null;

    /** This object contains the code to filter rows based on which cache line options are checked. */
    private CtrvViewerFilter viewFilter = null;

    /** Contains the label and checkbox for each memory level in the dashboard. */
    private SashForm dashboardSashForm;
    private ArrayList<Integer> dashboardCheckboxWeights = new ArrayList<Integer>();
    private CtrvDashboardActionBar dashboardActionBar = null;

    /** Image registry for status bar icons. */
    private ImageRegistry jfaceImageRegistry = null;

    /** Grey color used for invalid cache line text and while the data is stale. */
    private Color greyTextColor = null;

    private Color symbolTextFontColor = null;

    /** The normal cell background color and the background color for a selected cell. */
    private Color normalBackgroundColor = null;
    private Color selectionBackgroundColor = null;

    /** Fonts used for the table text. */
    private Font normalTextFont = null;
    private Font italicTextFont = null;
    private Font memoryDifferencesFont = null;
    // Label used to display status messages
    private Label lblStatus = null;
    private Label lblInfoIcon = null;
    private Label lblWarningIcon = null;
    private Label lblErrorIcon = null;

    /** The label provider is used to get the text that is displayed for each cell in the table. */
    private CtrvTableLabelProvider labelProvider = null;

    private IWorkbench workbench = PlatformUI.getWorkbench();
    private CtrvLogMgr logMgr = null;

    /** Default xml file name is updated each time the user saves a new xml file so that it can be used the next time for save As. */
    private String defaultXmlFileName = ""; //$NON-NLS-1$

    /** Color mgr provides colors for the various memory levels and a color for modified cells. */
    private CtrvColorMgr colorMgr = null;

    /** Determines if the dashboard (with the label and checkbox for each cache level) is displayed or not. */
    private boolean isShowDashboard = true;
    public boolean isShowCacheLineDetails = false;

    /** Display mode can be EnumDisplayModes.ROW_PER_CACHE_LINE or EnumDisplayModes.ROW_PER_SYMBOL. */
    private EnumDisplayModes displayMode = EnumDisplayModes.ROW_PER_CACHE_LINE;


    // ============================================================================
    // Actions
    // ============================================================================

    /** This toolbar action instructs CtrvView to read all of the cache tag ram entries and update the display. */
    private Action actionRefresh;

    /** This pulldown action prompts the user for an xml file name to save the view to. */
    private Action actionSaveAsXml;

    /** This toolbar action pins the view to the current device. */
    private Action actionPin;

    /** If checked, refresh the view when the target halts. */
    private Action actionAutoUpdate;

    /** This toolbar action toggles between showing cache line summaries and cache line details. */
    private Action actionShowCacheLineDetails;

    /** This toolbar action shows the filter dialog CtrvViewFilterDialog. */
    private Action actionShowFilterDialog;

    /** This context action shows the selected cache line in the Memory View. */
    private Action actionEditCacheLine;

    /** This action copies the selected cell attributes to the clipboard. */
    private Action actionCopyCacheLine;

    /** This pulldown action toggles the display of the dashboard. */
    private Action actionShowDashboard;

    /** This pulldown action toggles the highlighting of cache lines that differ from mapped memory. */
    private Action actionHighlightMemoryDifferences;

    /** This pulldown action toggles the display mode between ROW_PER_CACHE_LINE and ROW_PER_SYMBOL. */
    private Action actionDisplayMode;

    /** This toolbar action takes an address, checks if it is in the cache, and, if so, displays it in the table. */
    private CtrvAction_SetStartAdrs actionSetStartAdrs;

    /** This toolbar action creates a new copy of the cache View. */
    private CtrvAction_NewView actionNewView;

    // ============================================================================
    // End of Actions
    // ============================================================================

    private ArrayList<Action> listOfActions = null;

    public ArrayList<Action> getListOfActions() {
        return listOfActions;
    }

    /** Counter used to identify secondary views for this view. */
    public static int secondaryViewId = 0;

    /** Contains the Memory Browser if the user wants to view the contents of a cache line in Memory View. */
    MemoryBrowser memoryBrowser = null;

    /** Contains the rendering and tab that is open when the user views the contents of a cache line in Memory View. */
    private MemoryRendering rendering = null;
    private CTabItem tabItem = null;
    private CTabFolder tabFolder = null;

    /** Set to true after the view property values have been updated to reflect the available memory levels. */
    private boolean haveMemoryLevelEnablePropertiesBeenUpdated = false;

    /** This object provides access to the Address Bar so that it can be enabled or disabled. */
    protected AddressBarContributionItem addrBarCI = null;

    /** This is a common viewer used to display the cache lines. */
    private TableViewer tableViewer = null;

    /** The debug context that is about to become the table input. */
    private CtrvDebugContext tempDebugContext = null;

    /** Set to true in setDebugContext() while a new context is being set. */
    private boolean isContextChangeInProgress = false;

    /** List of all debug contexts that this view has been used with. */
    private ArrayList<CtrvDebugContext> listOfDebugContexts = null;

    /** Determines if the view is pinned to the current device, or, if not, follows the active context. */
    private boolean isPinned = false;

    /** These variables contain the status string and icon that will be displayed in the status line.  They are used
     * to dispatch the method to display the status from any thread to the UI thread. */
    private String statusStringToDisplay = ""; //$NON-NLS-1$
    private EnumStatusIcon statusIconToDisplay = EnumStatusIcon.NONE;

    /** Number of views initialized; the first one registers the secondary ids of all open views. */
    private static int fViewCount = 0;

    /** Contains the last memory address that was passed to openMemoryWindowAtAdrs(). */
    long lastMemoryWindowAdrs = 0;

    /** Contains the SWT clipboard which is used by the CopyCacheLineAction. */
    private Clipboard clipboard = null;

    /** The job read cache info job is used to asynchronously read all of the cache info and update the display. */
    int JobNumber = 0;
    Job readCacheInfoJob = null;
    private boolean isReadCacheInfoJobPending = false;

    /** TRUE when the current context is connected and supports cache tag RAM decoding. */
    protected boolean isContextEnabled = false;

    /** Contains the most recently used debug context for Ctrv. */
    private CtrvDebugContext lastActiveDebugContext = null;

    private boolean showAdrsFoundStatusMsg = false;

    private volatile boolean disposed = false;

    /**
     * The constructor.
     */
    public CtrvView() {
        listOfActions = new ArrayList<Action>();
        listOfDebugContexts = new ArrayList<CtrvDebugContext>();
        colorMgr = new CtrvColorMgr();
        colorMgr.onRedrawRequiredEvent.addListener(this);
        colorMgr.onFontChangedEvent.addListener(this);
    }

    /**
     * This getter returns the current address bar.
     *
     * @return the address bar
     */
    public AddressBarContributionItem getAddressBar() {
        return addrBarCI;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public Table getTable() {
        return tableViewer.getTable();
    }

    /**
     * See if we are highlighting cache different then mapped memory or not.
     */
    public boolean isHighlightMemoryDifferences() {
        boolean result = false;

        if (lastActiveDebugContext != null) {
            CtrvProperty_HighlightMemoryDifferences property = lastActiveDebugContext.getProperties().highlightMemoryDifferencesObj;
            result = property.getValue();
        }

        return result;
    }

    public void setHighlightMemoryDifferences(boolean value) {
        if (lastActiveDebugContext != null) {
            CtrvProperty_HighlightMemoryDifferences property = lastActiveDebugContext.getProperties().highlightMemoryDifferencesObj;
            property.setValue(value);
        }
    }

    /**
     * Returns the DebugContext object managed by the view.
     *
     * @return the debug context that is the table input
     */
    public CtrvDebugContext getDebugContext() {

        return (CtrvDebugContext) tableViewer.getInput();
    }

    /**
     * Sets the debug context for this object.  If the context is null, the table viewer input is set to null.
     *
     * @param value the new debug context
     */
    public void setDebugContext(CtrvDebugContext value) {

        try {
            CtrvTrace.refreshTraceSettings();

            try {
                if (CtrvTrace.IsTraceInfoEnabled) {
                    if ((value != null) && !value.isRunning()) {
                        CtrvTrace.logInfo("setDebugContext(isRunning = " + value.isRunning() + ")", "CtrvView.setDebugContext", value.getTargetInfo()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            } catch (Exception e) {
            }

            // get the current debug context
            final CtrvDebugContext oldDebugContext = getDebugContext();

            if (value != null) { // if a new debug context was selected
                if (oldDebugContext != value) { // If the old and new context objects are different

                    // if the old context was not null and not equal to the new one, remove event handlers
                    if (oldDebugContext != null) {
                        // remove listeners for old debug context
                        oldDebugContext.onStatusRefreshRequiredEvent.removeListener(this);
                        oldDebugContext.onRedrawRequiredEvent.removeListener(this);
                        oldDebugContext.onRefreshRequiredEvent.removeListener(this);
                    }

                    // Set event handlers for new debug context
                    value.onStatusRefreshRequiredEvent.addListener(this);
                    value.onRefreshRequiredEvent.addListener(this);
                    value.onRedrawRequiredEvent.addListener(this);

                    // hand the startAdrs property of the new context to the set start address action
                    CtrvProperty_StartAdrs propertyStartAdrs = null;
                    propertyStartAdrs = value.getProperties().getStartAdrsObj();
                    actionSetStartAdrs.setProperty(propertyStartAdrs);

                    // Set this variable here so that we can set the viewer's input inside the new runnable
                    tempDebugContext = value;
                    isContextChangeInProgress = true;

                    // This code needs to be run in the UI thread!
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared before setInput so that rows painted from here
                            // on are no longer shown grey and italic as if a context change were
                            // still in progress.
                            isContextChangeInProgress = false;
                            if (tempDebugContext != null && !tempDebugContext.isDisposed()) {
                                try {
                                    tableViewer.setInput(tempDebugContext);

                                    // If the target is not running, and the cache info has been read
                                    if (!tempDebugContext.isDisconnected() && !tempDebugContext.isRunning()
                                            && tempDebugContext.isCacheInfoReady()) {
                                        if (CtrvTrace.IsTraceErrorsEnabled) {
                                            CtrvTrace.logInfo("About to create new Job " + JobNumber, "CtrvView.setDebugContext.asyncExec", tempDebugContext.getTargetInfo()); //$NON-NLS-1$ //$NON-NLS-2$
                                        }

                                        // set which cache entries are available and therefore appear enabled and checked.
                                        updateCacheCheckboxesInToolbar(tempDebugContext);

                                        // force a redraw in case the size of the dashboard changed
                                        redrawTable();

                                        // The start address property belongs to the new context,
                                        // set above, so each context restores its own scroll
                                        // position.
                                        CtrvProperty_StartAdrs startAdrs = (CtrvProperty_StartAdrs) actionSetStartAdrs.getProperty();
                                        if (startAdrs != null) {
                                            setStartAdrs(startAdrs.getValue(), false);
                                        }

                                        // Now refresh the display to reflect any new property values
                                        refreshDisplay();
                                    }
                                }
                                // catch all exceptions that may be thrown to keep the Ctrv UI alive.
                                catch (Exception ex) {
                                    isContextChangeInProgress = false;
                                    CtrvTrace.logException("Exception running actionRefresh job", "CtrvView.setDebugContext..run", ex, tempDebugContext.getTargetInfo()); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
                        }
                    });
                }
                // This section of code is inside the "if (value != null)" statement.
                if ((oldDebugContext != null) && oldDebugContext.isRunning()) {
                    // Coming from a running target: mark the cache info as stale.
                    isReadCacheInfoJobPending = true;
                }

                redrawTable();
            } else {
                // If the new debug context is null, remove the input for the viewer

                // remove the old context from the event queues
                if (oldDebugContext != null) {
                    oldDebugContext.onStatusRefreshRequiredEvent.removeListener(this);
                    oldDebugContext.onRefreshRequiredEvent.removeListener(this);
                }

                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        tableViewer.setInput(null);
                        redrawTable();
                    }
                });
            }
        }
        catch (Exception ex) {
            if (CtrvTrace.IsTraceErrorsEnabled) {
                CtrvTrace.logException("Exception setting Debug Context", "CtrView.etDebugContext", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * This method updates data used to display cache lines and also tells the table
     * to redraw itself.
     */
    private void refreshDisplay() {
        // if refreshDisplay() was called when the context is disabled (on a device connect or disconnect)
        // return immediately so that nothing is done.
        if (this.isContextEnabled) {
            if (isLocked()) {
                return;
            }

            if (CtrvTrace.IsTraceInfoEnabled) {
                CtrvTrace.logInfo("refreshDisplay called", "CtrvView.refreshDisplay", null); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // update the display list with the current filter
            CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();
            // Show summaries unless cache line details are requested.
            contentProvider.setIsShowSummaryEnabled(!isShowCacheLineDetails);
            contentProvider.updateDisplayList(viewFilter);
            contentProvider.sort(viewSorter);

            // Make sure this is done in the main thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {

                    // The runnable checks disposal and visibility again, because the view may be
                    // closed or hidden before the UI thread runs it.
                    if (!isDisposed() && !getTable().isDisposed()) {
                        if (!isAvailable() || !isVisible()) {
                            return;
                        }

                        if (isContextEnabled) {
                            CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();
                            CtrvDebugContext debugCtx = contentProvider.getDebugContext();

                            if (debugCtx != null) {
                                if (isShowDashboard) {
                                    // set which cache entries are available and therefore appear enabled and checked.
                                    updateCacheCheckboxesInToolbar(debugCtx);

                                    // ensure that the dashboard is visible.
                                    if (!isDashboardVisible()) {
                                        showDashboard();
                                    }
                                }

                                // Update and show the status message indicating how many cache lines were read
                                String statusMsg = "Cache Display complete: " + Integer.toString(debugCtx.getTotalNumCacheLines()) + " cache lines read, "; //$NON-NLS-1$ //$NON-NLS-2$
                                if (debugCtx.getProperties().getDisplayMode() == EnumDisplayModes.ROW_PER_SYMBOL) {
                                    statusMsg += Integer.toString(debugCtx.getNumSymbolsLoaded()) + " read from the target"; //$NON-NLS-1$
                                } else {
                                    statusMsg += Integer.toString(debugCtx.getTotalNumValidCacheLines()) + " valid, " + Integer.toString(contentProvider.getDisplayList().size()) + " displayed"; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                setStatusMessage(statusMsg, EnumStatusIcon.INFO);

                                // Log the changes to the output window
                                if (debugCtx.isRunning() || !debugCtx.isPCValid() || !debugCtx.getProperties().isLogChangesEnabled()) {
                                    // Don't log changes if the PC is invalid or while the target is running.
                                } else {
                                    if (logMgr != null) {
                                        logMgr.logStringToOutputWindow(contentProvider.getDisplayList(), debugCtx.getName(), debugCtx.getPC());
                                    }
                                }

                                // set table size
                                tableViewer.setItemCount(contentProvider.getDisplayList().size());

                                // show the basic status message
                                String infoString = debugCtx.getCacheInfoReadyString();
                                // add text about how many lines remain after filtering.
                                infoString += " (" + contentProvider.getDisplayList().size() + " after filtering)"; //$NON-NLS-1$ //$NON-NLS-2$
                                // This progress message replaces the "complete" message set above
                                // in the same runnable.
                                setStatusMessage(infoString, EnumStatusIcon.PROGRESS);

                                if (CtrvTrace.IsTraceInfoEnabled) {
                                    String taskName = debugCtx.getName();
                                    CtrvTrace.logInfo("Refreshing view", taskName + " CtrvView.refreshDisplay", null); //$NON-NLS-1$ //$NON-NLS-2$
                                }

                                // show the table
                                showTable();
                                tableViewer.refresh(true);
                            } else {
                                hideTable();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This method tells the SWT to redraw the cache lines displayed in the table.
     */
    public void redrawTable() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                getTable().redraw();
            }
        });
    }

    /**
     * This method provides access to the listOfDebugContexts object.
     * @return The listOfDebugContexts object.
     */
    public ArrayList<CtrvDebugContext> getListOfDebugContexts() {
        return this.listOfDebugContexts;
    }

    /**
     * This method returns the value of isPinned variable.
     * @return boolean - The value of the variable isPinned
     */
    public boolean isPinned() {
        return this.isPinned;
    }

    /**
     * This method sets the value of the isPinned flag and indicates it in
     * the pin action's tooltip text.
     *
     * @param value - The value of the variable isPinned
     */
    public void setIsPinned(boolean value) {
        this.isPinned = value;
        actionPin.setChecked(value);

        // When pinned, the tooltip names the pinned context, so a context must be set before
        // pinning.
        if (this.isPinned) {
            CtrvDebugContext dbgCtx = getDebugContext();
            actionPin.setToolTipText("Pinned to " + dbgCtx.getName()); //$NON-NLS-1$
        } else {
            actionPin.setToolTipText("Pin to current device"); //$NON-NLS-1$
        }
    }

    // ============================================================================
    // Define the IStatusRefreshRequiredEventHandler interface.
    // ============================================================================

    @Override
    public void handleStatusRefreshRequiredEvent(
            EventObject sourceObj,
            String statusString,
            EnumStatusIcon statusIcon) {
        setStatusMessage_async(statusString, statusIcon);
    }

    // ============================================================================
    // end of definition for the IStatusRefreshRequiredEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the IRefreshRequiredEventHandler interface.
    // ============================================================================

    @Override
    public void handleRefreshRequiredEvent(EventObject sourceObj) {
        // A refresh request is ignored while the target runs. The view does not read the cache of
        // a running target.
        if ((getDebugContext() != null) && !getDebugContext().isRunning()) {
            readCacheInfo();
        }
    }

    // ============================================================================
    // end of definition for the IRefreshRequiredEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the ICtrvMemoryLevelEnableChangedEventHandler interface.
    // ============================================================================

    /**
     * @see ICtrvMemoryLevelEnableChangedEventHandler#handleMemoryLevelEnableChangedEvent(EventObject, IConfigOption_MemoryLevelEnable, boolean)
     */
    @Override
    public void handleMemoryLevelEnableChangedEvent(
            EventObject sourceObj,
            IConfigOption_MemoryLevelEnable configOption,
            boolean isEnabled) {
        CtrvDebugContext debugContext = getDebugContext();

        if (debugContext != null) {
            updateMemoryLevelEnableProperties_async();
        }
    }

    /**
     * Runs updateMemoryLevelEnableProperties() and refreshDisplay() in the UI thread.
     */
    private void updateMemoryLevelEnableProperties_async() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                updateMemoryLevelEnableProperties();
                refreshDisplay();
            }
        });
    }

    /**
     * Sync the properties for the cache show/hide flags with the dashboard.  The dashboard must be available before
     * this method is called.
     */
    private void updateMemoryLevelEnableProperties() {
        // The properties are written from the checkboxes, and setValue is called only when a value
        // differs, to avoid change events for no change.
        CtrvDebugContext debugCtx = getDebugContext();

        CtrvDashboardActionBar actionBar = dashboardActionBar;
        if (debugCtx != null) {
            CtrvProperties properties = debugCtx.getProperties();
            //CtrvProperty_ShowL1CacheLines
            properties.showL1CacheLinesObj.setIsMemoryLevelSupported(actionBar.isMemoryLevelSupported(EnumMemoryLevelIndex.L1));
            boolean isMemoryLevelEnabled = actionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1);
            if (properties.showL1CacheLines() != isMemoryLevelEnabled) {
                properties.showL1CacheLinesObj.setValue(isMemoryLevelEnabled);
            }
            //CtrvProperty_ShowL1DCacheLines
            properties.showL1DCacheLinesObj.setIsMemoryLevelSupported(actionBar.isMemoryLevelSupported(EnumMemoryLevelIndex.L1D));
            isMemoryLevelEnabled = actionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1D);
            if (properties.showL1DCacheLines() != isMemoryLevelEnabled) {
                properties.showL1DCacheLinesObj.setValue(isMemoryLevelEnabled);
            }
            //CtrvProperty_ShowL1PCacheLines
            properties.showL1PCacheLinesObj.setIsMemoryLevelSupported(actionBar.isMemoryLevelSupported(EnumMemoryLevelIndex.L1P));
            isMemoryLevelEnabled = actionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1P);
            if (properties.showL1PCacheLines() != isMemoryLevelEnabled) {
                properties.showL1PCacheLinesObj.setValue(isMemoryLevelEnabled);
            }
            //CtrvProperty_ShowL2CacheLines
            properties.showL2CacheLinesObj.setIsMemoryLevelSupported(actionBar.isMemoryLevelSupported(EnumMemoryLevelIndex.L2));
            isMemoryLevelEnabled = actionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L2);
            if (properties.showL2CacheLines() != isMemoryLevelEnabled) {
                properties.showL2CacheLinesObj.setValue(isMemoryLevelEnabled);
            }
            //CtrvProperty_ShowL3CacheLines
            properties.showL3CacheLinesObj.setIsMemoryLevelSupported(actionBar.isMemoryLevelSupported(EnumMemoryLevelIndex.L3));
            isMemoryLevelEnabled = actionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L3);
            if (properties.showL3CacheLines() != isMemoryLevelEnabled) {
                properties.showL3CacheLinesObj.setValue(isMemoryLevelEnabled);
            }

            updateFilterStatus();

            haveMemoryLevelEnablePropertiesBeenUpdated = true;
        }
    }

    /**
     * This method updates the status of the dashboard checkboxes based on the specified properties.
     *
     * @param properties - the properties for which we need to update the dashboard checkboxes so that they display the correct value.
     */
    private void updateDashboardMemoryLevelEnables(CtrvProperties properties) {
        boolean isMemoryLevelEnabled = properties.showL1CacheLines();
        if (dashboardActionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1) != isMemoryLevelEnabled) {
            dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1, isMemoryLevelEnabled);
        }
        isMemoryLevelEnabled = properties.showL1DCacheLines();
        if (dashboardActionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1D) != isMemoryLevelEnabled) {
            dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1D, isMemoryLevelEnabled);
        }
        isMemoryLevelEnabled = properties.showL1PCacheLines();
        if (dashboardActionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L1P) != isMemoryLevelEnabled) {
            dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1P, isMemoryLevelEnabled);
        }
        isMemoryLevelEnabled = properties.showL2CacheLines();
        if (dashboardActionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L2) != isMemoryLevelEnabled) {
            dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L2, isMemoryLevelEnabled);
        }
        isMemoryLevelEnabled = properties.showL3CacheLines();
        if (dashboardActionBar.isMemoryLevelEnabled(EnumMemoryLevelIndex.L3) != isMemoryLevelEnabled) {
            dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L3, isMemoryLevelEnabled);
        }

        updateFilterStatus();
    }

    // ============================================================================
    // end of definition for the ICtrvMemoryLevelEnableChangedEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the IPropertyChangeListener interface.
    // ============================================================================

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    // ============================================================================
    // end of definition for the IPropertyChangeListener interface.
    // ============================================================================

    /**
     * Set the preference store for the receiver.
     *
     * @param store the preference store for the receiver
     */
    protected void setPreferenceStore(IPreferenceStore store) {
        // The listener is removed from the previous store so that this view never listens to two
        // stores.
        if (ctrvPreferenceStore != null) {
            ctrvPreferenceStore.removePropertyChangeListener(this);
        }
        ctrvPreferenceStore = store;
        if (ctrvPreferenceStore != null) {
            ctrvPreferenceStore.addPropertyChangeListener(this);
        }
    }

    /**
     * This method displays a status message in a label above the table.
     * It must be called in the UI thread.
     *
     * @param value - The text of the status message
     * @param statusIcon - The icon that will appear next to the status message
     */
    public void setStatusMessage(String value, EnumStatusIcon statusIcon) {
        lblStatus.setToolTipText(value);

        switch (statusIcon) {
        case NONE:
            lblStatus.setText(value);
            break;
        // INFO_WITH_LABEL sets the text and then falls through to INFO. INFO on its own changes
        // only the icon and tooltips and keeps the current status text.
        case INFO_WITH_LABEL:
            lblStatus.setText(value);
            // fall through
        case INFO:
            lblInfoIcon.setVisible(true);
            lblWarningIcon.setVisible(false);
            lblErrorIcon.setVisible(false);
            lblInfoIcon.setToolTipText(value);

            // change the location and display the info icon
            lblStatus.setLocation(new Point(18, 0));
            break;
        case PROGRESS:
            lblInfoIcon.setVisible(true);
            lblWarningIcon.setVisible(false);
            lblErrorIcon.setVisible(false);
            lblInfoIcon.setToolTipText(value);

            // change the location and display the info icon
            lblStatus.setLocation(new Point(18, 0));
            lblStatus.setText(value);
            break;
        case WARNING:
            lblInfoIcon.setVisible(false);
            lblWarningIcon.setVisible(true);
            lblErrorIcon.setVisible(false);
            lblWarningIcon.setToolTipText(value);
            // change the location and display the warning icon
            lblStatus.setLocation(new Point(18, 0));
            lblStatus.setText(value);
            break;
        case ERROR:
            lblInfoIcon.setVisible(false);
            lblWarningIcon.setVisible(false);
            lblErrorIcon.setVisible(true);
            lblErrorIcon.setToolTipText(value);
            // change the location and display the error icon
            lblStatus.setLocation(new Point(18, 0));
            lblStatus.setText(value);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the text of the status message.
     *
     * @return the text of the status message
     */
    public String getStatusMessage() {
        return lblStatus.getText();
    }

    /**
     * This method dispatches the call to display the status from any thread to the UI thread.
     *
     * @param statusString
     * @param statusIcon
     */
    public void setStatusMessage_async(
            final String statusString,
            final EnumStatusIcon statusIcon) {

        // Only the latest string and icon are kept in fields. When several calls are queued before
        // the UI thread runs, each runnable shows the most recent message, not the one it was
        // queued with.
        this.statusStringToDisplay = statusString;
        this.statusIconToDisplay = statusIcon;

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                setStatusMessage(statusStringToDisplay, statusIconToDisplay);
            }
        });
    }

    // ============================================================================
    // Here are the main CtrvView methods.
    // ============================================================================

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        fViewCount++;

        // Reserve the secondary id of this view in the CtrvViewIdRegistry.
        String secondaryId = site.getSecondaryId();
        // The primary view has no secondary id and is not registered.
        if (secondaryId != null) {
            CtrvViewIdRegistry.registerView(secondaryId);
        }

        // The first view registers the secondary ids of all open views.
        if (fViewCount == 1 && CacheViewPlugin.getActiveWorkbenchWindow() != null
                && CacheViewPlugin.getActiveWorkbenchWindow().getActivePage() != null) {
            IViewReference[] references = CacheViewPlugin.getActiveWorkbenchWindow().getActivePage().getViewReferences();
            for (int i = 0; i < references.length; i++) {
                if (references[i].getSecondaryId() != null) {
                    CtrvViewIdRegistry.registerView(references[i].getSecondaryId());
                }
            }
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        parent.addControlListener(this);

        // Add this view to the debug context manager
        DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow()).addDebugContextListener(this);

        dashboardSashForm = new SashForm(parent, SWT.HORIZONTAL);
        dashboardSashForm.setLayout(null);

        colorMgr.init();

        // Create the data objects to make sure we can use the images
        if (jfaceImageRegistry == null) {
            jfaceImageRegistry = JFaceResources.getImageRegistry();
        }

        // add a listener for the event that occurs when a preference changes.
        JFaceResources.getFontRegistry().addListener(this);
        JFaceResources.getColorRegistry().addListener(this);

        // save the grey text color
        greyTextColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"); //$NON-NLS-1$

        // save the background colors
        normalBackgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        selectionBackgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

        // get the fonts used for the table text
        normalTextFont = JFaceResources.getFont("com.ti.ccstudio.debug.cacheview.ctrvFont"); //$NON-NLS-1$
        italicTextFont = JFaceResources.getFontRegistry().getItalic("com.ti.ccstudio.debug.cacheview.ctrvFont"); //$NON-NLS-1$

        // Create a separate color registry value for the symbol font color
        symbolTextFontColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.symbolFontColor"); //$NON-NLS-1$

        // save font used for memory differences
        memoryDifferencesFont = JFaceResources.getFont("com.ti.ccstudio.debug.cacheview.ctrvMemoryDifferencesFont"); //$NON-NLS-1$
        updateFontHeight();

        // create a new table viewer and get its control
        tableViewer = new TableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);

        // Get the control from the tableViewer
        Table table = tableViewer.getTable();
        table.setFont(normalTextFont);
        table.setToolTipText(""); //$NON-NLS-1$

        // Implement a "fake" tooltip
        final Listener labelListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                Label label = (Label) event.widget;
                Shell shell = label.getShell();
                switch (event.type) {
                case SWT.MouseDown:
                    // When the mouse is clicked in the tooltip balloon, 
                    // make the associated entry in the table view the selected entry.
                    Event e = new Event();
                    e.item = (TableItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
                    getTable().setSelection(new TableItem[] { (TableItem) e.item });

                    getTable().notifyListeners(SWT.Selection, e);
                    // fall through
                case SWT.MouseExit:
                    shell.dispose();
                    break;

                default:
                    break;
                }
            }
        };

        // ------------------------------------------------------------------------------------------------
        // Table listener that shows a tooltip balloon on mouse hover, which can be clicked
        // without disappearing before the pointer is over it.
        // ------------------------------------------------------------------------------------------------
        Listener tableListener = new Listener() {
            // Only one tooltip shell is open at a time. It is kept in the listener and closed on
            // any key, move, double click or table dispose.
            Shell tip = null;
            Label label = null;

            @Override
            public void handleEvent(Event event) {
                switch (event.type) {
                // Double click toggles details and then falls through, so the tooltip also closes.
                case SWT.MouseDoubleClick:
                    actionShowCacheLineDetails.run();
                    // fall through
                case SWT.KeyDown:
                    // fall through
                case SWT.MouseMove:
                    // fall through
                case SWT.Dispose:
                    if (tip != null) {
                        tip.dispose();
                        tip = null;
                        label = null;
                    }
                    break;
                case SWT.MouseHover: {
                    TableItem item = getTable().getItem(new Point(event.x, event.y));
                    if (item != null) {
                        if (tip != null && !tip.isDisposed()) {
                            tip.dispose();
                        }
                        // SWT.TOOL on the view shell keeps the balloon on top without taking
                        // focus. The label listener closes it when the pointer leaves it or it is
                        // clicked.
                        tip = new Shell(getViewSite().getShell(), SWT.ON_TOP | SWT.TOOL);
                        tip.setLayout(new FillLayout());
                        label = new Label(tip, SWT.NONE);

                        Display display = getViewSite().getShell().getDisplay();
                        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

                        // store the current table item with the label
                        label.setData("_TABLEITEM", item); //$NON-NLS-1$
                        String tooltipText = ""; //$NON-NLS-1$

                        // use the column option to choose which descriptionText to display
                        TableColumn col = getColumnUnderMouse(item, event.x, event.y);
                        CtrvTableColumnTag tag = null;
                        EnumSortOptions colSortOption = EnumSortOptions.CACHE_NAME;

                        if (col != null) {
                            tag = (CtrvTableColumnTag) col.getData();
                            colSortOption = tag.getSortOption();
                            tooltipText = " " + tag.getColumnCellTooltip() + " "; //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        CtrvCacheLineHdlr cacheLineHdlr = null;
                        if (item.getData() instanceof CtrvCacheLineHdlr) {
                            cacheLineHdlr = (CtrvCacheLineHdlr) item.getData();

                            if (cacheLineHdlr != null) {
                                // A row that is not a summary stands for one cache line. For a
                                // summary the count comes from the handler and is used only in the
                                // address wording.
                                int numCacheLines = 1;
                                if (cacheLineHdlr.isASummary()) {
                                    numCacheLines = cacheLineHdlr.getNumCacheLinesInSummary();
                                }

                                switch (colSortOption) {
                                case CACHE_NAME:
                                    tooltipText = cacheLineHdlr.getTooltipText_CacheName();
                                    break;
                                case SET_NUMBER:
                                    tooltipText = cacheLineHdlr.getTooltipText_SetId();
                                    break;
                                case WAY_NUMBER:
                                    tooltipText = cacheLineHdlr.getTooltipText_WayNum();
                                    break;
                                case IS_VALID:
                                    tooltipText = cacheLineHdlr.getTooltipText_IsValid();
                                    break;
                                case IS_DIRTY:
                                    tooltipText = cacheLineHdlr.getTooltipText_IsDirty();
                                    break;
                                case LRU_WAY:
                                    tooltipText = cacheLineHdlr.getTooltipText_LruWay();
                                    break;
                                case LINE_ADDRESS:
                                    if (cacheLineHdlr.isValid()) {
                                        if (cacheLineHdlr.isASummary() && numCacheLines > 1) {
                                            tooltipText = "Summary for " + Integer.toString(numCacheLines) + " cache lines, starting at "; //$NON-NLS-1$ //$NON-NLS-2$
                                        } else {
                                            tooltipText = "Cache line starts at "; //$NON-NLS-1$
                                        }
                                    } else {
                                        tooltipText = "Cache line is invalid."; //$NON-NLS-1$
                                    }

                                    tooltipText += cacheLineHdlr.getDisplayText_LineAdrs();

                                    if (cacheLineHdlr.getPreviousIsValid()) {
                                        // get a previous line start address
                                        long previousLineAdrs = cacheLineHdlr.getPreviousLineAdrs();

                                        // Mention the previous address if it is known and
                                        // the current line is invalid or at a different address.
                                        if ((previousLineAdrs != -1)
                                                && ((cacheLineHdlr.isValid() != true) || (cacheLineHdlr.getAdrs() != previousLineAdrs))) {
                                            tooltipText += "\n was previously " + CtrvUtils.get0x8HexString(previousLineAdrs); //$NON-NLS-1$
                                        }
                                    }
                                    break;
                                case LINE_END_ADDRESS:
                                    if (cacheLineHdlr.isValid()) {
                                        if (cacheLineHdlr.isASummary() && numCacheLines > 1) {
                                            tooltipText = "Last of " + Integer.toString(numCacheLines) + " cache lines in summary ends at "; //$NON-NLS-1$ //$NON-NLS-2$
                                        } else {
                                            tooltipText = "Cache line ends at "; //$NON-NLS-1$
                                        }
                                    } else {
                                        tooltipText = "Cache line is invalid."; //$NON-NLS-1$
                                    }

                                    tooltipText += cacheLineHdlr.getDisplayText_LineEndAdrs();
                                    break;
                                case SYMBOL_NAME: {
                                    if (!cacheLineHdlr.isASummary()) {
                                        tooltipText = cacheLineHdlr.getTooltipText_Symbols();
                                        if (tooltipText.length() > 0) {
                                            tooltipText = "Symbols:\n " + tooltipText; //$NON-NLS-1$
                                        }

                                        if (cacheLineHdlr.getPreviousIsValid()) {
                                            String previousSymbols = cacheLineHdlr.getTooltipText_PreviousSymbols();
                                            if (previousSymbols.length() > 0) {
                                                if ((cacheLineHdlr.isValid() != true)
                                                        || (cacheLineHdlr.getDisplayText_Symbols()
                                                                      .compareTo(cacheLineHdlr.getDisplayText_PreviousSymbols()) != 0)) {
                                                    tooltipText += "\n\n was previously:\n " + previousSymbols; //$NON-NLS-1$
                                                }
                                            }
                                        }
                                    } else {
                                        // A summary row lists no symbols, only their count, and
                                        // points to double click, which switches to the detailed
                                        // rows.
                                        int numSymbols = cacheLineHdlr.getListOfSymbols().size();
                                        tooltipText = Integer.toString(numSymbols) + " symbols (Double click to view cache line details)."; //$NON-NLS-1$
                                    }
                                }
                                    break;
                                default:
                                    break;
                                }

                                // A single leading space pads the text inside the balloon, so a
                                // tooltip that is otherwise empty still has one character and
                                // trim() is used later.
                                tooltipText = " " + tooltipText; //$NON-NLS-1$

                                // If the cache line isn't the same as what's in mapped memory, let the user know
                                // that they can look at it in memory view.
                                if (cacheLineHdlr.isCacheDifferentThanMappedMemory()) {
                                    if (tooltipText.length() > 0) {
                                        tooltipText += "\n\n"; //$NON-NLS-1$
                                    }
                                    tooltipText += " Cache contents are different than mapped memory" //$NON-NLS-1$
                                            + "\n right-click to view cache line contents in Memory View."; //$NON-NLS-1$
                                }
                            }
                        }

                        label.setText(tooltipText);

                        // Add the known listeners
                        label.addListener(SWT.MouseExit, labelListener);
                        label.addListener(SWT.MouseDown, labelListener);

                        // Figure out where to draw the tooltip balloon.
                        Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                        Rectangle tableClientArea = getTable().getClientArea();
                        // The balloon opens 15 pixels right of and below the pointer so it does
                        // not cover the hovered cell.
                        Point pt = getTable().toDisplay(event.x + 15, event.y + 15);

                        // Adjust the location of the tooltip balloon so that it doesn't overhang the views's borders.
                        Point tableLeft = getTable().toDisplay(0, 0);
                        Point tableRight = getTable().toDisplay(tableClientArea.width, 0);

                        int tooltip_xRight = pt.x + size.x;

                        // If the balloon would pass the right edge of the table, it moves left by
                        // the overhang. For example, right edge 900, table right 800, and pt.x 700
                        // give x=600. If that is left of the table, the balloon is pinned to the
                        // left edge.
                        if (tooltip_xRight > tableRight.x) {
                            int x = pt.x - (tooltip_xRight - tableRight.x);
                            if (x >= tableLeft.x) {
                                pt.x = x;
                            } else {
                                // Align the left border of the tooltip balloon with the left border of the view
                                pt.x = tableLeft.x;
                            }
                        }

                        // Display the tooltip balloon 
                        tip.setBounds(pt.x, pt.y, size.x, size.y);

                        // Only show the balloon if there is text to show.
                        if (tooltipText.trim().length() > 0) {
                            tip.setVisible(true);
                        }
                    }
                    break;
                }
                default:
                    break;
                }

            }
        };

        table.addListener(SWT.Dispose, tableListener);
        table.addListener(SWT.KeyDown, tableListener);
        table.addListener(SWT.MouseMove, tableListener);
        table.addListener(SWT.MouseHover, tableListener);
        table.addListener(SWT.MouseDoubleClick, tableListener);

        // Configure the font and color of each virtual table item when its data is set.
        table.addListener(SWT.SetData, new Listener() {
            @Override
            public void handleEvent(Event event) {
                TableItem item = (TableItem) event.item;

                if (item != null) {
                    if (item.getData() != null) {
                        if (item.getData() instanceof CtrvCacheLineHdlr) {
                            CtrvCacheLineHdlr hdlr = (CtrvCacheLineHdlr) item.getData();
                            if (hdlr != null) {
                                try {
                                    // use grey text for invalid cache lines.
                                    if (!hdlr.isValid()) {
                                        item.setFont(normalTextFont);
                                        item.setForeground(greyTextColor);
                                    } else if (isHighlightMemoryDifferences() && hdlr.isCacheDifferentThanMappedMemory()) {
                                        // Underline the text on this cache line
                                        item.setFont(memoryDifferencesFont);
                                    } else {
                                        item.setFont(normalTextFont);
                                    }
                                } catch (Exception ex) {
                                    String hdlrDetails = "null"; //$NON-NLS-1$
                                    if (hdlr != null) {
                                        hdlrDetails = hdlr.toString();
                                    }
                                    CtrvTrace.logException("Exception configuring item for hdlr " + hdlrDetails, "CtrvView.createPartControl.Listener.handleEvent", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            } else {
                                item.setText("null"); //$NON-NLS-1$
                                item.setFont(memoryDifferencesFont);
                            }
                        }
                    }
                }
            }
        });

        // Owner-draw listeners for measuring, erasing and painting the table cells.
        Listener paintListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.MeasureItem: {
                    FontMetrics metrics = event.gc.getFontMetrics();
                    // The row height follows the current GC font, so a larger differences font or
                    // a change in the font registry changes the height of every row.
                    event.height = metrics.getHeight();
                }
                    break;
                case SWT.EraseItem: {
                    // the foreground is drawn in PaintItem
                    event.detail &= ~SWT.FOREGROUND;
                }
                    break;
                case SWT.PaintItem: {
                    CtrvTableColumnTag tag = null;

                    boolean isItemSelected = false;

                    TableColumn col = getTable().getColumn(event.index);
                    if (col != null) {
                        tag = (CtrvTableColumnTag) col.getData();
                    }

                    TableItem item = (TableItem) event.item;
                    if (item != null && item.getData() != null && item.getData() instanceof CtrvCacheLineHdlr) {
                        isItemSelected = false;
                        CtrvCacheLineHdlr hdlr = (CtrvCacheLineHdlr) item.getData();

                        int numItemsSelected = getTable().getSelectionCount();
                        if (numItemsSelected > 0) {
                            // See if this item is currently selected
                            TableItem[] selectedItems = getTable().getSelection();

                            // Selection is tested by comparing the row data with equals, because
                            // virtual table items may be reused for other rows.
                            for (TableItem selectedItem : selectedItems) {
                                if ((selectedItem.getData() instanceof CtrvCacheLineHdlr) && (selectedItem.getData().equals(hdlr))) {
                                    isItemSelected = true;
                                    break;
                                }
                            }
                        }

                        // Default to using the normal text color
                        event.gc.setForeground(colorMgr.getColorText());

                        // If the cache line is invalid use the grey text color
                        if (!hdlr.isValid()) {
                            event.gc.setForeground(greyTextColor);
                        }

                        // The cache name column is colored by memory level.
                        if ((tag != null) && (tag.getSortOption().compareTo(EnumSortOptions.CACHE_NAME) == 0)) {
                            switch (hdlr.getMemoryLevelIndex()) {
                            case L1D:
                                event.gc.setBackground(colorMgr.getColorBackgroundL1D());
                                break;
                            case L1P:
                                event.gc.setBackground(colorMgr.getColorBackgroundL1P());
                                break;
                            case L2:
                                event.gc.setBackground(colorMgr.getColorBackgroundL2());
                                break;
                            // L3 and L3_SHARED share one color. Levels without their own color
                            // fall back to the normal background.
                            case L3:
                                // intentionally fall through
                            case L3_SHARED:
                                event.gc.setBackground(colorMgr.getColorBackgroundL3());
                                break;
                            default:
                                event.gc.setBackground(normalBackgroundColor);
                                break;
                            }
                        }
                        // other columns use the normal or selection background color
                        else {
                            if (!isItemSelected) {
                                event.gc.setBackground(normalBackgroundColor);
                            } else {
                                event.gc.setBackground(selectionBackgroundColor);
                            }
                        }

                        // ///////////////////////////////////////////////////////
                        // Handle the foreground color for the cache line
                        // ///////////////////////////////////////////////////////

                        switch (tag.getSortOption()) {
                        case SET_NUMBER:
                            // Determine if this item has been modified and select the correct text color
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.CACHE_SET_ID)) {
                                // draw the text color as "modified"
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;
                        case WAY_NUMBER:
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.WAY_NUMBER)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;
                        case IS_VALID:
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.VALID_BIT)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;
                        case IS_DIRTY:
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.DIRTY_BIT)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;
                        case LRU_WAY:
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LRU_WAY)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;

                        case LINE_ADDRESS:
                            // intentionally fall through
                        case LINE_END_ADDRESS:
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LINE_ADRS)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            }
                            break;
                        // A symbol cell shows the changed color when the line address changed,
                        // since its symbols changed with it. A selected row that did not change
                        // keeps the default text color so it is readable on the selection
                        // background.
                        case SYMBOL_NAME:
                            // Changed lines use the changed color, others the symbol color unless selected.
                            if (hdlr.getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LINE_ADRS)) {
                                event.gc.setForeground(colorMgr.getColorChanged());
                            } else {
                                if (!isItemSelected) {
                                    event.gc.setForeground(symbolTextFontColor);
                                }
                            }
                            break;
                        default:
                            break;
                        }

                        // While the target runs, the cache info is not ready, a tag RAM read is in
                        // progress, a read job is pending or a context change has not reached the
                        // UI thread yet, every row is drawn grey and italic. This marks the data
                        // as stale, and it overrides the memory-differences and normal fonts
                        // chosen below.
                        if (getDebugContext() != null && (getDebugContext().isRunning() || !getDebugContext().isCacheInfoReady()
                                || getDebugContext().isCacheTagRamReadingInProgress() || isReadCacheInfoJobPending()
                                || isContextChangeInProgress)) {
                            // use italic text when the target is running or we're in the process of reading data from the target.
                            event.gc.setFont(italicTextFont);
                            event.gc.setForeground(greyTextColor);
                        } else if (isHighlightMemoryDifferences() && hdlr.isCacheDifferentThanMappedMemory()) {
                            // Underline the text on this cache line
                            event.gc.setFont(memoryDifferencesFont);
                        } else {
                            event.gc.setFont(normalTextFont);
                        }
                    } else {
                        // Use the normal background color.
                        event.gc.setBackground(normalBackgroundColor);
                    }

                    // erase the old background
                    int colWidth = event.width;
                    if (col != null) {
                        // The fill stops one pixel short of the column width so the grid line
                        // between columns stays visible.
                        colWidth = col.getWidth() - 1;
                    }
                    event.gc.fillRectangle(event.x, event.y, colWidth, event.height);

                    // draw the cell text at the correct location for the column alignment.
                    String text = item.getText(event.index);
                    int alignment = SWT.LEFT;
                    if (col != null) {
                        alignment = col.getAlignment();
                    }
                    Point size = event.gc.textExtent(text);
                    // only the first column is centered vertically
                    int y_offset = event.index == 0 ? Math.max(0, (event.height - size.y) / 2) : 0;
                    int x_offset = 4;
                    switch (alignment) {
                    case SWT.LEFT:
                        event.gc.drawText(text, event.x + x_offset, event.y + y_offset, true);
                        break;
                    case SWT.CENTER:
                        // Centered text ignores x_offset. Left-aligned text is indented 4 pixels,
                        // and right-aligned text is kept 4 pixels from the right edge.
                        event.gc.drawText(text, event.x + (colWidth - size.x) / 2, event.y + y_offset);
                        break;
                    case SWT.RIGHT:
                        event.gc.drawText(text, event.x + colWidth - size.x - x_offset, event.y + y_offset);
                        break;
                    default:
                        break;
                    }
                }
                    break;
                default:
                    break;
                }
            }
        };
        table.addListener(SWT.PaintItem, paintListener);
        table.addListener(SWT.EraseItem, paintListener);
        table.addListener(SWT.MeasureItem, paintListener);

        try {
            // Create the dashboard which contains the cache level enable checkboxes.
            createDashboard();
        } catch (Exception ex) {
            if (CtrvTrace.IsTraceErrorsEnabled) {
                CtrvTrace.logException("Exception creating CtrvView dashboard", "CtrvView.CreatePartControl", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        createActions();
        hookGlobalActions();
        createContextMenu();
        hookDoubleClickAction();
        contributeToActionBars();

        // The parent is packed before the form layout is set. The form data set below then decides
        // the final positions.
        parent.pack();
        parent.setLayout(new FormLayout());

        // set the label provider
        labelProvider = new CtrvTableLabelProvider();

        // set up the label provider and the table columns.
        tableViewer.setLabelProvider(labelProvider);
        labelProvider.initCacheLineEntryHeaders(tableViewer);

        // set the content provider
        CtrvTableContentProvider contentProvider = new CtrvTableContentProvider(tableViewer);
        tableViewer.setContentProvider(contentProvider);
        contentProvider.onCacheInfoReadyToDisplayEvent.addListener(this);

        // Create the viewer sorter
        viewSorter = new CtrvViewerSorter(tableViewer, tableViewer.getTable().getColumns());

        // sort by line address by default
        viewSorter.setActiveSortInfo(EnumSortOptions.LINE_ADDRESS);

        viewSorter.onRefreshRequiredEvent.addListener(this);

        // Create the viewer filter
        viewFilter = new CtrvViewerFilter();

        // initialize the table widget
        table.setVisible(false);
        table.getVerticalBar().setEnabled(true);
        table.getVerticalBar().setVisible(true);
        table.getHorizontalBar().setEnabled(true);
        table.getHorizontalBar().setVisible(true);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        try {
            // add a label to show the overall status message.
            lblStatus = new Label(parent, SWT.NONE);

            // Connect the status label's top side to the top side of parent 
            FormData formDataStatus = new FormData();
            formDataStatus.top = new FormAttachment(0, 1);

            // Connect the status label's left and right edges
            formDataStatus.left = new FormAttachment(0, 18);
            formDataStatus.right = new FormAttachment(100, 2);
            lblStatus.setLayoutData(formDataStatus);

            // Add a label to display the info icon and hide it.
            lblInfoIcon = new Label(parent, SWT.NONE);

            // Connect the label's top side to the top side of parent 
            FormData formData_InfoIcon = new FormData();
            formData_InfoIcon.top = new FormAttachment(0, 0);

            // Connect the icon label's left and right edges
            formData_InfoIcon.left = new FormAttachment(0, 0);
            formData_InfoIcon.right = new FormAttachment(0, 16);

            formData_InfoIcon.bottom = new FormAttachment(0, 16);
            lblInfoIcon.setLayoutData(formData_InfoIcon);

            ImageDescriptor imageDesc = jfaceImageRegistry.getDescriptor("dialog_messasge_info_image"); //$NON-NLS-1$
            if (imageDesc != null) {
                lblInfoIcon.setImage(imageDesc.createImage());
            }
            lblInfoIcon.setToolTipText("Cache Viewer Status Information"); //$NON-NLS-1$
            lblInfoIcon.setVisible(false);

            // Add a label to display the warning icon and hide it.
            lblWarningIcon = new Label(parent, SWT.NONE);

            // Connect the label's top side to the top side of parent 
            FormData formData_WarningIcon = new FormData();
            formData_WarningIcon.top = new FormAttachment(0, 0);

            // Connect the icon label's left and right edges
            formData_WarningIcon.left = new FormAttachment(0, 0);
            formData_WarningIcon.right = new FormAttachment(0, 16);

            formData_WarningIcon.bottom = new FormAttachment(0, 16);
            lblWarningIcon.setLayoutData(formData_WarningIcon);

            imageDesc = jfaceImageRegistry.getDescriptor("dialog_messasge_warning_image"); //$NON-NLS-1$
            if (imageDesc != null) {
                lblWarningIcon.setImage(imageDesc.createImage());
            }
            lblWarningIcon.setToolTipText("Cache Viewer Warning"); //$NON-NLS-1$
            lblWarningIcon.setVisible(false);

            // Add a label to display the error icon and hide it.
            lblErrorIcon = new Label(parent, SWT.NONE);

            // Connect the label's top side to the top side of parent 
            FormData formData_ErrorIcon = new FormData();
            formData_ErrorIcon.top = new FormAttachment(0, 0);

            // Connect the icon label's left and right edges
            formData_ErrorIcon.left = new FormAttachment(0, 0);
            formData_ErrorIcon.right = new FormAttachment(0, 16);

            formData_ErrorIcon.bottom = new FormAttachment(0, 16);
            lblErrorIcon.setLayoutData(formData_ErrorIcon);

            imageDesc = jfaceImageRegistry.getDescriptor("dialog_message_error_image"); //$NON-NLS-1$
            if (imageDesc != null) {
                lblErrorIcon.setImage(imageDesc.createImage());
            }
            lblErrorIcon.setToolTipText("Cache Viewer Error"); //$NON-NLS-1$
            lblErrorIcon.setVisible(false);
        } catch (Exception ex) {
            if (CtrvTrace.IsTraceErrorsEnabled) {
                CtrvTrace.logException("Exception creating CtrvView info icons", "CtrvView.CreatePartControl", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Finally, connect the table to the label and the left and right of parent.
        FormData formData_Table = new FormData();
        formData_Table.left = new FormAttachment(0, -3);
        formData_Table.right = new FormAttachment(100, 2);
        formData_Table.bottom = new FormAttachment(100, 0);
        // The table starts 16 pixels down so the status line and its 16-pixel icons fit above it.
        // The left offset of -3 moves it slightly past the parent's left edge.
        formData_Table.top = new FormAttachment(0, 16);
        table.setLayoutData(formData_Table);

        // Finally, connect the dashboard form to the right side of the view
        FormData formData_dashboard = new FormData();
        formData_dashboard.top = new FormAttachment(0, 0);
        // This is a 10-pixel placeholder until resizeDashboard sets the real width from the number
        // of checkboxes.
        formData_dashboard.left = new FormAttachment(100, -10);
        formData_dashboard.right = new FormAttachment(100, 0);
        formData_dashboard.bottom = new FormAttachment(0, 17);
        dashboardSashForm.setLayoutData(formData_dashboard);

        final IDebugContextService contextService =
            DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow());
        // The view is set up from the context that is active when it opens, without waiting for
        // the next change event.
        contextActivated(contextService.getActiveContext(), getSite().getWorkbenchWindow().getPartService().getActivePart());

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ti.ccstudio.debug.cacheView.ctrv_help"); //$NON-NLS-1$
    }

    /**
     * Method creates the GUI's dashboard object.
     */
    public void createDashboard() {
        // The view listens to the dashboard, so checkbox changes update the filter properties of
        // the current context.
        dashboardActionBar = new CtrvDashboardActionBar(dashboardSashForm, colorMgr);

        // Attach a listener that will be notified if/when a checkbox is enabled/disabled.
        dashboardActionBar.onMemoryLevelEnableChangedEvent.addListener(this);

        // Create the controls
        dashboardActionBar.createControl();
    }

    /**
     * The dashboard needs to be resized any time it gets shown or a control is added or removed
     * @param dashboardWidth is the width of the dashboard
     */
    public void resizeDashboard(int dashboardWidth) {
        Rectangle newBoundsRect = dashboardSashForm.getParent().getBounds();
        // The rectangle is moved so that its right edge stays on the parent's right edge. For
        // example, with parent x=0, width=800 and dashboardWidth=500, the dashboard spans x=300 to
        // 800 with a height of 17.
        newBoundsRect.x = newBoundsRect.x + newBoundsRect.width - dashboardWidth;
        newBoundsRect.width = dashboardWidth;
        newBoundsRect.y = 0;
        newBoundsRect.height = 17;

        // set the bounds to the new coordinates
        dashboardSashForm.setBounds(newBoundsRect);

        // Finally, connect the dashboard form to the right side of the view
        FormData formData_dashboard = new FormData();
        formData_dashboard.top = new FormAttachment(0, 0);
        // the dashboard extends dashboardWidth pixels left of the right edge.
        formData_dashboard.left = new FormAttachment(100, -1 * dashboardWidth);
        formData_dashboard.right = new FormAttachment(100, 0);
        formData_dashboard.bottom = new FormAttachment(0, 17);
        dashboardSashForm.setLayoutData(formData_dashboard);
    }

    /**
     * This method finds a table column based on the specified coordinates.
     * @param item the table item under the mouse
     * @param mouse_x
     * @param mouse_y
     * @return The column object.
     */
    private TableColumn getColumnUnderMouse(TableItem item, int mouse_x, int mouse_y) {
        // Select the column tag from the column that the mouse is over
        TableColumn[] cols = getTable().getColumns();
        TableColumn colMouseIsOver = null;

        int colIndex = 0;
        Rectangle clientArea = getTable().getClientArea();
        Point pt = new Point(mouse_x, mouse_y);

        // Loop over all columns and find the one that contains the mouse point
        for (colIndex = 0; colIndex < getTable().getColumnCount(); colIndex++) {
            Rectangle rect = item.getBounds(colIndex);
            // The bounds are widened by one pixel so a point on the grid line between cells still
            // matches a column. The clientArea test skips columns scrolled out of view.
            rect.width++;
            rect.height++;

            if (rect.contains(pt) && rect.intersects(clientArea)) {
                colMouseIsOver = cols[colIndex];
                break;
            }
        }
        return colMouseIsOver;
    }

    /**
     * Hooks the copy action to the global copy command.
     */
    private void hookGlobalActions() {
        IActionBars bars = getViewSite().getActionBars();
        // The workbench Copy command runs the copy cache line action while this view is active.
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), actionCopyCacheLine);
    }

    /**
     * This method creates the context menu for the viewer.
     */
    private void createContextMenu() {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is rebuilt each time it opens, so the edit action follows the current
        // selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });

        // Create menu.
        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu(menuMgr, tableViewer);
    }

    /**
     * Construct the pulldown and toolbar menus
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        configurePullDown(bars.getMenuManager());

        // add all other controls to the toolbar
        configureToolBar(bars.getToolBarManager());
    }

    /**
     * This method syncs the dashboard checkboxes with the memory levels of the
     * specified debug context and resizes the dashboard to fit them.
     */
    private void updateCacheCheckboxesInToolbar(CtrvDebugContext debugCtx) {

        // A null context leaves the dashboard as it is.
        if (debugCtx != null) {
            // Sync the checkboxes
            dashboardActionBar.updateActionBar((MemoryServer) debugCtx.getMemoryServer());
            colorMgr.setMemoryServer(debugCtx.getMemoryServer());

            // set the memory level enable properties
            updateMemoryLevelEnableProperties();

            // get the number of checkboxes in the dashboard and the width of the dashboard
            int numCheckboxes = dashboardActionBar.getNumActionBarControls();
            // Each dashboard checkbox gets 125 pixels. For example, 4 memory levels give a
            // 500-pixel dashboard anchored to the right edge.
            int dashboardWidth = numCheckboxes * 125;

            // now reset the size of the dashboard composite 
            resizeDashboard(dashboardWidth);

            // The checkboxes are updated from the properties after the properties are updated from
            // the checkboxes, so the stored show flags win for levels the dashboard supports.
            updateDashboardMemoryLevelEnables(debugCtx.getProperties());
        }
    }

    /**
     * @param menuManager the pulldown menu manager
     */
    private void configurePullDown(IMenuManager menuManager) {
        menuManager.add(new Separator());
        menuManager.add(actionAutoUpdate);
        menuManager.add(actionSaveAsXml);
    }

    /** Attaches the Cache Viewer's Actions to the context menu.
     * @param menuManager
     */
    public void fillContextMenu(IMenuManager menuManager) {
        // the edit action is only offered for a valid selected cache line
        TableItem[] items = getTable().getSelection();
        // Only the first selected row decides whether "View in Memory View" is offered. It is
        // offered only for a valid line.
        if (items != null) {
            if (items.length > 0) {
                TableItem item = items[0];

                CtrvCacheLineHdlr hdlr = (CtrvCacheLineHdlr) item.getData();
                if (hdlr.isValid()) {
                    menuManager.add(actionEditCacheLine); // View in Memory View
                }
            }
        }

        menuManager.add(actionCopyCacheLine);
        menuManager.add(new Separator("additions")); //$NON-NLS-1$

        menuManager.add(actionShowDashboard); // show dashboard
        menuManager.add(actionHighlightMemoryDifferences);
        menuManager.add(actionDisplayMode);
    }

    /**
     * Attaches the Actions to the toolbar.
     *
     * @param toolBarManager the tool bar manager
     */
    protected void configureToolBar(IToolBarManager toolBarManager) {
        ToolBar toolbar = ((ToolBarManager) toolBarManager).getControl();

        addrBarCI = new AddressBarContributionItem(actionSetStartAdrs);
        addrBarCI.createAddressBox(toolbar, 190, "Enter location here"); //$NON-NLS-1$

        toolBarManager.add(addrBarCI);
        // The address box stays disabled until a usable context is activated.
        addrBarCI.enableAddressBox(false);
        toolBarManager.add(new Separator());
        toolBarManager.add(new Separator());
        //create the rest of the toolbar buttons
        toolBarManager.add(actionShowCacheLineDetails);
        toolBarManager.add(actionShowFilterDialog);
        toolBarManager.add(new Separator());
        toolBarManager.add(actionRefresh);
        toolBarManager.add(actionPin);
        toolBarManager.add(actionNewView);
    }

    /**
     * Double clicks are handled by the table listener, so nothing is hooked here.
     */
    private void hookDoubleClickAction() {
    }

    /**
     * Display a text message in the status label.
     *
     * @param message the message to display.
     */
    public void showMessage(String message) {
        setStatusMessage(message, EnumStatusIcon.NONE);
    }

    /**
     * This method returns null so that nothing is done.
     *
     * @param parent the parent composite
     * @return the viewer
     */
    protected Viewer createViewer(Composite parent) {
        return null;
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        tableViewer.getControl().setFocus();
    }

    /**
     * This method opens the memory window at the specified address.
     * The address is remembered so that it can be used once a newly
     * opened memory browser is ready.
     * 
     * @param adrs
     */
    public void openMemoryWindowAtAdrs(long adrs) {
        lastMemoryWindowAdrs = adrs;

        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
            boolean newTab = true;
            memoryBrowser = (MemoryBrowser) page.findView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"); //$NON-NLS-1$

            // reuse the tab from the last time if it still exists
            if ((tabItem == null) || tabItem.isDisposed()) {
                tabItem = null;
                newTab = true;
            } else {
                newTab = false;
            }

            // A newly opened Memory Browser is not ready at once, so the GO is done 500 ms later
            // by a background job, using the address saved in lastMemoryWindowAdrs.
            if (memoryBrowser == null) {
                memoryBrowser = (MemoryBrowser) page.showView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$

                Job configureTiMemoryViewJob = new ConfigureTiMemoryViewJob("Configure TI Memory Rendering ..."); //$NON-NLS-1$
                configureTiMemoryViewJob.setUser(false);
                configureTiMemoryViewJob.schedule(500);
            } else {
                page.showView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
                if (!newTab) {
                    tabFolder.setSelection(tabItem);
                }
                openMemoryRenderingAtAdrs(newTab, adrs);
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method performs a GO to the specified address in the Memory View.
     * @param createNewTab if the Memory View should open a new tab
     * @param adrs the address to show in the Memory View
     */
    private void openMemoryRenderingAtAdrs(boolean createNewTab, long adrs) {
        if (memoryBrowser == null) {
            return;
        }

        // Set the default properties for the renderings first.  Then "GO".
        setDefaultMemoryRenderingProperties(createNewTab);
        memoryBrowser.performGo(createNewTab, "0x" + Long.toHexString(adrs), getMemorySpaceID()); //$NON-NLS-1$

        // If we created a new tab, remember its rendering and tab so that it can be reused.
        if (createNewTab) {
            ISelection selection = memoryBrowser.getSite().getSelectionProvider().getSelection();
            if (selection instanceof StructuredSelection) {
                Object element = ((StructuredSelection) selection).getFirstElement();
                if (element instanceof MemoryRendering) {
                    rendering = (MemoryRendering) element;

                    // tab folder
                    tabFolder = (CTabFolder) rendering.getControl().getParent();
                    tabItem = tabFolder.getSelection();
                }
            }
        }
    }

    /**
     * This method sets the cache related rendering properties of the memory browser
     * (for a new tab) or of the current rendering.
     * 
     * @param newTab - TRUE if a new tab is about to be created.
     */
    private void setDefaultMemoryRenderingProperties(boolean newTab) {
        if (newTab) {
            if (memoryBrowser != null) {
                memoryBrowser.setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                memoryBrowser.setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                memoryBrowser.setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring", "true"); //$NON-NLS-1$ //$NON-NLS-2$

                // Use the TI memory rendering as default
                memoryBrowser.setDefaultRenderingTypeId("com.ti.ccstudio.memory.ui.view.rendering"); //$NON-NLS-1$
            }
        } else if (rendering != null) {
            rendering.enableBackgroundCacheColorMode(true);
            rendering.enableCacheBoundaryMarkerMode(true);
            rendering.enableMemoryAnalysis(true);
        }
    }

    /**
     * This method returns the memory space ID of the first memory page. If fewer than two pages are present, it returns null.
     */
    private String getMemorySpaceID() {
        String memorySpaceID = null;

        // If the current debug target/thread has multiple pages, get the ID of the first one by default
        if (DebugUIUtils.getMemoryPageNames(DebugUITools.getDebugContext()).length >= 2) {
            memorySpaceID = DebugUIUtils.getMemoryPageName(DebugUITools.getDebugContext(), 0);
        }

        return memorySpaceID;
    }

    private final class ConfigureTiMemoryViewJob extends Job {
        private ConfigureTiMemoryViewJob(String name) {
            super(name);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // A Job runs off the UI thread, so the GO is posted back to the display thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    openMemoryRenderingAtAdrs(true, lastMemoryWindowAdrs);
                }
            });

            return Status.OK_STATUS;
        }
    }

    /**
     * This method returns the clipboard object.
     * @return clip board
     */
    public Clipboard getClipboard() {
        // The clipboard is created on first use and kept for the life of the view.
        if (clipboard == null) {
            clipboard = new Clipboard(getSite().getShell().getDisplay());
        }

        return clipboard;
    }

    /**
     * Read the saved dialog settings and apply them to the properties of the debug context.
     */
    private void readSavedDialogSettings(CtrvDebugContext debugContext) {
        IPath path = CacheViewPlugin.getDefault().getStateLocation();
        String filename = path.append("settings.txt").toOSString(); //$NON-NLS-1$

        // Create a new set of settings
        DialogSettings settings = new DialogSettings("Ctrv"); //$NON-NLS-1$

        try {
            File settingsFile = new File(filename);
            // A settings file that cannot be parsed is deleted, so the next context starts without
            // it. With no file, the filter button shows as unchecked.
            if (settingsFile.exists()) {
                settings.load(filename);

                try {
                    debugContext.getProperties().setShowInvalidCacheLines(settings.getBoolean("showInvalidCacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowOnlyDirtyCacheLines(settings.getBoolean("showOnlyDirtyCacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowOnlyChangedCacheLines(settings.getBoolean("showOnlyChangedCacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowOnlyMemoryDifferences(settings.getBoolean("showOnlyMemoryDifferences")); //$NON-NLS-1$
                    debugContext.getProperties().setDisplayMode(EnumDisplayModes.fromInt(settings.getInt("displayMode"))); //$NON-NLS-1$
                    debugContext.getProperties().setMinAdrsToDisplay(settings.getLong("minAdrs")); //$NON-NLS-1$
                    debugContext.getProperties().setMaxAdrsToDisplay(settings.getLong("maxAdrs")); //$NON-NLS-1$
                    debugContext.getProperties().setShowL1CacheLines(settings.getBoolean("showL1CacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowL1DCacheLines(settings.getBoolean("showL1DCacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowL1PCacheLines(settings.getBoolean("showL1PCacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowL2CacheLines(settings.getBoolean("showL2CacheLines")); //$NON-NLS-1$
                    debugContext.getProperties().setShowL3CacheLines(settings.getBoolean("showL3CacheLines")); //$NON-NLS-1$
                    isShowDashboard = true;
                } catch (Exception ex) {
                    // If the settings file can't be read properly, delete it since it is probably obsolete.
                    CtrvTrace.logException("Exception reading settings file " + filename + ".  Deleting obsolete file.", "CtrvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    settingsFile.delete();
                }

                // update the memory level properties - make sure this occurs in the UI thread.
                updateMemoryLevelEnableProperties_async();
            } else {
                // if there is no file to read, reset the filter state.
                actionShowFilterDialog.setChecked(false);
            }
        } catch (Exception ex) {
            // just swallow the exception and move on.
            CtrvTrace.logException("Exception reading settings file " + filename, "CtrvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$  
        }
    }

    /**
     * This method writes out the current settings for the filter dialog so that they
     * will appear as defaults the next time the Cache Viewer is opened.  It is called
     * from the "Filter..." action.
     */
    private void writeSavedDialogSettings(CtrvDebugContext debugContext) {
        IPath path = CacheViewPlugin.getDefault().getStateLocation();
        String filename = path.append("settings.txt").toOSString(); //$NON-NLS-1$

        // Create a new set of settings
        DialogSettings settings = new DialogSettings("Ctrv"); //$NON-NLS-1$

        try {
            // Save the options that are specified in the properties dialog to the settings file.
            settings.put("showInvalidCacheLines", debugContext.getProperties().showInvalidCacheLines()); //$NON-NLS-1$
            settings.put("showOnlyDirtyCacheLines", debugContext.getProperties().showOnlyDirtyCacheLines()); //$NON-NLS-1$
            settings.put("showOnlyChangedCacheLines", debugContext.getProperties().showOnlyChangedCacheLines()); //$NON-NLS-1$
            settings.put("showOnlyMemoryDifferences", debugContext.getProperties().showOnlyMemoryDifferences()); //$NON-NLS-1$
            settings.put("displayMode", debugContext.getProperties().getDisplayMode().getInt()); //$NON-NLS-1$
            settings.put("minAdrs", debugContext.getProperties().getMinAdrsToDisplay()); //$NON-NLS-1$
            settings.put("maxAdrs", debugContext.getProperties().getMaxAdrsToDisplay()); //$NON-NLS-1$
            settings.put("showL1CacheLines", debugContext.getProperties().showL1CacheLines()); //$NON-NLS-1$
            settings.put("showL1DCacheLines", debugContext.getProperties().showL1DCacheLines()); //$NON-NLS-1$
            settings.put("showL1PCacheLines", debugContext.getProperties().showL1PCacheLines()); //$NON-NLS-1$
            settings.put("showL2CacheLines", debugContext.getProperties().showL2CacheLines()); //$NON-NLS-1$
            settings.put("showL3CacheLines", debugContext.getProperties().showL3CacheLines()); //$NON-NLS-1$

            // And lastly, save the dashboard show/hide state
            settings.put("showDashboard", isShowDashboard); //$NON-NLS-1$

            // And now save the settings to the file
            settings.save(filename);
        } catch (Exception ex) {
            // just swallow the exception and move on.
            CtrvTrace.logException("Exception reading settings file " + filename, "CtrvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$                     
        }
    }

    /**
     * This method determines the maximum font height of the normal and memory differences fonts.
     */
    private void updateFontHeight() {
        FontData[] fontData = normalTextFont.getFontData();
        float height = fontData[0].height;

        // Check if the memory differences font is the biggest.
        fontData = memoryDifferencesFont.getFontData();
        if (fontData[0].height > height) {
            height = fontData[0].height;
        }
    }

    /**
     * This method starts a job to read all of the cache info and display all of the cache lines.
     */
    public void readCacheInfo() {
        CtrvTrace.logInfo("About to create new Job " + JobNumber, "CtrvView.readCacheInfo", null); //$NON-NLS-1$ //$NON-NLS-2$

        int delay = 10;

        // the table is drawn greyed out until the job has finished.
        isReadCacheInfoJobPending = true;
        redrawTable();

        try {
            // A job that is still queued is cancelled. The replacement then waits 500 ms instead
            // of 10 ms, so quick repeated refresh requests collapse into one read of the target.
            if (readCacheInfoJob != null) {
                // cancel the previous job and wait longer before starting the new one.
                readCacheInfoJob.cancel();
                readCacheInfoJob.done(Status.CANCEL_STATUS);

                delay = 500;
            }

            readCacheInfoJob = new Job("Reading Cache Info...") { //$NON-NLS-1$
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            IStatus result = Status.OK_STATUS;

                            CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();

                            CtrvDebugContext debugCtx = getDebugContext();

                            // Don't access the cache while the target is running.
                            if (debugCtx != null && !debugCtx.isRunning()) {
                                CtrvTrace.logInfo("Job " + Integer.toString(JobNumber), "CtrvView.readCacheInfoJob", null); //$NON-NLS-1$ //$NON-NLS-2$

                                contentProvider.refreshCacheInfo();
                            }

                            // clear this flag so that the table is no longer "greyed out".
                            isReadCacheInfoJobPending = false;
                            redrawTable();

                            return result;
                        }
                    };

            // count the jobs created
            JobNumber++;

            // Run the job in the "background"
            readCacheInfoJob.setUser(false);
            readCacheInfoJob.schedule(delay);
        } catch (Exception ex) {
            CtrvTrace.logException("Exception starting readCacheInfo job", "CtrvView.readCacheInfo", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** This method indicates if the read cache info job is pending or not.  If it is
     * pending, the cache lines are drawn in grey so that the user knows that they're "stale".
     */
    protected boolean isReadCacheInfoJobPending() {
        return isReadCacheInfoJobPending;
    }

    /**
     * Load the symbols for the current debug context.
     */
    public void loadSymbols() {
        String statusMsg = ""; //$NON-NLS-1$
        int numSymbols = 0;

        statusMsg = "Loading symbols..."; //$NON-NLS-1$
        setStatusMessage_async(statusMsg, EnumStatusIcon.INFO);

        CtrvDebugContext debugCtx = getDebugContext();

        if (debugCtx != null) {
            numSymbols = debugCtx.loadSymbols();
            statusMsg = Integer.toString(numSymbols) + " Symbols loaded."; //$NON-NLS-1$
            setStatusMessage_async(statusMsg, EnumStatusIcon.INFO);
        }
    }

    /**
     * Updates the cache entries in the view.
     *
     * @param isMemoryAnalysisInProgress the is memory analysis in progress
     */
    public void updateCacheView(boolean[] isMemoryAnalysisInProgress) {
        CtrvDebugContext debugCtx = getDebugContext();

        if (debugCtx != null) {
            if (debugCtx.getProperties().showSymbols()) {
                loadSymbols();
            }
        }

        refreshDisplay();
    }

    /**
     * Creates the item actions.
     */
    protected void createActions() {
        listOfActions.clear();

        actionSetStartAdrs = new CtrvAction_SetStartAdrs("Set Start Address", this); //$NON-NLS-1$

        listOfActions.add(actionSetStartAdrs);

        actionSaveAsXml = new Action("Save As XML...") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        CtrvDebugContext dbgCtx = getDebugContext();
                        if (dbgCtx != null) {
                            if (getViewSite() != null) {
                                IViewSite viewSite = getViewSite();
                                Shell shell = null;
                                if (viewSite.getShell() != null) {
                                    shell = viewSite.getShell();
                                } else {
                                    return;
                                }

                                FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
                                // Set the filter extensions to display all xml files
                                String filterExtensions[] = {"*.xml", "*"}; //$NON-NLS-1$ //$NON-NLS-2$
                                fileDialog.setFilterExtensions(filterExtensions);
                                String filterNames[] = {"XML Files (*.xml)", "All Files (*)"}; //$NON-NLS-1$ //$NON-NLS-2$
                                fileDialog.setFilterNames(filterNames);

                                String defaultFileName = defaultXmlFileName;
                                if (defaultFileName.length() == 0) {
                                    // default to the name of the debug context
                                    defaultFileName = dbgCtx.getName().replaceAll(" ", "_") + defaultFileName; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                fileDialog.setFileName(defaultFileName);

                                // Open a dialog to ask the user for the file path
                                String userFileName = fileDialog.open();

                                // Save the displayed cache lines to the file
                                if (userFileName != null) {
                                    // Save the user specified name as the default for the 
                                    // next time they want to save something.
                                    defaultXmlFileName = userFileName;

                                    saveToXmlFile(userFileName);
                                }
                            }
                        }
                    }
                };
        actionSaveAsXml.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/save_edit.gif")); //$NON-NLS-1$
        actionSaveAsXml.setToolTipText("Save the contents of this view to an XML file"); //$NON-NLS-1$
        listOfActions.add(actionSaveAsXml);

        actionRefresh = new Action("Refresh View") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        CtrvTrace.logInfo("actionRefresh - about to call readCacheInfo()", "CtrvView.actionRefresh.run()", null); //$NON-NLS-1$ //$NON-NLS-2$
                        readCacheInfo();
                    }
                };
        actionRefresh.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/refresh.gif")); //$NON-NLS-1$
        actionRefresh.setToolTipText("Refresh view"); //$NON-NLS-1$
        listOfActions.add(actionRefresh);

        // Create the autoUpdate Refresh flag
        actionAutoUpdate = new Action("Auto Update") { //$NON-NLS-1$

                    @Override
                    public void run() {
                        CtrvDebugContext debugContext = getDebugContext();
                        if (debugContext != null) {
                            CtrvProperty_AutoUpdate property = debugContext.getProperties().isAutoUpdateObj;

                            // Disable the property change notification before setting the value.
                            property.setIsEventNotificationDisabled(true);
                            property.setValue(isChecked());
                        }
                    }
                };

        actionAutoUpdate.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/refresh.gif")); //$NON-NLS-1$
        actionAutoUpdate.setToolTipText("Configure the view to be updated upon target halt automatically"); //$NON-NLS-1$
        actionAutoUpdate.setChecked(true);
        listOfActions.add(actionAutoUpdate);

        actionPin =
            new Action("Pin") { //$NON-NLS-1$

                @Override
                public void run() {
                    // get the next state by negating the current state
                    setIsPinned(!isPinned);
                }
            };

        actionPin.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/pin.gif")); //$NON-NLS-1$
        actionPin.setToolTipText("Pin to current device"); //$NON-NLS-1$
        actionPin.setChecked(this.isPinned);
        listOfActions.add(actionPin);

        actionNewView = new CtrvAction_NewView("New Cache View", this) { //$NON-NLS-1$
                    /**
                     * @see Action#run()
                     */
                    @Override
                    public void run() {
                        IViewSite site = CtrvView.this.getViewSite();
                        try {
                            // The static counter gives each new view a distinct secondary id
                            // within this session. It is not checked against CtrvViewIdRegistry
                            // here.
                            site.getPage().showView(site.getId(), String.valueOf(CtrvView.secondaryViewId++), IWorkbenchPage.VIEW_ACTIVATE);
                        }
                        catch (PartInitException e) {
                            ErrorDialog.openError(site.getShell(), "Error", "Unable to open a new " + CtrvView.this.getPartName() + " View.", e.getStatus()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                    }
                };
        actionNewView.setToolTipText("New Cache View"); //$NON-NLS-1$
        actionNewView.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/new_view.gif")); //$NON-NLS-1$

        actionShowCacheLineDetails = new Action("Show Cache Line Details") { //$NON-NLS-1$

                    @Override
                    public void run() {
                        CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();

                        // The mode is toggled before the selection is read. The selected line's
                        // address and memory type are then used to find its index in the new
                        // display list.
                        isShowCacheLineDetails = !isShowCacheLineDetails;

                        if (isShowCacheLineDetails) {
                            actionShowCacheLineDetails.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/collapse_all.gif")); //$NON-NLS-1$
                            actionShowCacheLineDetails.setToolTipText("Show Cache Line Summary"); //$NON-NLS-1$
                        } else {
                            actionShowCacheLineDetails.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/expand_all.gif")); //$NON-NLS-1$
                            actionShowCacheLineDetails.setToolTipText("Show Cache Line Details"); //$NON-NLS-1$
                        }

                        // Now set the property flag to enable or disable summaries.
                        contentProvider.setIsShowSummaryEnabled(!isShowCacheLineDetails);

                        // =====================================================
                        // Try to keep the currently selected item selected while toggling
                        // between the show/hide cache line details modes.
                        // =====================================================
                        boolean isRefreshRequired = true;
                        TableItem[] items = getTable().getSelection();
                        if (items != null) {
                            if (items.length > 0) {
                                TableItem item = items[0];
                                CtrvCacheLineHdlr hdlr = (CtrvCacheLineHdlr) item.getData();

                                if (hdlr != null) {
                                    long startAdrs = hdlr.getAdrs();
                                    MemoryTypeDescriptor memType = hdlr.getMemType();

                                    // updated the display list
                                    contentProvider.updateDisplayList(viewFilter);

                                    // redraw the table view
                                    getTableViewer().refresh(true);

                                    // set table size
                                    tableViewer.setItemCount(contentProvider.getDisplayList().size());

                                    isRefreshRequired = false;

                                    // now move the table so that the previously selected line is at the top.
                                    int newTopIndex = contentProvider.getIndex(startAdrs, memType);

                                    // A negative index means the line is not in the new list, and
                                    // the table keeps its scroll position.
                                    if (newTopIndex >= 0) {
                                        tableViewer.getTable().setTopIndex(newTopIndex);

                                        // highlight the row at the top
                                        tableViewer.getTable().select(newTopIndex);
                                    }
                                }
                            }
                        }

                        if (isRefreshRequired) {
                            // Now refresh the display to reflect any new property values
                            refreshDisplay();
                        }
                    }
                };
        actionShowCacheLineDetails.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/expand_all.gif")); //$NON-NLS-1$
        actionShowCacheLineDetails.setToolTipText("Show Cache Line Details"); //$NON-NLS-1$
        listOfActions.add(actionShowCacheLineDetails);

        // Create the filter dialog action.
        actionShowFilterDialog = new Action("Filter...") { //$NON-NLS-1$

                    @Override
                    public void run() {
                        // Get the default shell
                        Shell shell = getViewSite().getShell();

                        // Get the active debug context
                        CtrvDebugContext debugContext = getDebugContext();
                        if (debugContext != null) {
                            CtrvProperties properties = debugContext.getProperties();

                            CtrvProperty_MinAdrsToDisplay minAdrsProperty = properties.getMinAdrsToDisplayObj();
                            long prevMinAdrsValue = minAdrsProperty.getValue();

                            CtrvProperty_MaxAdrsToDisplay maxAdrsProperty = properties.getMaxAdrsToDisplayObj();
                            long prevMaxAdrsValue = maxAdrsProperty.getValue();

                            CtrvProperty_ShowOnlyDirtyCacheLines showOnlyDirtyCacheLinesProperty = properties.showOnlyDirtyCacheLinesObj;
                            boolean prevShowOnlyDirtyCacheLines = showOnlyDirtyCacheLinesProperty.getValue();

                            CtrvProperty_ShowInvalidCacheLines showInvalidCacheLinesProperty = properties.showInvalidCacheLinesObj;
                            boolean prevShowInvalidCacheLinesProperty = showInvalidCacheLinesProperty.getValue();

                            CtrvProperty_ShowOnlyChangedCacheLines showOnlyChangedCacheLinesProperty = properties.showOnlyChangedCacheLinesObj;
                            boolean prevShowOnlyChangedCacheLinesProperty = showOnlyChangedCacheLinesProperty.getValue();

                            CtrvProperty_ShowOnlyMemoryDifferences showOnlyMemoryDifferencesProperty = properties.showOnlyMemoryDifferencesObj;
                            boolean prevShowOnlyMemoryDifferencesProperty = showOnlyMemoryDifferencesProperty.getValue();

                            CtrvProperty_ShowL1CacheLines showL1CacheLinesProperty = properties.showL1CacheLinesObj;
                            boolean prevShowL1CacheLinesProperty = showL1CacheLinesProperty.getValue();

                            CtrvProperty_ShowL1DCacheLines showL1DCacheLinesProperty = properties.showL1DCacheLinesObj;
                            boolean prevShowL1DCacheLinesProperty = showL1DCacheLinesProperty.getValue();

                            CtrvProperty_ShowL1PCacheLines showL1PCacheLinesProperty = properties.showL1PCacheLinesObj;
                            boolean prevShowL1PCacheLinesProperty = showL1PCacheLinesProperty.getValue();

                            CtrvProperty_ShowL2CacheLines showL2CacheLinesProperty = properties.showL2CacheLinesObj;
                            boolean prevShowL2CacheLinesProperty = showL2CacheLinesProperty.getValue();

                            CtrvProperty_ShowL3CacheLines showL3CacheLinesProperty = properties.showL3CacheLinesObj;
                            boolean prevShowL3CacheLinesProperty = showL3CacheLinesProperty.getValue();

                            CtrvViewFilterDialog dialog =
                                new CtrvViewFilterDialog(
                                        shell,
                                        debugContext.getName(),
                                        minAdrsProperty,
                                        maxAdrsProperty,
                                        showInvalidCacheLinesProperty,
                                        showOnlyDirtyCacheLinesProperty,
                                        showOnlyChangedCacheLinesProperty,
                                        showOnlyMemoryDifferencesProperty,
                                        showL1CacheLinesProperty,
                                        showL1DCacheLinesProperty,
                                        showL1PCacheLinesProperty,
                                        showL2CacheLinesProperty,
                                        showL3CacheLinesProperty,
                                        colorMgr);

                            int dialogResult = dialog.open();

                            // Any result other than 0 is treated as cancel. Notification is turned
                            // off around each restore so the old values come back without
                            // triggering refreshes.
                            if (dialogResult != 0) {
                                // The dialog was cancelled: restore the previous values.

                                // restore the original min address value
                                minAdrsProperty.setIsEventNotificationDisabled(true);
                                minAdrsProperty.setValue(prevMinAdrsValue);
                                minAdrsProperty.setIsEventNotificationDisabled(false);

                                // restore the max address value
                                maxAdrsProperty.setIsEventNotificationDisabled(true);
                                maxAdrsProperty.setValue(prevMaxAdrsValue);
                                maxAdrsProperty.setIsEventNotificationDisabled(false);

                                showOnlyDirtyCacheLinesProperty.setIsEventNotificationDisabled(true);
                                showOnlyDirtyCacheLinesProperty.setValue(prevShowOnlyDirtyCacheLines);
                                showOnlyDirtyCacheLinesProperty.setIsEventNotificationDisabled(false);

                                showInvalidCacheLinesProperty.setIsEventNotificationDisabled(true);
                                showInvalidCacheLinesProperty.setValue(prevShowInvalidCacheLinesProperty);
                                showInvalidCacheLinesProperty.setIsEventNotificationDisabled(false);

                                showOnlyChangedCacheLinesProperty.setIsEventNotificationDisabled(true);
                                showOnlyChangedCacheLinesProperty.setValue(prevShowOnlyChangedCacheLinesProperty);
                                showOnlyChangedCacheLinesProperty.setIsEventNotificationDisabled(false);

                                showOnlyMemoryDifferencesProperty.setIsEventNotificationDisabled(true);
                                showOnlyMemoryDifferencesProperty.setValue(prevShowOnlyMemoryDifferencesProperty);
                                showOnlyMemoryDifferencesProperty.setIsEventNotificationDisabled(false);

                                showL1CacheLinesProperty.setIsEventNotificationDisabled(true);
                                showL1CacheLinesProperty.setValue(prevShowL1CacheLinesProperty);
                                showL1CacheLinesProperty.setIsEventNotificationDisabled(false);

                                showL1DCacheLinesProperty.setIsEventNotificationDisabled(true);
                                showL1DCacheLinesProperty.setValue(prevShowL1DCacheLinesProperty);
                                showL1DCacheLinesProperty.setIsEventNotificationDisabled(false);

                                showL1PCacheLinesProperty.setIsEventNotificationDisabled(true);
                                showL1PCacheLinesProperty.setValue(prevShowL1PCacheLinesProperty);
                                showL1PCacheLinesProperty.setIsEventNotificationDisabled(false);

                                showL2CacheLinesProperty.setIsEventNotificationDisabled(true);
                                showL2CacheLinesProperty.setValue(prevShowL2CacheLinesProperty);
                                showL2CacheLinesProperty.setIsEventNotificationDisabled(false);

                                showL3CacheLinesProperty.setIsEventNotificationDisabled(true);
                                showL3CacheLinesProperty.setValue(prevShowL3CacheLinesProperty);
                                showL3CacheLinesProperty.setIsEventNotificationDisabled(false);

                                // The filter button's checked state follows whether any filter is
                                // active, not whether the dialog was accepted.
                                setChecked(debugContext.isFiltered());

                                return;
                            }

                            // The filter was applied: save the settings
                            writeSavedDialogSettings(debugContext);

                            // set the state of the action bar controls in the dashboard - It should follow the state of the dialog.
                            setChecked(debugContext.isFiltered());
                            if (isShowDashboard) {
                                dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1, showL1CacheLinesProperty.getValue());
                                dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1P, showL1PCacheLinesProperty.getValue());
                                dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L1D, showL1DCacheLinesProperty.getValue());
                                dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L2, showL2CacheLinesProperty.getValue());
                                dashboardActionBar.setIsMemoryLevelEnabled(EnumMemoryLevelIndex.L3, showL3CacheLinesProperty.getValue());

                                // Use the dashboard to update the enable/disable state for each memory level.
                                updateCacheCheckboxesInToolbar(debugContext);
                            }

                            // If the user wants to see invalid cache lines, we'll need to show the details.
                            if (dialog.isShowInvalidCacheLines()) {
                                isShowCacheLineDetails = true;
                            }

                            // If the only differences filter is checked, reflect that in the highlight these differences option
                            if (dialog.isShowOnlyMemoryDifferences()) {
                                setHighlightMemoryDifferences(true);
                                actionHighlightMemoryDifferences.setChecked(true);
                            }

                            updateDashboardMemoryLevelEnables(debugContext.getProperties());

                            // re-read the cache info so that the table reflects the new filter.
                            readCacheInfo();
                        }
                    }
                };
        actionShowFilterDialog.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/filter.gif")); //$NON-NLS-1$
        actionShowFilterDialog.setChecked(false);
        actionShowFilterDialog.setToolTipText("Filter..."); //$NON-NLS-1$
        listOfActions.add(actionShowFilterDialog);

        actionEditCacheLine = new CtrvAction_EditAddress("View cache line contents in Memory View", this); //$NON-NLS-1$
        actionEditCacheLine.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/prop_edt.gif")); //$NON-NLS-1$
        actionEditCacheLine.setToolTipText("Edit the selected Cache Line"); //$NON-NLS-1$
        listOfActions.add(actionEditCacheLine);

        actionCopyCacheLine = new CopyCacheLineAction("Copy selected cell", this); //$NON-NLS-1$
        actionCopyCacheLine.setImageDescriptor(workbench.getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        actionCopyCacheLine.setDisabledImageDescriptor(workbench.getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
        actionCopyCacheLine.setToolTipText("Copy the text of the selected page table cells"); //$NON-NLS-1$
        listOfActions.add(actionCopyCacheLine);

        actionShowDashboard = new Action("Show Dashboard") { //$NON-NLS-1$
                    /**
                     * This method toggles the display of the dashboard.
                     */
                    @Override
                    public void run() {
                        // Unchecking, or checking with no context, hides the dashboard and records
                        // that it stays hidden.
                        if (isChecked() && getDebugContext() != null) {
                            isShowDashboard = true;
                            showDashboard();

                            refreshDisplay();
                        } else {
                            isShowDashboard = false;
                            hideDashboard();
                        }
                    }
                };

        actionShowDashboard.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/ShowDashboard.gif")); //$NON-NLS-1$
        actionShowDashboard.setToolTipText("Show current cache configuration"); //$NON-NLS-1$
        actionShowDashboard.setChecked(this.isShowDashboard);
        listOfActions.add(actionShowDashboard);

        actionHighlightMemoryDifferences = new Action("Highlight Cache Lines with Memory Differences") { //$NON-NLS-1$

                    @Override
                    public void run() {
                        CtrvDebugContext debugCtx = getDebugContext();
                        if (debugCtx != null) {
                            CtrvProperties properties = debugCtx.getProperties();

                            // Set the highlight data state
                            CtrvProperty_HighlightMemoryDifferences highlightMemoryDifferencesProperty = properties.highlightMemoryDifferencesObj;
                            highlightMemoryDifferencesProperty.setValue(isChecked());
                        }

                        // Turning highlighting on or off reads the cache again, because the memory
                        // comparison is done during the read.
                        readCacheInfo();
                    }
                };

        actionHighlightMemoryDifferences.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/mem_diff.gif")); //$NON-NLS-1$
        actionHighlightMemoryDifferences.setToolTipText("Analyze memory to determine if cache line contents differ from mapped memory"); //$NON-NLS-1$
        actionHighlightMemoryDifferences.setChecked(isHighlightMemoryDifferences());
        listOfActions.add(actionHighlightMemoryDifferences);

        actionDisplayMode = new Action("Show each symbol in a separate row") { //$NON-NLS-1$
                    /**
                     * This method toggles the display mode between ROW_PER_CACHE_LINE and ROW_PER_SYMBOL.
                     */
                    @Override
                    public void run() {
                        CtrvDebugContext debugCtx = getDebugContext();
                        if (debugCtx != null) {
                            if (isChecked()) {
                                displayMode = EnumDisplayModes.ROW_PER_SYMBOL;
                            } else {
                                displayMode = EnumDisplayModes.ROW_PER_CACHE_LINE;
                            }

                            // update the properties
                            debugCtx.getProperties().setDisplayMode(displayMode);
                            // Symbols are loaded again after every mode change, because the
                            // symbol-per-row mode needs them.
                            debugCtx.loadSymbols();

                            refreshDisplay();
                        }
                    }
                };

        actionDisplayMode.setImageDescriptor(CacheViewPlugin.getImageDescriptor("icons/view16/row_per_symbol.gif")); //$NON-NLS-1$
        actionDisplayMode.setToolTipText("Show each symbol in a separate row in the table"); //$NON-NLS-1$
        actionDisplayMode.setChecked(isHighlightMemoryDifferences());
        listOfActions.add(actionDisplayMode);

        disableActions();
    }

    /**
     * This method enables the actions, the dashboard and the status labels.
     */
    protected void enableActions() {
        // Actions are enabled together, and null entries are skipped.
        for (Action action : listOfActions) {
            if (action != null) {
                action.setEnabled(true);
            }
        }

        // the new view action is not in the list of actions.
        actionNewView.setEnabled(true);

        if (isShowDashboard) {
            dashboardActionBar.setEnabled(true);
        }
        
        // The status labels may not exist yet when the actions are first created.
        if (lblInfoIcon != null) {
            lblInfoIcon.setEnabled(true);
            lblWarningIcon.setEnabled(true);
            lblErrorIcon.setEnabled(true);
            lblStatus.setVisible(true);
        }
    }

    /** This method disables the actions, the dashboard and the status labels. */
    protected void disableActions() {
        // iterate over the list
        for (Action action : listOfActions) {
            // Disable the action
            if (action != null) {
                action.setEnabled(false);
            }
        }

        // The dashboard is disabled with the actions. createActions calls this at the end, so the
        // view starts disabled.
        dashboardActionBar.setEnabled(false);
     
        if (lblInfoIcon != null) {
            lblInfoIcon.setEnabled(false);
            lblWarningIcon.setEnabled(false);
            lblErrorIcon.setEnabled(false);
            lblStatus.setVisible(false);
        }
    }

    /**
     * This method saves the displayed cache lines to an xml file.
     *
     * @param userFileName is the name of the xml file
     */
    public void saveToXmlFile(String userFileName) {
        CtrvSaveToXmlFile saveToXmlFile = new CtrvSaveToXmlFile();
        CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();
        saveToXmlFile.createXMLFile(contentProvider.getDisplayList(), userFileName);
    }

    /**
     * Returns the help context id of this view.
     *
     * @return the help context id
     */
    protected String getHelpContextId() {
        String result = "com.ti.ccstudio.debug.cacheView.ctrv_help"; //$NON-NLS-1$
        return result;
    }

    /**
     * Selection changes are ignored; the view follows the debug context instead.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }

    /**
     * Called when the debug context changes.  Finds or creates the CtrvDebugContext for the
     * memory server of the selected thread and enables or disables the view accordingly.
     * When the view is pinned, only the connection state of the current context is checked.
     */
    private void contextActivated(final ISelection contextSelection, @SuppressWarnings("unused") final IWorkbenchPart part) {
        if (!isPinned()) {
            // Disabled until a connected context that supports cache tag RAM decoding is found
            isContextEnabled = false;

            if ((contextSelection != null) && !contextSelection.isEmpty()
                    && (((IStructuredSelection) contextSelection).size() <= 1)) {
                Object elem = ((IStructuredSelection) contextSelection).getFirstElement();

                ThreadDMContext tdm = DebugUIUtils.getDebugThreadDMContext(elem);
                if (tdm != null) {
                    // get the target connection status.
                    final ITargetConnection.ConnectionStatus status = tdm.getTask().getTargetConnection().getConnectionStatus2();
                    // WAITING_TO_CONNECT counts as usable here, so a context that is still
                    // connecting is set up in advance. It is enabled only if its CtrvDebugContext
                    // does not report itself disconnected.
                    boolean connectedOrConnecting =
                        status == ITargetConnection.ConnectionStatus.CONNECTED
                            || status == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT;
                    if (connectedOrConnecting) {
                        final IMemoryServer memoryServer = tdm.getMemoryDMContext().getMemoryServer();

                        isContextEnabled = isValidContext(memoryServer);

                        if (isContextEnabled) {
                            int index = 0;

                            boolean found = false;
                            // isContextEnabled is reset after isValidContext passed. It becomes
                            // true again only when a matching or new CtrvDebugContext is
                            // connected, and only then does lastActiveDebugContext change.
                            isContextEnabled = false;

                            if (memoryServer != null) {
                                CtrvDebugContext debugContext = null;

                                // look for an existing debug context for this memory server
                                while (!found && (index < listOfDebugContexts.size())) {
                                    debugContext = listOfDebugContexts.get(index++);
                                    final IMemoryServer memServerAtIndex = debugContext.getMemoryServer();

                                    // Contexts are matched by memory server, so each memory server
                                    // gets at most one CtrvDebugContext in this view. Later
                                    // activations reuse its properties and listeners.
                                    if (memServerAtIndex.equals(memoryServer)) {
                                        found = true;

                                        if (debugContext.isDisconnected()) {
                                            isContextEnabled = false;
                                        } else {
                                            isContextEnabled = true;
                                        }
                                    }
                                }

                                if (found == false) {
                                    // create a new debug context for this memory server
                                    debugContext = new CtrvDebugContext(memoryServer, tableViewer);

                                    debugContext.setName(debugContext.getDspTaskItem().getTaskName());

                                    CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();
                                    debugContext.setIsTIStyleHexFormatEnabled(contentProvider.isTIFormatHex());

                                    listOfDebugContexts.add(debugContext);

                                    // Read the last settings used
                                    readSavedDialogSettings(debugContext);

                                    if (debugContext.isDisconnected()) {
                                        isContextEnabled = false;
                                    } else {
                                        isContextEnabled = true;
                                    }
                                }

                                if (isContextEnabled) {
                                    lastActiveDebugContext = debugContext;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // When pinned, the selection is ignored. Only the connection state of the pinned
            // context decides whether the view stays enabled.
            isContextEnabled = !getDebugContext().isDisconnected();
        }

        // The UI work is posted even when nothing changed, so every activation either re-shows and
        // re-reads the table or disables and unpins the view.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!isDisposed()) {
                    if (isContextEnabled) {
                        setDebugContext(lastActiveDebugContext);

                        // Make sure we display the current debugger state in the dashboard.
                        updateCacheCheckboxesInToolbar(lastActiveDebugContext);

                        // Show that we are connected.
                        setStatusMessage_async("Connected.", EnumStatusIcon.INFO); //$NON-NLS-1$

                        // This call runs after the "Connected." message is queued, and both
                        // runnables read the same fields. The empty message therefore normally
                        // replaces "Connected." before it is seen.
                        setStatusMessage_async("", EnumStatusIcon.NONE); //$NON-NLS-1$
                        addrBarCI.enableAddressBox(true);

                        if (isShowDashboard) {
                            actionShowDashboard.setChecked(isShowDashboard);
                            showDashboard();
                        } else {
                            actionShowDashboard.setChecked(false);
                            hideDashboard();
                        }

                        actionHighlightMemoryDifferences.setChecked(isHighlightMemoryDifferences());

                        showTable();

                        if (lastActiveDebugContext.isDisconnected() || lastActiveDebugContext.isRunning()) {
                            // Do nothing
                        } else {
                            // If the target is connected and not running, update the cache view contents.
                            readCacheInfo();
                        }
                    }
                    else {
                        if (!isDisposed()) {
                            // the context is not usable: disable the address box, hide the table and the dashboard
                            try {
                                addrBarCI.enableAddressBox(false);
                                addrBarCI.getAddressBox().setEnabled(false);
                                actionShowDashboard.setChecked(false);
                                hideDashboard();
                                hideTable();
                                setDebugContext(null);
                                // A context that is not usable always drops the pin, so the view
                                // follows the next active context again.
                                setIsPinned(false);
                            } catch (Exception ex) {
                                if (CtrvTrace.IsTraceErrorsEnabled) {
                                    CtrvTrace.logException("Exception in asyncExec runnable while trying to disable address box and hide table", "CtrvView.contextActivated", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    protected Color getGreyTextColor() {
        return null;
    }

    /**
     * Clear the status line.
     */
    protected void clearStatusLine() {
        IStatusLineManager manager = getViewSite().getActionBars().getStatusLineManager();
        manager.setErrorMessage(null);
        manager.setMessage(null);
    }

    /**
     * Returns true if the dashboard exists and is visible.
     */
    public boolean isDashboardVisible() {
        boolean result = false;
        if (dashboardSashForm != null && !dashboardSashForm.isDisposed()) {
            result = dashboardSashForm.isVisible();
        }
        return result;
    }

    /**
     * Updates the checked state of the filter action to reflect if any filters are active
     */
    private void updateFilterStatus() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (getDebugContext() != null) {
                    actionShowFilterDialog.setChecked(getDebugContext().isFiltered());
                }
            }
        });
    }

    /**
     * This method shows the dashboard.
     */
    public void showDashboard() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The checkboxes are synced before the dashboard is shown, so it appears at its
                // new width.
                updateCacheCheckboxesInToolbar(getDebugContext());
                dashboardSashForm.setVisible(true);
                dashboardSashForm.setEnabled(true);
                Control[] children = dashboardSashForm.getChildren();
                for (int i = 0; i < children.length; i++) {
                    children[i].setVisible(true);
                }
                dashboardSashForm.layout();
            }
        });
    }

    /**
     * This method hides the dashboard.
     */
    public void hideDashboard() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                Control[] children = dashboardSashForm.getChildren();
                for (int i = 0; i < children.length; i++) {
                    children[i].setVisible(false);
                }

                // The children are hidden and the layout is done before the form is hidden, so a
                // later show starts from a known state.
                dashboardSashForm.layout();
                dashboardSashForm.setVisible(false);
            }
        });
    }

    /**
      * This method makes the table visible.
      */
    public void showTable() {
        // A disposed table is left alone. Showing the table also enables the actions, and hiding
        // it disables them.
        if (tableViewer.getControl().isDisposed()) {
            return;
        }

        enableActions();

        Table table = tableViewer.getTable();
        table.setVisible(true);
    }

    /**
     * This method hides the table and disables the actions.
     */
    public void hideTable() {
        if (tableViewer.getControl().isDisposed()) {
            return;
        }
        disableActions();
        tableViewer.getTable().setVisible(false);
    }

    /**
     * Switches between details and summary if the requested mode differs from the current one.
     *
     * @param isShowDetails TRUE to show cache line details
     */
    public void configureCacheView(boolean isShowDetails) {
        // The action is a toggle, so it runs only when the requested mode differs from the current
        // one.
        if (isShowCacheLineDetails != isShowDetails) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    actionShowCacheLineDetails.run();
                }
            });
        }
    }

    public boolean isAvailable() {
        return tableViewer != null && tableViewer.getControl() != null && !tableViewer.getControl().isDisposed();
    }

    /**
     * The view counts as visible when its shell is visible, even if the view's own tab is not on
     * top.
     */
    public boolean isVisible() {
        boolean result = false;
        if (getViewSite() != null) {
            IViewSite viewSite = getViewSite();
            if (viewSite.getShell() != null) {
                result = viewSite.getShell().isVisible();
            }
        }
        return result;
    }

    /**
     * Returns TRUE if the memory server supports cache tag RAM decoding.
     */
    public static boolean isValidContext(IMemoryServer memoryServer) {
        boolean result = false;
        if (memoryServer != null) {
            // Only memory level 0 is asked about tag RAM decoding. A null server is treated as
            // unsupported.
            result = ((MemoryServer) memoryServer).isCacheTagRamDecodingSupported((short) 0);
        }
        return result;
    }

    /**
     * This method sets the start address and scrolls the table to the cache line that contains it.
     */
    public void setStartAdrs(long value, boolean showAdrsFoundStatusMsg) {
        CtrvDebugContext debugContext = getDebugContext();

        if (debugContext != null) {
            debugContext.setStartAdrs(value);

            CtrvTrace.logInfo("Setting StartAdrs = " + CtrvUtils.get0x8HexString(value), "CtrvView.setStartAdrs", null); //$NON-NLS-1$ //$NON-NLS-2$

            this.showAdrsFoundStatusMsg = showAdrsFoundStatusMsg;

            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    CtrvDebugContext debugContext = getDebugContext();

                    if (debugContext.isRunning()) {
                        setStatusMessage("Cannot display cache info while the target is running.", EnumStatusIcon.WARNING); //$NON-NLS-1$
                    } else if (debugContext.isDisconnected()) {
                        setStatusMessage("Target is disconnected.", EnumStatusIcon.WARNING); //$NON-NLS-1$
                    } else {
                        CtrvDebugContext dbgContext = getDebugContext();

                        long startAdrs = dbgContext.getStartAdrs();
                        CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();

                        // if all of the cache info is ready, show the start adrs in the display.
                        // If not, run the refresh job.
                        if (dbgContext.isCacheInfoReady()) {
                            // A memory type of null asks the content provider to find the address
                            // in any memory type.
                            int newTopIndex = contentProvider.getIndex(startAdrs, null);

                            if (newTopIndex >= 0) {
                                tableViewer.getTable().setTopIndex(newTopIndex);

                                // highlight the newTopIndex row
                                tableViewer.getTable().select(newTopIndex);

                                CtrvCacheLineHdlr hdlr = (CtrvCacheLineHdlr) tableViewer.getTable().getItem(newTopIndex).getData();

                                String cacheLineStartAdrs = ""; //$NON-NLS-1$
                                // The "found" message is shown only when the caller asked for it.
                                // Context changes pass false so that scrolling there stays silent.
                                if (CtrvView.this.showAdrsFoundStatusMsg && (hdlr != null)) {
                                    cacheLineStartAdrs = hdlr.getDisplayText_LineAdrs();
                                    setStatusMessage_async(
                                            "Address " + CtrvUtils.get0x8HexString(startAdrs) + " found in cache line at " + cacheLineStartAdrs, EnumStatusIcon.INFO_WITH_LABEL); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            } else {
                                tableViewer.getTable().deselectAll();

                                if (CtrvView.this.showAdrsFoundStatusMsg) {
                                    setStatusMessage_async("Address " + CtrvUtils.get0x8HexString(startAdrs) + " not found in displayed cache lines.", //$NON-NLS-1$ //$NON-NLS-2$
                                            EnumStatusIcon.WARNING);
                                }
                            }
                        } else {
                            // Force a read of the cache info
                            actionRefresh.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns whether this view has been disposed.
     * @return boolean disposed
     */
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    synchronized public void dispose() {
        // The disposed flag and synchronized make the cleanup run only once.
        if (!disposed) {
            DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow()).removeDebugContextListener(this);

            JFaceResources.getFontRegistry().removeListener(this);
            JFaceResources.getColorRegistry().removeListener(this);

            // Remove the secondary id from the CtrvViewIdRegistry so that the ID can be reused.
            IViewSite viewSite = getViewSite();
            String secondaryId = viewSite.getSecondaryId();
            if (secondaryId != null) {
                CtrvViewIdRegistry.deregisterView(secondaryId);
            }

            jfaceImageRegistry = null;

            if (viewSorter != null) {
                viewSorter.onRefreshRequiredEvent.removeListener(this);
            }
            viewSorter = null;

            if (dashboardActionBar != null && !dashboardActionBar.isDisposed()) {
                dashboardActionBar.onMemoryLevelEnableChangedEvent.removeListener(this);
                dashboardActionBar.dispose();
            }
            dashboardActionBar = null;

            CtrvTableContentProvider contentProvider = (CtrvTableContentProvider) tableViewer.getContentProvider();
            if (contentProvider != null && !contentProvider.isDisposed()) {
                contentProvider.onCacheInfoReadyToDisplayEvent.removeListener(this);
                contentProvider.dispose();
            }

            // dispose of the debug contexts
            while (listOfDebugContexts.size() > 0) {
                CtrvDebugContext dbgContext = listOfDebugContexts.get(0);
                if ((dbgContext != null) && !dbgContext.isDisposed()) {
                    dbgContext.dispose();
                }
                listOfDebugContexts.remove(0);
            }

            // Dispose of the image created for the info icon.
            if ((lblInfoIcon != null) && !lblInfoIcon.isDisposed()) {
                Image tmpImage = lblInfoIcon.getImage();
                if ((tmpImage != null) && !tmpImage.isDisposed()) {
                    tmpImage.dispose();
                    lblInfoIcon.setImage(null);
                }
            }
            lblInfoIcon = null;

            super.dispose();

            disposed = true;
        }
    }

    // ============================================================================
    // Define the ICtrvSortOrderChangedEventHandler interface.
    // ============================================================================

    @Override
    public void handleSortOrderChangedEvent(
            EventObject sourceObj,
            EnumSortOptions newSortOption,
            int direction) {
    }

    // ============================================================================
    // end of definition for the ICtrvSortOrderChangedEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the ICtrvRedrawRequiredEventHandler interface.
    // ============================================================================

    @Override
    public void handleRedrawRequiredEvent(EventObject sourceObj) {
        // redrawTable posts its own runnable, so the redraw runs one UI cycle later.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                redrawTable();
            }
        });
    }

    // ============================================================================
    // end of definition for the ICtrvRedrawRequiredEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the IFontChangedEventHandler interface.
    // ============================================================================
    @Override
    public void handleFontChangedEvent(EventObject sourceObj) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // save the grey text color
                greyTextColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"); //$NON-NLS-1$

                // get the fonts used for the table text
                normalTextFont = JFaceResources.getFont("com.ti.ccstudio.debug.cacheview.ctrvFont"); //$NON-NLS-1$
                italicTextFont = JFaceResources.getFontRegistry().getItalic("com.ti.ccstudio.debug.cacheview.ctrvFont"); //$NON-NLS-1$

                symbolTextFontColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.symbolFontColor"); //$NON-NLS-1$

                // save font used for memory differences
                memoryDifferencesFont = JFaceResources.getFont("com.ti.ccstudio.debug.cacheview.ctrvMemoryDifferencesFont"); //$NON-NLS-1$
                updateFontHeight();

                // Force the table to be redrawn
                tableViewer.getTable().setFont(normalTextFont);
                redrawTable();
            }

        });
    }

    // ============================================================================
    // end of definition for the IFontChangedEventHandler interface.
    // ============================================================================

    // ============================================================================
    // Define the ICacheInfoReadyToDisplayEventHandler interface.
    // ============================================================================
    @Override
    public void handleCacheInfoReadyToDisplayEvent(EventObject sourceObj) {
        boolean[] isMemoryAnalysisInProgress = new boolean[1];
        updateCacheView(isMemoryAnalysisInProgress);

        // if the memory level enable properties have not been synced with the dashboard yet, do it now
        if (!haveMemoryLevelEnablePropertiesBeenUpdated) {
            // The first cache data to arrive also syncs the memory level properties with the
            // dashboard. After that the dashboard events keep them in sync.
            updateMemoryLevelEnableProperties_async();
        }
    }

    // ============================================================================
    // end of definition for the ICacheInfoReadyToDisplayEventHandler interface.
    // ============================================================================

    public void controlMoved(ControlEvent e) {
    }

    public void controlResized(ControlEvent e) {
        // On every resize the checkboxes are synced again and the dashboard is anchored back to
        // the right edge.
        updateCacheCheckboxesInToolbar(this.getDebugContext());
    }

    public void debugContextChanged(DebugContextEvent event) {
        contextActivated(event.getContext(), getSite().getWorkbenchWindow().getPartService().getActivePart());
    }

    private boolean isLocked() {
    	return false;
    }
}
