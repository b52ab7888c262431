package com.ti.ccstudio.debug.mptv.ui.internal;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.mptv.MptvPlugin;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.MptvUIMessages;
import com.ti.ccstudio.debug.mptv.MptvViewerState;
import com.ti.ccstudio.debug.mptv.actions.CopyPageTableEntryAction;
import com.ti.ccstudio.debug.mptv.actions.MptvAction_EditPageTableEntry;
import com.ti.ccstudio.debug.mptv.actions.MptvAction_SetStartAdrs;
import com.ti.ccstudio.debug.mptv.enums.EnumContextEnableState;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuEnableValueChangedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvSortOrderChangedEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvStatusRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;
import com.ti.ccstudio.debug.mptv.model.MptvL1PageTableController;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.ccstudio.debug.mptv.properties.MptvProperties;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_AutoUpdate;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_RomModeEnable;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowOnlyMasterPageTable;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowPageFaultEntries;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_SystemModeEnable;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_VirtualStartAdrs;
import com.ti.ccstudio.debug.mptv.ui.AddressBarContributionItem;
import com.ti.ccstudio.debug.mptv.ui.IMmuPageTableViewPreferences;
import com.ti.ccstudio.debug.mptv.ui.IMptvViewSite;
import com.ti.ccstudio.debug.mptv.ui.MptvTableColumnTag;
import com.ti.ccstudio.debug.mptv.ui.MptvTableContentProvider;
import com.ti.ccstudio.debug.mptv.ui.MptvTableLabelProvider;
import com.ti.ccstudio.debug.mptv.ui.MptvViewFilterDialog;
import com.ti.ccstudio.debug.mptv.util.MptvSaveToXmlFile;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;
import com.ti.ccstudio.debug.mptv.virtualgrid.MptvViewerFilter;
import com.ti.ccstudio.debug.mptv.virtualgrid.MptvViewerSorter;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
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
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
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
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IDisposable;

public class MptvView extends ViewPart implements IDisposable, ISelectionListener, IMenuListener, IDebugContextListener, IMptvViewSite, INullSelectionListener, IMptvSortOrderChangedEventHandler, IMmuPageTableViewPreferences, IMptvStatusRefreshRequiredEventHandler, IMptvRefreshRequiredEventHandler, IMptvMmuInfoReadyToDisplayEventHandler, IMptvMmuEnableValueChangedEventHandler, IPropertyChangeListener {

    private Action                       actionRefresh;
    private MptvAction_SetStartAdrs      actionSetVirtualStartAdrs;
    private Action                       actionSaveAsXml;
    private Action                       actionPin;

    private Action                       actionAutoUpdate;
    private Action                       actionMmuEnable;
    private Action                       actionSystemModeEnable;
    private Action                       actionRomModeEnable;
    private Action                       actionFlushInstructionTlb;
    private Action                       actionFlushDataTlb;
    private Action                       actionFlushAllTlbs;

    private Action                       actionShowPageTableDetails;
    private Action                       actionShowFilterDialog;

    private CopyPageTableEntryAction     actionCopyPageTableEntry;
    private Action                       actionEditL1PageTableEntry;
    private Action                       actionEditL2PageTableEntry;

    private ArrayList<Action>            listOfActions                        = null;
    private IPreferenceStore             mptvPreferenceStore;

    /**
     * If non-null, Sorter that will be used to sort the PageTableEntry display
     * list
     */
    private MptvViewerSorter viewSorter    = null;

    /**
     * If non-null, Filter that will be used to filter the PageTableEntry
     * display list
     */
    private MptvViewerFilter viewFilter    = null;

    // Fonts and colors for displaying in the viewer
    //
    private ImageRegistry                jfaceImageRegistry                   = null;
    private Color                        greyTextColor                        = null;
    private Color                        normalBackgroundColor                = null;
    private Font                         normalTextFont                       = null;
    private Font                         headerTextFont                       = null;
    private Font                         invalidPageTableEntryFont            = null;

    float                                fontHeight;
    
    // Controls on the view
    //
    private Label                        lblStatus                            = null;
    private Label                        lblTerminateIcon                     = null;
    private Label                        lblInfoIcon                          = null;
    private Label                        lblWarningIcon                       = null;
    private Label                        lblErrorIcon                         = null;

    private MptvTableLabelProvider               labelProvider                        = null;

    private IWorkbench             workbench = PlatformUI.getWorkbench();
    private IWorkbenchWindow workbenchWindow;
    private ImageDescriptor        copyImageDesc = null;
    private MemoryBrowser          memoryBrowser = null;
    private MemoryRendering        rendering     = null;
    private CTabItem               tabItem       = null;
    private CTabFolder             tabFolder     = null;
    
    private String                       helpContextId                        = "com.ti.ccstudio.debug.ui.mptv_help"; //$NON-NLS-1$

    // Flags
    public boolean                     isShowDetailsEnabled                 = false;
    public boolean                     hasDisplayBeenRefreshed              = false;

    /**
     * The group for the address bar and related contribution items
     */
    protected AddressBarContributionItem addrBarCI                            = null;

    /**
     * The viewer being displayed; the table viewer is always visible in this
     * view.
     */
    private TableViewer tableViewer;

    //----------- Debug Context ----------------------------------

    private ArrayList<MptvDebugContext>    listOfDebugContexts                  = null;
    private boolean                      isPinned                             = false;

    /** Message to be displayed by setStatusMessage_async() */
    private String                       statusStringToDisplay                = "";

    /** Message type to be displayed by setStatusMessage_async() */
    private EnumStatusIcon             statusIconToDisplay                  = EnumStatusIcon.NONE;

    /**
     * The default file name when saving this view to an XML file
     */
    private String                       defaultXmlFileName                   = "";

    private boolean                      haveTableColumnsBeenPacked           = false;

    int JobNumber = 0;
    
    Job readMmuPageTablesJob = null;

    protected EnumContextEnableState     contextEnabledState                  = EnumContextEnableState.DISABLED;
    private MptvDebugContext               lastActiveDebugContext               = null;
    
    /**
     * Lazily initialized to an instance of the SWT Clipboard
     */
    private Clipboard                    clipboard                            = null;

    /**
     * Flag used to handle only every other mmuEnable value changed event
     */
    private boolean 					  mmuEnableDebounceFlag                = false;

    /**
     * Address used when the memory browser is opened asynchronously
     */
    long lastMemoryWindowAdrs = 0x0;
    
    /**
     * Flag to prevent errors from occurring when calling methods after the
     * dispose() method is called
     */
    private volatile boolean             disposed                             = false;

    /*=============================================================================================
     *  Start of methods
     *===========================================================================================*/

    /*---------------------------------------------------------------------------------------------
     *  Constructor 
     ---------------------------------------------------------------------------------------------*/

    /**
     * Creates the view and registers it as a listener on the plug-in's
     * preference store.
     */
    public MptvView() {
        // Initialize the data structures
        //
        listOfDebugContexts = new ArrayList<MptvDebugContext>();
        listOfActions = new ArrayList<Action>();
        setPreferenceStore(MptvPlugin.getDefault().getPreferenceStore());
    }

    /*---------------------------------------------------------------------------------------------
     *  AddressToolbar get/set methods
     ---------------------------------------------------------------------------------------------*/

    /**
     * Method to get the AddressBar contribution item.
     * 
     * @return AddressBarContributionItem
     */
    public AddressBarContributionItem getAddressBar() {
        return(addrBarCI);
    }

    /*---------------------------------------------------------------------------------------------
     *  Viewer get/set methods 
     ---------------------------------------------------------------------------------------------*/

    /**
     * Method used to get the Mptv TableViewer<br>
     * 
     * @return TableViewer
     */
    public TableViewer getTableViewer() {
        return(tableViewer);
    }

    /**
     * Method used to get the Table being displayed in the Mptv tableViewer.<br>
     * 
     * @return Table
     */
    public Table getTable() {
        return(tableViewer.getTable());
    }

    /*---------------------------------------------------------------------------------------------
     * Debug Context get/set methods
     ---------------------------------------------------------------------------------------------*/

    /**
     * @return the associated MptvDebugContext if one exists or null if one does not
     */
    public MptvDebugContext getDebugContext() {
        return((MptvDebugContext) tableViewer.getInput());
    }

    /**
     * Method used to set the Debug Context for this viewer.
     * 
     * @param value
     *            The new debugContext to be used by this viewer
     */
    public void setDebugContext(MptvDebugContext value) {
        
        MptvTrace.refreshTraceSettings();

        if (MptvTrace.IsTraceInfoEnabled && value != null) {
            MptvTrace.logInfo("setDebugContext(" + value.getName() + ")", "MptvView.setDebugContext", null); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Remove existing listeners
        //
        MptvDebugContext oldDebugContext;
        // Listeners are moved from the old context to the new one so events from a context no
        // longer shown do not update this view.
        oldDebugContext = getDebugContext();
        if (oldDebugContext != null) {
            oldDebugContext.onStatusRefreshRequiredEvent.removeListener(this);
            oldDebugContext.onMmuEnableValueChangedEvent.removeListener(this);
        }

        // Add new listeners
        //
        if (value != null) {
            value.onStatusRefreshRequiredEvent.addListener(this);
            value.onMmuEnableValueChangedEvent.addListener(this);

            // Reconfigure the Set Start Adrs action so it updates the new
            // StartAdrs property
            //
            MptvProperty_VirtualStartAdrs propertyVirtualAdrs = null;
            propertyVirtualAdrs = value.getProperties().getVirtualStartAdrsObj();
            // The address bar action writes into the property object of the selected context, so
            // it must be retargeted on every switch.
            actionSetVirtualStartAdrs.setProperty(propertyVirtualAdrs);

            // Associate the table with the new context
            //
            tableViewer.setInput(value);
            labelProvider.setCoreHdlr(value.getCoreHdlr());

            // The target is read only when it is connected and halted. Otherwise the table keeps
            // the new input without reading it.
            if (!value.isDisconnected() && !value.isRunning()) {
                refreshDisplay();
            }
        } else {
            tableViewer.setInput(null);
        }
    }

    /**
     * Method to get the List of all Debug Contexts supported by this viewer.
     * 
     * @return listOfDebugContexts The ArrayList<MptvDebugContext> of Debug
     *         Contexts
     */
    public ArrayList<MptvDebugContext> getListOfDebugContexts() {
        return(listOfDebugContexts);
    }

    /**
     * Method returns the current Pin setting of the viewer.
     * 
     * @return isPinned The current Pin setting for the viewer
     */
    public boolean isPinned() {
        return(isPinned);
    }

    /**
     * Method is called when the Pin action in invoked by the user via the
     * Toolbar icon.
     * 
     * @param value
     *            The new Pin setting for the viewer
     */

    public void setIsPinned(boolean value) {
        this.isPinned = value;
        this.actionPin.setChecked(value);
        if (isPinned) {
            MptvDebugContext dbgCtx = getDebugContext();
            // Pinning needs a current debug context, because its name goes into the tooltip.
            actionPin.setToolTipText("Pinned to " + dbgCtx.getName()); //$NON-NLS-1$
        }
        else {
            actionPin.setToolTipText("Pin to current device"); //$NON-NLS-1$
        }
    }

    /**
     * This method is called if a status update is required.
     * 
     * @param sourceObj
     *            The object that raised this event
     * 
     * @param statusString
     *            The new status string to be displayed
     * 
     * @param statusIcon
     *            An icon indicating the severity of the message
     */
    public void handleStatusRefreshRequiredEvent(EventObject sourceObj, String statusString, EnumStatusIcon statusIcon) {
        setStatusMessage_async(statusString, statusIcon);
    }

    /**
     * This method is called since we expect the underlying data in the 
     * Master Page Table to have changed.
     * 
     * @param sourceObj The object that raised the event
     * 
     */
    public void handleRefreshRequiredEvent(EventObject sourceObj) {
        // A refresh raised by the sorter re-sorts data already in memory when all page table data
        // is ready, or when read errors ended the read early. Any other source, or incomplete
        // data, starts a full re-read.
        if (sourceObj.getSource() instanceof MptvViewerSorter && getDebugContext() != null) {
            MptvDebugContext dbgCtx = getDebugContext();
            if (dbgCtx.getMmuHdlr().getNumReadErrors() > 0 || dbgCtx.getMmuHdlr().isAllPageTableDataReady()) {
                // Sort the content
                //
                MptvTableContentProvider contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();
                if (contentProvider != null) {
                    contentProvider.sort((MptvViewerSorter) sourceObj.getSource());
                }
            } else {
                // We need to read in all the page table data first
                //
                readMmuPageTables();
            }
        } else {
            readMmuPageTables();
        }
    }

    /**
     * Set the preference store to be used to update listeners when font or color
     * properties change.  When changes are received, it invokes propertyChange()
     */
    private void setPreferenceStore(IPreferenceStore store) {
        if (mptvPreferenceStore != null) {
            mptvPreferenceStore.removePropertyChangeListener(this);
        }
        mptvPreferenceStore = store;
        if (mptvPreferenceStore != null) {
            mptvPreferenceStore.addPropertyChangeListener(this);
        }
    }

    /**
     * Method is used to display the string 'value' on the Status Line
     * 
     * @param value
     *            String value to be displayed
     * @param statusIcon
     *            Status icon
     */
    public void setStatusMessage(String value, EnumStatusIcon statusIcon) {

        lblStatus.setToolTipText(value);

        // Select from the appropriate icon
        //
        switch (statusIcon) {
            case NONE:
                lblStatus.setText(value);
                break;

            case INFO:
                lblTerminateIcon.setVisible(false);
                lblInfoIcon.setVisible(true);
                lblWarningIcon.setVisible(false);
                lblErrorIcon.setVisible(false);
                lblInfoIcon.setToolTipText(value);
                // With an icon, the text moves 18 px right, past the 16 px icon. NONE leaves the
                // icons and the position unchanged.
                lblStatus.setLocation(18, 0);
                lblStatus.setText(value);
                break;
                
            case PROGRESS:
                lblTerminateIcon.setVisible(true);
                
                lblInfoIcon.setVisible(false);
                lblWarningIcon.setVisible(false);
                lblErrorIcon.setVisible(false);
                // In PROGRESS the visible icon is the terminate icon, but the tooltip is set on
                // the hidden info icon.
                lblInfoIcon.setToolTipText(value);
                lblStatus.setLocation(18, 0);
                lblStatus.setText(value);
                break;
                
            case WARNING:
                lblTerminateIcon.setVisible(false);
                
                lblInfoIcon.setVisible(false);
                lblWarningIcon.setVisible(true);
                lblErrorIcon.setVisible(false);
                lblWarningIcon.setToolTipText(value);
                lblStatus.setLocation(18, 0);
                lblStatus.setText(value);
                break;

            case ERROR:
                lblTerminateIcon.setVisible(false);
                
                lblInfoIcon.setVisible(false);
                lblWarningIcon.setVisible(false);
                lblErrorIcon.setVisible(true);
                lblErrorIcon.setToolTipText(value);
                lblStatus.setLocation(18, 0);
                lblStatus.setText(value);
                break;

            default:
                break;
        }
    }

    /**
     * Method is used to return the string currently displayed on the Status Line
     * @return String value
     */
    public String getStatusMessage() {
        return(lblStatus.getText());
    }

    /**
     * Method is used to display the string 'statusString' on the Status Line
     * asynchronously on the UI thread
     * @param statusString String value to be displayed
     * @param statusIcon Status icon
     */
    public void setStatusMessage_async(String statusString, EnumStatusIcon statusIcon) {

        // Save the current values
        statusStringToDisplay = statusString;
        statusIconToDisplay = statusIcon;

        // Start the asynchronous thread
        //
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                setStatusMessage(statusStringToDisplay, statusIconToDisplay);
            }
        });
    }

    /**
     * Method is used to read in the saved dialog settings from the current plug-ins
     * settings file.
     * @param debugContext MptvDebugContext for the dialog settings.
     */
    private void readSavedDialogSettings(MptvDebugContext debugContext) {

        IPath path = MptvPlugin.getDefault().getStateLocation();
        String filename = path.append("settings.txt").toOSString(); //$NON-NLS-1$
        DialogSettings settings = new DialogSettings("Mptv"); //$NON-NLS-1$

        try {
            File settingsFile = new File(filename);
            if (settingsFile.exists()) {
                // Any field that is missing or fails to parse discards the whole settings file.
                // Defaults stay in effect and the file is recreated the next time the filter
                // dialog is confirmed.
                settings.load(filename);

                // Read in our settings, unless we have invalid data in the
                // file, in which case we simply delete the file
                //
                try {
                    debugContext.getProperties().setIsShowPageFaultEntriesEnabled(settings.getBoolean("showPageFaults")); //$NON-NLS-1$
                    debugContext.getProperties().setIsShowOnlyMasterPageTableEnabled(settings.getBoolean("showMasterPageTableOnly")); //$NON-NLS-1$
                    debugContext.getProperties().setMinAdrsToDisplay(settings.getLong("minVirtualAdrs")); //$NON-NLS-1$
                    debugContext.getProperties().setMaxAdrsToDisplay(settings.getLong("maxVirtualAdrs")); //$NON-NLS-1$
                }
                catch (Exception ex) {
                    MptvTrace.logException("Exception reading settings file " + filename + ".  Deleting obsolete file.", "MptvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    settingsFile.delete();
                }

                // Update the display
                //
                actionShowFilterDialog.setChecked(debugContext.isFiltered());
            }
            else {
                actionShowFilterDialog.setChecked(false);
            }
        }
        catch (Exception ex) {
            MptvTrace.logException("Exception reading settings file " + filename, "MptvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Method is used to write out the dialog settings to the current plug-ins
     * settings file.
     * @param debugContext MptvDebugContext for the dialog settings.
     */
    private void writeSavedDialogSettings(MptvDebugContext debugContext) {

        IPath path = MptvPlugin.getDefault().getStateLocation();
        String filename = path.append("settings.txt").toOSString(); //$NON-NLS-1$
        DialogSettings settings = new DialogSettings("Mptv"); //$NON-NLS-1$

        try {
            settings.put("showPageFaults", debugContext.getProperties().isShowPageFaultEntriesEnabled()); //$NON-NLS-1$
            settings.put("showMasterPageTableOnly", debugContext.getProperties().isShowOnlyMasterPageTableEnabled()); //$NON-NLS-1$
            settings.put("minVirtualAdrs", debugContext.getProperties().getMinAdrsToDisplay()); //$NON-NLS-1$
            settings.put("maxVirtualAdrs", debugContext.getProperties().getMaxAdrsToDisplay()); //$NON-NLS-1$
            settings.save(filename);
        }
        catch (Exception ex) {
            MptvTrace.logException("Exception reading settings file " + filename, "MptvView.readSavedDialogSettings", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /*---------------------------------------------------------------------------------------------
     *  Methods to create the GUI elements in the view  
     ---------------------------------------------------------------------------------------------*/

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     * 
     * @param parent
     *            A parent control of the view 
     */
    public void createPartControl(final Composite parent) {

        // Register this view as a listener for the debug context
        //
        DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow()).addDebugContextListener(this);

        // Cache a reference to the workbench window
        //
        workbenchWindow = this.getViewSite().getWorkbenchWindow();
        
        // Set up the help for the entire view
        //
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);

        //-------------------------------------------------------------------------
        
        /*
         *  Create and initialize the table viewer 
         */

        // Initialize the JFace Image and Font registries
        //
        if (jfaceImageRegistry == null) {
            jfaceImageRegistry = JFaceResources.getImageRegistry();
        }
        // The view listens to the font and colour registries as well as the preference store. All
        // of them call propertyChange, and they are removed again in dispose.
        JFaceResources.getFontRegistry().addListener(this);
        JFaceResources.getColorRegistry().addListener(this);

        // Initialize the colors to be used...
        //
        greyTextColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"); //$NON-NLS-1$
        normalBackgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

        // ...and the fonts to be used.
        //
        normalTextFont = JFaceResources.getFont("com.ti.ccstudio.debug.mptv.mptvFont"); //$NON-NLS-1$
        headerTextFont = JFaceResources.getFont("org.eclipse.jface.headerfont"); //$NON-NLS-1$
        invalidPageTableEntryFont = JFaceResources.getFont("com.ti.ccstudio.debug.mptv.mptvInvalidEntryFont"); //$NON-NLS-1$

        // Cache the height of the tallest font in use
        //
        updateFontHeight();
        
        //----------------------------------------------------------------------
        // Create the table viewer
        //----------------------------------------------------------------------

        tableViewer = new TableViewer(parent, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);

        //----------------------------------------------------------------------
        // Table
        //----------------------------------------------------------------------

        Table table = tableViewer.getTable();

        // Set the font to be used for the PageTableEntry contents
        //
        table.setFont(normalTextFont);
        table.setToolTipText("");
        
        //----------------------------------------------------------------------
        // Tooltips
        //----------------------------------------------------------------------

        // Create a label listener for the tooltip label
        //
        Listener labelListener = new Listener() {
            public void handleEvent(Event event) {
                Label label = (Label) event.widget;
                Shell shell = label.getShell();
                switch (event.type) {
                    case SWT.MouseDown:
                        Event e = new Event();
                        // A click on the tooltip shell is forwarded to the table as a selection of
                        // the hovered row, then the tooltip closes. MouseDown falls through to
                        // MouseExit on purpose.
                        e.item = (TableItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
                        // Assuming table is single select, set the selection as if
                        // the mouse down event went through to the table
                        getTable().setSelection(new TableItem[] { (TableItem) e.item });
                        getTable().notifyListeners(SWT.Selection, e);
                        // fall through
                    case SWT.MouseExit:
                        shell.dispose();
                        break;
                }
            }
        };

        // Create a table listener that shows and hides the tooltips
        //
        Listener tableListener = new Listener() {
            Shell  tip = null;
            Label  label = null;

            public void handleEvent(Event event) {
                switch (event.type) {
                    // A double click opens the details toggle, then falls through so any open
                    // tooltip is closed.
                    case SWT.MouseDoubleClick:
                        actionShowPageTableDetails.run();
                        // fall through
                    case SWT.Dispose:
                    case SWT.KeyDown:
                    case SWT.MouseMove:
                        if (tip != null) {
                            tip.dispose();
                            tip = null;
                            label = null;
                        }
                        break;
                        
                    case SWT.MouseHover:
                        try {
                            TableItem item = getTable().getItem(new Point(event.x, event.y));
                            if (item != null) {
                                
                                // Create the tooltip
                                //
                                MptvPteDisplayHdlr pteDisplayHdlr = null;
                                String tooltipText = "";

                                // Grab the PTE Display Handler
                                if (item.getData() instanceof MptvPteDisplayHdlr) {
                                    pteDisplayHdlr = (MptvPteDisplayHdlr) item.getData();
                                }
                                
                                // Initialize the tooltip widget.
                                if (tip != null && !tip.isDisposed()) tip.dispose();

                                tip = new Shell(getViewSite().getShell(), SWT.ON_TOP | SWT.TOOL);
                                tip.setLayout(new FillLayout());
                                label = new Label(tip, SWT.NONE);
                                Display display = getViewSite().getShell().getDisplay();
                                label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                label.setData("_TABLEITEM", item); //$NON-NLS-1$

                                // Get the column under the mouse ptr
                                //
                                TableColumn col = getColumnUnderMouse(item, event.x, event.y);
                                
                                // By default, display the Logical Start Address
                                //
                                EnumSortOptions colSortOption = EnumSortOptions.VIRTUAL_START_ADRS;

                                // Entries drawn in bold show their error information instead of
                                // column data.
                                if (pteDisplayHdlr != null && pteDisplayHdlr.isBoldText()) {
                                    tooltipText = " Invalid page table entry data:\n " + pteDisplayHdlr.getDisplayText_ErrorInfo(); //$NON-NLS-1$
                                }
                                
                                else {
                                    // Leave the tooltip empty if no column is found under the mouse
                                    //
                                    if (col != null) {
                                        // Update the tooltip with the tooltip for the column under
                                        // the mouse ptr
                                        MptvTableColumnTag tag = (MptvTableColumnTag) col.getData();
                                        colSortOption = tag.getSortOption();
                                        tooltipText = " " + tag.getColumnCellTooltip() + " "; //$NON-NLS-1$ //$NON-NLS-2$
                                        
                                        // Append the column specific displayHdlr data to the tool tip if we have one
                                        //
                                        if (pteDisplayHdlr != null) {
                                            // Column tooltips of the form "Name: rest" get the
                                            // cell value inserted right after the first colon.
                                            // Without a colon, or with one at index 0, the value
                                            // is appended at the end. For " Size: bytes ", temp is
                                            // " Size: " and the tail is " bytes ".
                                            int colonIndex = tooltipText.indexOf(":"); //$NON-NLS-1$
                                            if (colonIndex <= 0) {
                                                colonIndex = tooltipText.length();
                                            }
                                            
                                            String temp = tooltipText.substring(0, colonIndex+1) + " "; //$NON-NLS-1$
                                            tooltipText = tooltipText.substring(colonIndex + 1, tooltipText.length());
                                            
                                            switch (colSortOption) {
                                                case NONE:
                                                    tooltipText =  pteDisplayHdlr.getTooltipForGridRowHeader();
                                                    break;

                                                case PROCESS_ID:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_ProcessId() + tooltipText;
                                                    break;
                                                    
                                                case VIRTUAL_START_ADRS:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_LogicalStartAdrs() + tooltipText;
                                                    break;

                                                case VIRTUAL_END_ADRS:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_LogicalEndAdrs() + tooltipText;
                                                    break;

                                                case PHYSICAL_START_ADRS:
                                                    if (pteDisplayHdlr.isPageFault()) {
                                                        tooltipText = temp + " N/A (Page Fault)" + tooltipText; //$NON-NLS-1$
                                                    }
                                                    else {
                                                        String physStartAdrs = pteDisplayHdlr.getDisplayText_PhysicalStartAdrs();
                                                        // A physical address shown with "..." is defined by
                                                        // L2 entries that are not displayed in summary mode.
                                                        if (physStartAdrs.indexOf("...") >= 0) { //$NON-NLS-1$
                                                            tooltipText = temp + " defined by L2 page table entries (modify Filter settings to display)" + tooltipText; //$NON-NLS-1$
                                                        }
                                                        else {
                                                            tooltipText = temp + physStartAdrs + tooltipText;
                                                        }
                                                    }
                                                    break;

                                                case PHYSICAL_END_ADRS:
                                                    if (pteDisplayHdlr.isPageFault()) {
                                                        tooltipText = temp + " N/A (Page Fault)" + tooltipText; //$NON-NLS-1$
                                                    }
                                                    else {
                                                        String physEndAdrs = pteDisplayHdlr.getDisplayText_PhysicalEndAdrs();
                                                        if (physEndAdrs.indexOf("...") >= 0) { //$NON-NLS-1$
                                                            tooltipText = temp + " defined by L2 page table entries (modify Filter settings to display)" + tooltipText; //$NON-NLS-1$
                                                        }
                                                        else {
                                                            tooltipText = temp + physEndAdrs + tooltipText;
                                                        }
                                                    }
                                                    break;
                                                    
                                                case PAGE_SIZE:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_Size() + tooltipText;
                                                    break;

                                                case DOMAIN_ID:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_DomainId() + tooltipText;
                                                    break;

                                                case ACCESS_PERMISSION:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_AccessPermission() + "\n" + pteDisplayHdlr.getTooltipText_AccessPermission() + tooltipText; //$NON-NLS-1$
                                                    break;
                                                    
                                                case USER_PERMISSION:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_UserAccessPermissions() + tooltipText;
                                                    break;
                                                    
                                                case SYSTEM_PERMISSION:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_SystemAccessPermissions() + tooltipText;
                                                    break;
                                                    
                                                case ATTRIBUTES:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_Attributes() + tooltipText;
                                                    break;
                                                    
                                                case TABLE_TYPE:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_TableType() + tooltipText;
                                                    break;

                                                case ENTRY_TYPE:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_EntryType() + tooltipText;
                                                    break;

                                                case L1_TABLE_ADRS:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_L1TableAdrs() + tooltipText;
                                                    break;

                                                case L2_TABLE_ADRS:
                                                    tooltipText = temp + pteDisplayHdlr.getDisplayText_L2TableAdrs() + tooltipText;
                                                    break;
                                                    
                                                default:
                                                    // There is no column associated with this tooltip
                                                    break;
                                            }
                                        }

                                    }
                                }

                                label.setText(tooltipText);
                                label.addListener(SWT.MouseExit, labelListener);
                                label.addListener(SWT.MouseDown, labelListener);
                                Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                Rectangle tableClientArea = getTable().getClientArea();
                                // The tooltip is placed 15 px below and right of the pointer, then
                                // shifted left so it stays inside the table's client area.
                                Point pt = getTable().toDisplay(event.x + 15, event.y + 15);
                                Point tableLeft = getTable().toDisplay(0, 0);
                                Point tableRight = getTable().toDisplay(tableClientArea.width, 0);

                                // Adjust left side of tooltip to fit in table
                                //
                                int tooltip_xRight = pt.x + size.x;
                                if (tooltip_xRight > tableRight.x) {

                                    // The right edge of the tooltip is beyond the right
                                    // side of the table area.   Move left until the
                                    // tooltip ends at the right edge of the table.
                                    //
                                    int x = pt.x - (tooltip_xRight - tableRight.x);

                                    // If we move the tooltip this far to the left, will 
                                    // it exceed the left side of the table area?
                                    //
                                    if (x >= tableLeft.x) {
                                        // Adjust it so it aligns with right side of table
                                        //
                                        pt.x = x;
                                    }
                                    else {
                                        // Nope, just start it at left edge of table area
                                        //
                                        pt.x = tableLeft.x;
                                    }
                                }

                                tip.setBounds(pt.x, pt.y, size.x, size.y);
                                tip.setVisible(true);
                            }
                        }
                        catch (Exception e) {}
                        break;
                    default:
                        break;
                }
            }
        };

        // Add listeners to our viewer
        //
        table.addListener(SWT.Dispose, tableListener);
        table.addListener(SWT.KeyDown, tableListener);
        table.addListener(SWT.MouseMove, tableListener);
        table.addListener(SWT.MouseHover, tableListener);
        table.addListener(SWT.MouseDoubleClick, tableListener);

        // Listens for virtual table SetData events so we can configure the
        // appropriate font and color data for the current table item
        //
        table.addListener(SWT.SetData, new Listener() {

            public void handleEvent(Event event) {
                // Get the table item associated with this event
                //
                TableItem item = (TableItem) event.item;
                
                /*
                 * Check if this is an item we can display.  Depending on the
                 * timing of the system, it is possible for the PageTable display object
                 * to have actually been disposed of.
                 */
                if (item.getData() != null) {

                    // See if we are meant to display this entry
                    //
                    if (item.getData() instanceof MptvPteDisplayHdlr) {
                        MptvPteDisplayHdlr hdlr = (MptvPteDisplayHdlr) item.getData();
                        if (hdlr != null) {

                            // Configure the font and text color based on whether we expect the page table entry to be valid
                            //
                            try {
                                // The normal font is used only when the page size is valid and the
                                // entry is not an invalid page table pointer. Page faults keep the
                                // normal font but get grey text.
                                if (hdlr.isPageSizeValid() && !(hdlr.isPageTablePointer() && !hdlr.isPageTablePointerValid())) {
                                    item.setFont(normalTextFont);
                                    if (hdlr.isPageFault()) {
                                        item.setForeground(greyTextColor);
                                    }
                                }
                                else {
                                    item.setFont(invalidPageTableEntryFont);
                                }
                            }
                            catch (Exception ex) {
                                String hdlrDetails = "null"; //$NON-NLS-1$
                                if (hdlr != null) {
                                    hdlrDetails = hdlr.toString();
                                }
                                MptvTrace.logException("Exception configuring item for hdlr " + hdlrDetails, "MptvView.createPartControl.Listener.handleEvent", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        } else {
                            item.setText("null"); //$NON-NLS-1$
                            item.setFont(invalidPageTableEntryFont);
                        }
                    }
                }
           }

        });



        // Define all Actions
        createActions();
        hookGlobalActions();

        // Create the pop-up menu
        //
        createContextMenu();

        // Hook the double-click action
        //
        hookDoubleClickAction();

        // Create the local toolbar and menu
        //
        contributeToActionBars();

        //----------------------------------------------------------------------
        // Label Provider
        //----------------------------------------------------------------------

        // Initialize the Page Table labels.
        //
        parent.pack();
        // The layout is set after pack(). The FormData below positions the status line and the
        // icons over the table's top 15 px.
        parent.setLayout(new FormLayout());

        labelProvider = new MptvTableLabelProvider(null);

        tableViewer.setLabelProvider(labelProvider);

        labelProvider.initPageTableEntryHeaders(getTableViewer());

        //----------------------------------------------------------------------
        // Content Provider
        //----------------------------------------------------------------------

        // Create the content provider for the page table data
        //
        MptvTableContentProvider contentProvider;
        contentProvider = new MptvTableContentProvider(getTableViewer());
        // The content provider starts in summary mode, because details are off by default.
        contentProvider.setIsShowSummaryEnabled(!isShowDetailsEnabled);
        tableViewer.setContentProvider(contentProvider);
        contentProvider.onMmuInfoReadyToDisplayEvent.addListener(this);

        // The sorter takes the columns already created by initPageTableEntryHeaders, so the label
        // provider must be set up first.
        viewSorter = new MptvViewerSorter(tableViewer, tableViewer.getTable().getColumns());
        viewSorter.setActiveSortInfo(EnumSortOptions.VIRTUAL_START_ADRS);
        viewSorter.onRefreshRequiredEvent.addListener(this);

        // Create the filter for the table data
        //
        viewFilter = new MptvViewerFilter();
        
        //----------------------------------------------------------------------
        // Table
        //----------------------------------------------------------------------

        table.setVisible(false);
        table.getVerticalBar().setEnabled(true);
        table.getVerticalBar().setVisible(true);
        table.getHorizontalBar().setEnabled(true);
        table.getHorizontalBar().setVisible(true);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Add a status line at the top of the view
        //
        lblStatus = new Label(parent, SWT.NONE);
        final FormData formData_6 = new FormData();
        formData_6.top = new FormAttachment(0, 1);
        formData_6.left = new FormAttachment(0, 18);
        formData_6.right = new FormAttachment(100, 0);
        lblStatus.setLayoutData(formData_6);
        
        // Create the Terminate JobIcon
        //
        lblTerminateIcon = new Label(parent, SWT.NONE);
        FormData formData_TerminateIcon = new FormData();
        formData_TerminateIcon.top = new FormAttachment(0, 0);
        formData_TerminateIcon.left = new FormAttachment(0, 0);
        formData_TerminateIcon.right = new FormAttachment(0, 16);
        formData_TerminateIcon.bottom = new FormAttachment(0, 16);
        lblTerminateIcon.setLayoutData(formData_TerminateIcon);
        lblTerminateIcon.setImage(MptvPlugin.getImageDescriptor("icons/view16/terminate.gif").createImage()); //$NON-NLS-1$
        lblTerminateIcon.setToolTipText("Click to terminate page table update."); //$NON-NLS-1$
        lblTerminateIcon.setVisible(false);

        lblTerminateIcon.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            // Cancel the active page table update
            public void mouseUp(MouseEvent e) {
                MptvDebugContext dbgCtx = getDebugContext();
                if (!isDisposed() && dbgCtx != null && dbgCtx.getMmuHdlr() != null) {
                    
                    if (dbgCtx.getMmuHdlr().getActiveProgressMonitor() != null) {
                        dbgCtx.getMmuHdlr().getActiveProgressMonitor().setCanceled(true);
                    }
                    
                    // Cancelling flags both the job's progress monitor and the MMU handler, so a
                    // read that is not polling the monitor still stops.
                    dbgCtx.getMmuHdlr().setIsJobCanceled(true); 
                }
            }
        });

        //----------------------------------------------------------------------
        // Status bar icons
        //----------------------------------------------------------------------

        // Create the Info JobIcon
        //
        lblInfoIcon = new Label(parent, SWT.NONE);
        FormData formData_InfoIcon = new FormData();
        formData_InfoIcon.top = new FormAttachment(0, 0);
        formData_InfoIcon.left = new FormAttachment(0, 0);
        formData_InfoIcon.right = new FormAttachment(0, 16);
        formData_InfoIcon.bottom = new FormAttachment(0, 16);
        lblInfoIcon.setLayoutData(formData_InfoIcon);
        lblInfoIcon.setToolTipText("MMU Page Table Viewer Status Information"); //$NON-NLS-1$
        lblInfoIcon.setVisible(false);

        // Create the Warning JobIcon
        //
        lblWarningIcon = new Label(parent, SWT.NONE);
        FormData formData_WarningIcon = new FormData();
        formData_WarningIcon.top = new FormAttachment(0, 0);
        formData_WarningIcon.left = new FormAttachment(0, 0);
        formData_WarningIcon.right = new FormAttachment(0, 16);
        formData_WarningIcon.bottom = new FormAttachment(0, 16);
        lblWarningIcon.setLayoutData(formData_WarningIcon);
        lblWarningIcon.setToolTipText("MMU Page Table Viewer Warning"); //$NON-NLS-1$
        lblWarningIcon.setVisible(false);

        // Create the Error JobIcon
        //
        lblErrorIcon = new Label(parent, SWT.NONE);
        FormData fd_lblErrorIcon = new FormData();
        fd_lblErrorIcon.top = new FormAttachment(0, 0);
        fd_lblErrorIcon.left = new FormAttachment(0, 0);
        fd_lblErrorIcon.right = new FormAttachment(0, 16);
        fd_lblErrorIcon.bottom = new FormAttachment(0, 16);
        lblErrorIcon.setLayoutData(fd_lblErrorIcon);
        lblErrorIcon.setToolTipText("MMU Page Table Viewer Error"); //$NON-NLS-1$
        lblErrorIcon.setVisible(false);

        // Set the images for the status bar icons
        //
        if (jfaceImageRegistry != null) {
            try {
                // These are JFace's registered image keys, spelled as they appear in the registry.
                ImageDescriptor imageDesc = jfaceImageRegistry.getDescriptor("dialog_messasge_info_image"); //$NON-NLS-1$
                if (imageDesc != null) {
                    lblInfoIcon.setImage(imageDesc.createImage());
                }
                imageDesc = jfaceImageRegistry.getDescriptor("dialog_messasge_warning_image"); //$NON-NLS-1$
                if (imageDesc != null) {
                    lblWarningIcon.setImage(imageDesc.createImage());
                }
                imageDesc = jfaceImageRegistry.getDescriptor("dialog_message_error_image"); //$NON-NLS-1$
                if (imageDesc != null) {
                    lblErrorIcon.setImage(imageDesc.createImage());
                }
            }
            catch (Exception ex) {
                if (MptvTrace.IsTraceErrorsEnabled) {
                    MptvTrace.logException("Error creating status icons", "MptvView.createPartControl", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        else {
            if (MptvTrace.IsTraceErrorsEnabled) {
                MptvTrace.logError("jfaceImageRegistry == null", "Mptv.createPartControl", null); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Associate the Table with a form layout data object
        //
        FormData formData_Table = new FormData();
        formData_Table.left = new FormAttachment(0, -3);
        formData_Table.right = new FormAttachment(100, 2);
        formData_Table.bottom = new FormAttachment(100, 0);
        formData_Table.top = new FormAttachment(0, 15);
        table.setLayoutData(formData_Table);

        
        //----------------------------------------------------------------------
        // Select and activate the current debug context and part for this table viewer
        //----------------------------------------------------------------------

        IDebugContextService contextService = DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow());
        // The current context is applied right away, because the listener only reports later
        // changes.
        this.contextActivated(contextService.getActiveContext(), this.getSite().getWorkbenchWindow().getPartService().getActivePart());
    }   
    
    private TableColumn getColumnUnderMouse(TableItem item, int mouse_x, int mouse_y) {
        
        // Get an array of the columns in the table
        //
        TableColumn[] cols = getTable().getColumns();
        
        // Initialize the column the mouse is over to be null
        //
        TableColumn colMouseIsOver = null;
        
        // Get the client area for the table and cache the mouse pointer with it.
        //
        Rectangle clientArea = getTable().getClientArea();
        Point pt = new Point(mouse_x, mouse_y);

        // For each column in the table...
        //
        for (int colIndex = 0; colIndex < getTable().getColumnCount(); colIndex++) {
            
            // Get the bounds for the cell in the current column for this row
            //
            Rectangle rect = item.getBounds(colIndex);

            // Increment the width and height by one so that adjoining
            // cells leave no gap between them.
            //
            rect.width++;
            rect.height++;
            
            // Are we on the current column?
            //

            if (rect.contains(pt) && rect.intersects(clientArea)) {
                colMouseIsOver = cols[colIndex];
            }
        }
        
        // Return the column
        //
        return colMouseIsOver;
    }

    /**
     * Method is used to hook the global actions such as copy for the page table entries
     */
    private void hookGlobalActions() {

        IActionBars bars = getViewSite().getActionBars();
        
        // Add handler for Copy command.
        //
        // Note: Eclipse defines the keyboard binding for us.
        //
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), actionCopyPageTableEntry);
        
    }

    /**
     * Method is used to create the context menu.
     */
    private void createContextMenu() {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);

                if (getDebugContext() != null) {
                    // The MMU check mark is refreshed from the context each time the menu opens.
                    actionMmuEnable.setChecked(getDebugContext().isMmuEnabled());
                }
            }
        });

        // Create menu.
        Menu menu = menuMgr.createContextMenu(getTableViewer().getControl());
        getTableViewer().getControl().setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu(menuMgr, getTableViewer());
    }

    /**
     * Method is used to contribute the list of actions to the Toolbar and Pull-Down menu.
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        configurePullDown(bars.getMenuManager());
        configureToolBar(bars.getToolBarManager());
    }

    /**
     * Method is used to configure the Pull Down menu.
     * @param menuManager the menu manager for this Pull Down menu
     */
    private void configurePullDown(IMenuManager menuManager) {
        menuManager.add(new Separator());
        menuManager.add(actionAutoUpdate);
        menuManager.add(actionSaveAsXml);

        menuManager.add(new Separator());
        menuManager.add(actionMmuEnable);
        menuManager.add(actionSystemModeEnable);
        menuManager.add(actionRomModeEnable);

        menuManager.add(new Separator());
        menuManager.add(actionFlushInstructionTlb);
        menuManager.add(actionFlushDataTlb);
        menuManager.add(actionFlushAllTlbs);

        menuManager.addMenuListener(this);
    }

    /**
     * Populates the context menu with the edit and copy actions.
     * 
     * @param menuManager
     *          the menu manager for this context menu
     */
    public void fillContextMenu(IMenuManager menuManager) {
        TableItem[] items = getTable().getSelection();
        if (items != null && items.length > 0) {
            TableItem item = items[0];

            // Every row holds an MptvPteDisplayHdlr, and only L2 entries offer the L2 edit action.
            MptvPteDisplayHdlr hdlr = (MptvPteDisplayHdlr) item.getData();
            menuManager.add(actionEditL1PageTableEntry);
            if (hdlr.isL2PageTableEntry()) {
                menuManager.add(actionEditL2PageTableEntry);
            }
        }

        // Other plug-ins can contribute their actions here
        menuManager.add(new Separator("additions")); //$NON-NLS-1$
        menuManager.add(actionCopyPageTableEntry);
    }

    /**
     * Method is used to configure the Toolbar menu by adding the associated contribution items.
     * @param toolBarManager the tool bar manager for this Toolbar menu
     */
    protected void configureToolBar(IToolBarManager toolBarManager) {
        ToolBar toolbar = ((ToolBarManager) toolBarManager).getControl();

        //--------------------------------------------------------------------------------------------------------

        PlatformUI.getWorkbench().getHelpSystem().setHelp(toolbar, helpContextId);

        //--------------------------------------------------------------------------------------------------------

        // Add the Address Bar Contribution Item
        //
        addrBarCI = new AddressBarContributionItem(actionSetVirtualStartAdrs);
        // The address bar stays disabled until a usable context enables the view.
        addrBarCI.createAddressBox(toolbar, 190, "Enter virtual address here"); //$NON-NLS-1$
        toolBarManager.add(addrBarCI);
        addrBarCI.setEnabled(false);
        toolBarManager.add(new Separator());

        //--------------------------------------------------------------------------------------------------------
        
        // Add the other controls to the tool bar
        //
        toolBarManager.add(actionShowPageTableDetails);
        toolBarManager.add(actionShowFilterDialog);
        toolBarManager.add(new Separator());
        toolBarManager.add(actionRefresh);
        toolBarManager.add(actionPin);
    }

    /**
     * Method is called when an interested party requests a configuration of this view.
     * It is public and can be used to react to commands such as a command line call
     * to configure the view.
     *
     * @param isMmuEnabled  input parameter on whether to enable the MMU or not
     * @param isSystemModeEnabled  input parameter on whether to execute MMU in System Mode
     * @param isRomModeEnabled  input parameter on whether to execute MMU in ROM Mode
     * @param virtualAdrs  input parameter on what start Virtual Address
     * @param isShowDetails  input parameter on whether to show the page table details
     * @param isShowMasterPageTableOnly  input parameter on whether to show MASTER page table only
     *  
     * @return boolean indicating whether the driver is MMU aware
     */
    public boolean configureMptvView(final boolean isMmuEnabled,
                                     final boolean isSystemModeEnabled, 
                                     final boolean isRomModeEnabled, 
                                     final long virtualAdrs, 
                                     final boolean isShowDetails, 
                                     final boolean isShowMasterPageTableOnly) {
        // The return value is computed synchronously and does not wait for the posted
        // configuration. It is false when there is no debug context or no memory server.
        boolean result = false;
        
        if (getDebugContext() != null) {
            IMemoryServer memoryServer = getDebugContext().getMemoryServer();
            if (memoryServer != null) {
                result = memoryServer.getMmuHandler().isDriverMmuAware();
            }
        }
        // Cleared before the asynchronous configuration starts. refreshDisplay sets it back to
        // true once a full refresh has completed, so callers can poll it to wait for the new
        // settings to appear.
        hasDisplayBeenRefreshed = false;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                actionMmuEnable.setChecked(isMmuEnabled);
                actionMmuEnable.run();
                try {
                    // Each target property change is spaced by a fixed sleep so the target can
                    // apply it before the next one. These sleeps block the UI thread, because this
                    // runnable runs through asyncExec. The whole sequence takes about 9 seconds: 3
                    // + 3 + 3 + 1 + 1.
                    Thread.sleep(3000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                actionSystemModeEnable.setChecked(isSystemModeEnabled);
                actionSystemModeEnable.run();
                try {
                    Thread.sleep(3000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                actionRomModeEnable.setChecked(isRomModeEnabled);
                actionRomModeEnable.run();
                try {
                    Thread.sleep(3000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                addrBarCI.setText("0x" + Long.toHexString(virtualAdrs)); //$NON-NLS-1$
                actionSetVirtualStartAdrs.run();
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                MptvProperties properties = null;
                
                // By the time this runs, the table input may have been cleared by a DISABLED
                // context change, so the last active context is used instead.
                MptvDebugContext dbgCtx = getDebugContext();
                if (dbgCtx == null) {
                    dbgCtx = lastActiveDebugContext;
                }
                
                if (dbgCtx != null) {
                    properties = dbgCtx.getProperties();
                    if (properties != null) {
                        if (properties.isShowOnlyMasterPageTableEnabled() != isShowMasterPageTableOnly) {
                            properties.setIsShowOnlyMasterPageTableEnabled(isShowMasterPageTableOnly);
                            actionShowFilterDialog.setChecked(dbgCtx.isFiltered());
                        }
                    }
                }
                else {
                    if (MptvTrace.IsTraceWarningsEnabled) {
                        MptvTrace.logWarning("Could not get debug context", "Mptv.configureMptvView.run", null);
                    }
                }
                
                // The details action toggles, so it is run only when the current state differs
                // from the one requested.
                if (isShowDetailsEnabled != isShowDetails) {
                    actionShowPageTableDetails.run();
                }
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        
        return(result);
    }

    /**
     * Method returns the memory server XML file name of the current debug context
     * 
     * @return String - the XML file name, or an empty string without a debug context
     */
    public String getMemoryServerXmlFileName() {
        String result = "";
        
        MptvDebugContext dbgCtx = this.getDebugContext();
        if (dbgCtx != null) {
            result = dbgCtx.getMemoryServerXmlFileName();   
        }
        
        return result; 
    }
    
    /**
     * Placeholder for attaching a double click action to the Table Viewer;
     * double clicks are handled by the table listener.
     */
    private void hookDoubleClickAction() {
 
    }

    /**
     * Method to show a message
     * 
     * @param message the message
     */
    public void showMessage(String message) {
        setStatusMessage(message, EnumStatusIcon.NONE);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        tableViewer.getTable().setFocus();
    }

    /**
     * Method used to create and configure the viewer being displayed by this viewer
     * @param parent the parent for this control
     * @return Viewer
     */
    protected Viewer createViewer(Composite parent) {
        
        // Set up the help for the parent
        //
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);
        
        return(null);
    }

    /**
     * Method used to define all actions available for this viewer. Actions
     * <li>Adds them to the listOfActions
     * <li>Configures them with an image descriptor and tool tip</li>
     */
    protected void createActions() {

        // Clear the list of actions before we start
        //
        listOfActions.clear();

        // Create the various actions
        //
        actionSetVirtualStartAdrs = new MptvAction_SetStartAdrs("Set Start Address", this); //$NON-NLS-1$

        actionSaveAsXml = new Action("Save As XML...") { //$NON-NLS-1$

            public void run() {

                String defaultFileName;

                // Grab the DebugContext and exit immediately if we do not have one
                //
                MptvDebugContext dbgCtx = getDebugContext();
                if (dbgCtx == null || getViewSite() == null)
                    return;
                IViewSite viewSite = getViewSite();
                Shell shell = null;
                if (viewSite.getShell() != null) {
                    shell = viewSite.getShell();
                    FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);

                    // Create filters
                    //
                    String[] filterExtensions = { "*.xml", "*" }; //$NON-NLS-1$ //$NON-NLS-2$
                    fileDialog.setFilterExtensions(filterExtensions);
                    String[] filterNames = { "XML Files (*.xml)", "All Files (*)" }; //$NON-NLS-1$ //$NON-NLS-2$
                    fileDialog.setFilterNames(filterNames);

                    defaultFileName = defaultXmlFileName;
                    if (defaultFileName.length() == 0) {
                        // Default to the target name with spaces replaced by underscores
                        defaultFileName = dbgCtx.getName().replaceAll(" ", "_") + defaultFileName; //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    fileDialog.setFileName(defaultFileName);
                    String userFileName = fileDialog.open();
                    if (userFileName != null) {

                        // Cache the file name for the next save
                        //
                        defaultXmlFileName = userFileName;
                        saveToXmlFile(userFileName);
                    }
                }
            }
        }; // End actionSaveAs

        actionSaveAsXml.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/save_edit.gif"));  //$NON-NLS-1$
        actionSaveAsXml.setToolTipText("Save the contents of this view to an XML file"); //$NON-NLS-1$
        listOfActions.add(actionSaveAsXml);

        actionRefresh = new Action("Refresh View") { //$NON-NLS-1$
            public void run() {
                MptvTrace.logInfo("actionRefresh - about to call readMmuPageTables()", "MptvView.actionRefresh.run()", null);
                readMmuPageTables();
            }
        };

        actionRefresh.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/elcl16/refresh.gif"));  //$NON-NLS-1$
        actionRefresh.setToolTipText("Refresh view"); //$NON-NLS-1$
        listOfActions.add(actionRefresh);

        actionAutoUpdate = new Action("Auto Update") { //$NON-NLS-1$
            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperty_AutoUpdate property = debugContext.getProperties().isAutoUpdate;
                    debugContext.setIsAutoUpdateEnabled(isChecked());
                    // Event notification is turned off before setValue, so the change made by this
                    // action does not trigger its own property event. It is not turned back on
                    // here.
                    property.setIsEventNotificationDisabled(true);
                    property.setValue(this.isChecked());
                }
            }
        };

        actionAutoUpdate.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/elcl16/refresh.gif"));  //$NON-NLS-1$
        actionAutoUpdate.setToolTipText("Configure the view to be updated upon target halt automatically"); //$NON-NLS-1$
        actionAutoUpdate.setChecked(true);
        listOfActions.add(actionAutoUpdate);

        actionMmuEnable = new Action("Mmu Enable") { //$NON-NLS-1$

            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext == null) {
                    debugContext = lastActiveDebugContext;
                }

                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    properties.setIsMmuEnabled(isChecked());
                }
            }
        };

        actionMmuEnable.setToolTipText("Controls whether the Memory Management Unit is enabled or not."); //$NON-NLS-1$
        actionMmuEnable.setChecked(true);
        listOfActions.add(actionMmuEnable);

        actionSystemModeEnable = new Action("System Mode Enable") { //$NON-NLS-1$

            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();
                    MptvProperty_SystemModeEnable property;

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    property = properties.isSystemModeEnabledObj;
                    // A mode change is written only when the target supports that property.
                    // Otherwise the action's check mark changes but the target does not.
                    if (property.isPropertySupportedOnThisTarget()) {
                        properties.setIsSystemModeEnabled(isChecked());
                        property.setIsEventNotificationDisabled(true);
                        property.setValue(isChecked());
                    }
                }
            }
        };

        actionSystemModeEnable.setToolTipText("Controls whether the MMU is configured to treat all protected memory accesses as supervisor-mode");  //$NON-NLS-1$
        actionSystemModeEnable.setChecked(false);
        listOfActions.add(actionSystemModeEnable);

        actionRomModeEnable = new Action("ROM Mode Enable") { //$NON-NLS-1$

            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();
                    MptvProperty_RomModeEnable property;

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    property = properties.isRomModeEnabledObj;
                    if (property.isPropertySupportedOnThisTarget()) {
                        properties.setIsRomModeEnabled(isChecked());
                        property.setIsEventNotificationDisabled(true);
                        property.setValue(isChecked());
                    }
                }
            }
        };

        actionRomModeEnable.setToolTipText("Controls whether the MMU is configured to treat all protected memory accesses as read-only.");  //$NON-NLS-1$
        actionRomModeEnable.setChecked(false);
        listOfActions.add(actionRomModeEnable);

        actionFlushInstructionTlb = new Action("Flush Instruction TLBs") { //$NON-NLS-1$

            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    properties.flushInstructionTlb();
                }
            }
        };

        actionFlushInstructionTlb.setToolTipText("Flush the MMUs cached Instruction Translation Lookaside Buffers");  //$NON-NLS-1$
        listOfActions.add(actionFlushInstructionTlb);

        actionFlushDataTlb = new Action("Flush Data TLBs") { //$NON-NLS-1$

            public void run() {

                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    properties.flushDataTlb();
                }
            }
        };

        actionFlushDataTlb.setToolTipText("Flush the MMUs cached Data Translation Lookaside Buffers");  //$NON-NLS-1$
        listOfActions.add(actionFlushDataTlb);
        
        actionFlushAllTlbs = new Action("Flush All TLBs") { //$NON-NLS-1$

            public void run() {
                
                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    MptvProperties properties = debugContext.getProperties();

                    //--------------------------------------------------------------------------------------------------------

                    // Update the target property
                    //
                    properties.flushAllTlbs();
                }
            }
        };

        actionFlushAllTlbs.setToolTipText("Flush all the MMUs Translation Lookaside Buffers");  //$NON-NLS-1$
        listOfActions.add(actionFlushAllTlbs);

        actionPin = new Action("Pin") { //$NON-NLS-1$
            public void run() {
                setIsPinned(!isPinned);
            }
        };
        actionPin.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/elcl16/pin.gif"));  //$NON-NLS-1$
        actionPin.setToolTipText("Pin to current device"); //$NON-NLS-1$
        actionPin.setChecked(isPinned);
        listOfActions.add(actionPin);

        actionShowPageTableDetails = new Action("Show Page Table Details") { //$NON-NLS-1$
            public void run() {
                MptvTableContentProvider contentProvider = (MptvTableContentProvider) getTableViewer().getContentProvider();
                isShowDetailsEnabled = !isShowDetailsEnabled;
                contentProvider.setIsShowSummaryEnabled(!isShowDetailsEnabled);
                if (isShowDetailsEnabled) {
                    actionShowPageTableDetails.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/collapse_all.gif")); //$NON-NLS-1$
                    actionShowPageTableDetails.setToolTipText("Show Page Table Summary"); //$NON-NLS-1$
                }
                else {
                    actionShowPageTableDetails.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/expand_all.gif")); //$NON-NLS-1$
                    actionShowPageTableDetails.setToolTipText("Show Page Table Details"); //$NON-NLS-1$
                }
                TableItem[] items = getTable().getSelection();
                boolean isRefreshRequired = true;

                if (items != null && items.length > 0) {
                    TableItem item = items[0];
                    MptvPteDisplayHdlr hdlr = (MptvPteDisplayHdlr) item.getData();

                    // Make sure the handler is not null.  If it is, we simply refresh the display
                    //
                    if (hdlr != null) {

                        // Get the logical start address.  Since we are going from a table
                        // with multiple rows for an entry to one with all entries contained
                        // in a single row, we use the logical start address as the key to 
                        // synchronize the change.
                        //
                        long startAdrs = hdlr.getLogicalStartAdrs();

                        // We need to refresh the display before we can set the new top index
                        //
                        getTableViewer().refresh(true);
                        tableViewer.setItemCount(contentProvider.getDisplayList().size());
                        isRefreshRequired = false;

                        // Get the new top index and set it as the top index in the table
                        //
                        int newTopIndex = contentProvider.getIndex(startAdrs);
                        if (newTopIndex >= 0) {
                            tableViewer.getTable().setTopIndex(newTopIndex);
                            tableViewer.getTable().select(newTopIndex);
                        }
                    }
                }
                if (isRefreshRequired) {
                    refreshDisplay();
                }
            }
        };
        actionShowPageTableDetails.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/expand_all.gif")); //$NON-NLS-1$
        actionShowPageTableDetails.setToolTipText("Page table details"); //$NON-NLS-1$
        listOfActions.add(actionShowPageTableDetails);

        actionShowFilterDialog = new Action("Filter...") { //$NON-NLS-1$
            public void run() {
                // Get the View's shell
                Shell shell = getViewSite().getShell();

                // Get the Debug Context
                MptvDebugContext debugContext = getDebugContext();
                if (debugContext != null) {
                    
                    MptvProperty_MinAdrsToDisplay minAdrsProperty = debugContext.getProperties().getMinAdrsToDisplayObj();
                    long prevMinAdrsValue = minAdrsProperty.getValue();
                    MptvProperty_MaxAdrsToDisplay maxAdrsProperty = debugContext.getProperties().getMaxAdrsToDisplayObj();
                    long prevMaxAdrsValue = maxAdrsProperty.getValue();
                    MptvProperty_ShowOnlyMasterPageTable showOnlyMasterProperty = debugContext.getProperties().isShowOnlyMasterPageTableEnabledObj;
                    boolean prevShowOnlyMasterPageTableValue = showOnlyMasterProperty.getValue();
                    MptvProperty_ShowPageFaultEntries showPageFaultProperty = debugContext.getProperties().isShowPageFaultEntriesEnabledObj;
                    boolean prevShowPageFaultEntriesValue = showPageFaultProperty.getValue();
                    MptvViewFilterDialog dialog = new MptvViewFilterDialog(shell, debugContext.getName(), minAdrsProperty, maxAdrsProperty, showOnlyMasterProperty, showPageFaultProperty);
                    int dialogResult = dialog.open();
                    // On cancel, the dialog has already written to the live properties, so the
                    // previous values are restored with notification suppressed, to avoid
                    // triggering refreshes.
                    if (dialogResult != Dialog.OK) {

                        // The user hit cancel.
                        minAdrsProperty.setIsEventNotificationDisabled(true);
                        minAdrsProperty.setValue(prevMinAdrsValue);
                        minAdrsProperty.setIsEventNotificationDisabled(false);
                        
                        maxAdrsProperty.setIsEventNotificationDisabled(true);
                        maxAdrsProperty.setValue(prevMaxAdrsValue);
                        maxAdrsProperty.setIsEventNotificationDisabled(false);
                        
                        showOnlyMasterProperty.setIsEventNotificationDisabled(true);
                        showOnlyMasterProperty.setValue(prevShowOnlyMasterPageTableValue);
                        showOnlyMasterProperty.setIsEventNotificationDisabled(false);

                        showPageFaultProperty.setIsEventNotificationDisabled(true);
                        showPageFaultProperty.setValue(prevShowPageFaultEntriesValue);
                        showPageFaultProperty.setIsEventNotificationDisabled(false);
                    }
                    else {
                        writeSavedDialogSettings(debugContext);
                        setChecked(debugContext.isFiltered());

                        // Reread the page tables so the new filter settings take effect
                        //
                        readMmuPageTables();
                    }
                }
            }
        };
        
        actionShowFilterDialog.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/filter.gif")); //$NON-NLS-1$
        actionShowFilterDialog.setChecked(false);
        actionShowFilterDialog.setToolTipText("Filter the MMU Page Table Entries that are displayed"); //$NON-NLS-1$
        listOfActions.add(actionShowFilterDialog);

        actionEditL1PageTableEntry = new MptvAction_EditPageTableEntry("Edit L1 Page Table Entry", this, true); //$NON-NLS-1$
        actionEditL1PageTableEntry.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/prop_edt.gif"));  //$NON-NLS-1$
        actionEditL1PageTableEntry.setToolTipText("Edit the selected L1 Page Table Entry"); //$NON-NLS-1$
        listOfActions.add(actionEditL1PageTableEntry);

        actionEditL2PageTableEntry = new MptvAction_EditPageTableEntry("Edit L2 Page Table Entry", this, false); //$NON-NLS-1$
        actionEditL2PageTableEntry.setImageDescriptor(MptvPlugin.getImageDescriptor("icons/view16/prop_edt.gif"));  //$NON-NLS-1$
        actionEditL2PageTableEntry.setToolTipText("Edit the selected L2 Page Table Entry"); //$NON-NLS-1$
        listOfActions.add(actionEditL2PageTableEntry);

        actionCopyPageTableEntry = new CopyPageTableEntryAction("Copy", this); //$NON-NLS-1$
        actionCopyPageTableEntry.setImageDescriptor(workbench.getSharedImages().getImageDescriptor("IMG_TOOL_COPY")); //$NON-NLS-1$
        actionCopyPageTableEntry.setDisabledImageDescriptor(workbench.getSharedImages().getImageDescriptor("IMG_TOOL_COPY_DISABLED")); //$NON-NLS-1$
        actionCopyPageTableEntry.setToolTipText("Copy the text of the selected page table cells"); //$NON-NLS-1$
        listOfActions.add(actionCopyPageTableEntry);

        // Set all Actions to disabled
        //
        disableActions();
    }

    /**
     * Method enables the actions, the address box and the status icons, and
     * packs the table columns the first time it is called
     */
    protected void enableActions() {
        // Enable the actions
        //
        for (Action action : listOfActions) {
            if(action != null) {
              action.setEnabled(true);
            }
        }
        if (addrBarCI != null) {
            addrBarCI.setEnabled(true);
            addrBarCI.enableAddressBox(true);
        }
        if (lblInfoIcon != null) {
            lblInfoIcon.setEnabled(true);
            lblWarningIcon.setEnabled(true);
            lblErrorIcon.setEnabled(true);
            lblStatus.setVisible(true);
            
        }

        // Pack the table columns
        //
        
        if (haveTableColumnsBeenPacked == false) {
            TableColumn[] columns = getTable().getColumns();
            for (TableColumn col : columns) {
                col.pack();

                // Set the width to the the minimum needed if the auto-packed width
                // does not appear wide enough for that column.
                //
                MptvTableColumnTag tag = (MptvTableColumnTag) col.getData();
                if (col.getWidth() < tag.getMinWidth()) {
                    col.setWidth(tag.getMinWidth());
                }
            }
            haveTableColumnsBeenPacked = true;
        }
    }

    /**
     * Method disables the actions, the address box and the status icons
     */
    protected void disableActions() {

        // Disable the actions
        //
        for (Action action : listOfActions) {
            if (action != null) {
              action.setEnabled(false);
            }
        }
        
        if (addrBarCI != null && addrBarCI.getAddressBox() != null) {
            addrBarCI.enableAddressBox(false);
        }
        if (lblInfoIcon != null) {
            lblInfoIcon.setEnabled(false);
            lblWarningIcon.setEnabled(false);
            lblErrorIcon.setEnabled(false);
            lblStatus.setVisible(false);
        }
    }

    /**
     * Method is used to write the current filtered contents of this viewer into an XML file
     *    
     * @param userFileName
     *            The name of the file to be written to
     */
    public void saveToXmlFile(String userFileName) {
        MptvSaveToXmlFile saveToXmlFile = new MptvSaveToXmlFile();        

        // These variables will assist us in passing all the
        //    relevent information into the xml save method
        //
        MptvTableContentProvider contentProvider = (MptvTableContentProvider) this.tableViewer.getContentProvider();

        MptvProperties               properties = null;

        boolean isShowSummary             = !isShowDetailsEnabled;
        boolean isShowOnlyMasterPageTable = false;
        boolean isShowPageFaultEntries    = false;
        boolean isMmuEnabled              = false;

        long adrsRangeMin = 0x0;
        long adrsRangeMax = 0x0;
        long baseTableAdrs0  = 0x0;
        long baseTableAdrs1  = 0x0;

        int  numBaseTableAddresses = 0;

        String targetName = "";

        MptvDebugContext dbgCtx = getDebugContext();
        if (dbgCtx != null) {
            adrsRangeMin = dbgCtx.getAdrsRangeMin();
            adrsRangeMax = dbgCtx.getAdrsRangeMax();
            properties = dbgCtx.getProperties();
            targetName = dbgCtx.getName();  
            
            isMmuEnabled = dbgCtx.isMmuEnabled();
            
            if (dbgCtx.getMmuHdlr() != null) {
                // This assumes at least one master page table controller, because get(0) runs
                // without a size check. A second base table address is written only when there are
                // two or more.
                numBaseTableAddresses = dbgCtx.getMmuHdlr().getListOfMasterPageTableControllers().size();

                // Get the Base Table Address 0 from the first MPTC in the context
                MptvL1PageTableController ptc0 =
                                                     dbgCtx.getMmuHdlr().
                                                     getListOfMasterPageTableControllers().get(0);
                if (ptc0 != null) {
                    if (ptc0.getMasterPageTableHdlr() != null) {
                        baseTableAdrs0 = ptc0.getMasterPageTableHdlr().getTableAdrs();
                    }
                }
                
                if (numBaseTableAddresses > 1) {
                    // Get the Base Table Address 1 from the second MPTC in the context
                    MptvL1PageTableController ptc1 =
                                                         dbgCtx.getMmuHdlr().
                                                         getListOfMasterPageTableControllers().get(1);
                    if (ptc1 != null) {
                        if (ptc1.getMasterPageTableHdlr() != null) {
                            baseTableAdrs1 = ptc1.getMasterPageTableHdlr().getTableAdrs();
                        }
                    }
                }
            }
            
        }

        if ( properties != null ) {
            isShowOnlyMasterPageTable = properties.isShowOnlyMasterPageTableEnabled();
            isShowPageFaultEntries    = properties.isShowPageFaultEntriesEnabled();
        }

        //---------------------------------------------------------------------------
        // Create the XML file
        //
        saveToXmlFile.createXMLFile(
                targetName,
                isShowSummary,
                isShowPageFaultEntries,
                isShowOnlyMasterPageTable,
                isMmuEnabled,
                adrsRangeMin,
                adrsRangeMax,
                numBaseTableAddresses,
                baseTableAdrs0,
                baseTableAdrs1,
                contentProvider.getDisplayList(), 
                userFileName);
    }

    /**
     * Method is used to return the help ID for the viewer.
     * @return null
     */
    protected String getHelpContextId() {
        return (null); 
    }

    /* ===========================================================================================
     *
     * Implemented Mptv Interfaces
     * 
     * ===========================================================================================
     */

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }    
    
    public void propertyChange(PropertyChangeEvent event) {
        if (!isDisposed()) {
            try {
                // Update the hex format for the MPTV.
                //
                String hexDataFormat = mptvPreferenceStore.getString("com.ti.ccstudio.debug.ui.mptv.hexDataFormat"); //$NON-NLS-1$
                boolean isTIFormatHex = true;
                // Any hex format other than the C-style one means TI-style hex.
                if (hexDataFormat.compareTo(MptvUIMessages.Mptv_Preference_HexDataFormat_CStyle) == 0) {
                    isTIFormatHex = false;
                }
                
                // Update the hex format for the Content Provider    
                MptvTableContentProvider contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();
                if (contentProvider != null) {
                    contentProvider.setIsTIFormatHex(isTIFormatHex);
                }
                
                // Update the hex format for all Mptv Debug Contexts
                for (MptvDebugContext ctx : listOfDebugContexts) {
                    ctx.setIsTIStyleHexFormatEnabled(isTIFormatHex);
                }
                
                // Update the fonts
                //
                normalTextFont = JFaceResources.getFont("com.ti.ccstudio.debug.mptv.mptvFont"); //$NON-NLS-1$
                // When a JFace font lookup gives null, the table's current font is used, and the
                // invalid-entry font falls back to the normal font.
                if (normalTextFont == null) {
                    normalTextFont = getTable().getFont();
                }
                
                invalidPageTableEntryFont = JFaceResources.getFont("com.ti.ccstudio.debug.mptv.mptvInvalidEntryFont"); //$NON-NLS-1$
                if (invalidPageTableEntryFont == null) {
                    invalidPageTableEntryFont = normalTextFont;
                }
                
                headerTextFont = JFaceResources.getFont("org.eclipse.jface.headerfont"); //$NON-NLS-1$
                
                // Update the colors to be used...
                //
                greyTextColor = JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"); //$NON-NLS-1$
                
                // Set the font to be used for the PageTableEntry contents 
                // and resize the columns, since the height and width
                // of the various fonts will influence this.
                
                getTable().setFont(normalTextFont);

                TableColumn[] columns = getTable().getColumns();
                for (TableColumn col : columns) {
                    
                    // The columns are re-packed because the font's size changes their widths. The
                    // minimum widths still apply.
                    col.pack();
    
                    // Set the width to the the minimum needed if the auto-packed width
                    // does not appear wide enough for that column.
                    //
                    MptvTableColumnTag tag = (MptvTableColumnTag) col.getData();
                    if (col.getWidth() < tag.getMinWidth()) {
                        col.setWidth(tag.getMinWidth());
                    }
                }
                
                // Refresh the display with the new fonts
                refreshDisplay();
            }
            catch (Exception ex) {
                MptvTrace.logException("Exception when changing font properties", "MptvView.propertyChange", ex, null);

            }
        }
    }

    private void updateFontHeight() {
        
        // Iterate through the two fonts that we use (ignoring HEADER_FONT),
        // grabbing their point size and keeping the largest value found.
        
        FontData[]fontData = normalTextFont.getFontData();
        // Uses the first FontData of each font and keeps the larger height in points, not pixels.
        float height = fontData[0].height;
        
        fontData = invalidPageTableEntryFont.getFontData();
        if (fontData[0].height > height) {
            height = fontData[0].height;
        }
        
        fontHeight = height;
    }
    
    
    /**
     * Method is called whenever sort order has be changed for the table rows.
     *
     * @param sourceObj the label provider that raised the event
     * @param newSortOption the column to be used for sorting purposes
     * @param direction
     *   -1 = sort in a up/decreasing direction, 0 = don't sort, and 1 = sort in a down/increasing direction.
     */
    public void handleSortOrderChangedEvent(EventObject sourceObj, EnumSortOptions newSortOption, int direction) {
        MptvTableLabelProvider source = (MptvTableLabelProvider) sourceObj.getSource();
    }
    
    /**
     * Raised by the content provider when the MMU data is ready. The current read job is marked
     * done before the display is refreshed.
     */
    public void handleMmuInfoReadyToDisplayEvent(EventObject sourceObj) {
       if (readMmuPageTablesJob != null){
           readMmuPageTablesJob.done(Status.OK_STATUS);
       }
       refreshDisplay();    
    }
    
    /* ===========================================================================================
     *
     * Get/Set Methods
     * 
     * ===========================================================================================
     */

    /**
     * Method is used to return the SWT clipboard for the view.
     * 
     * @return Clipboard
     */
    public Clipboard getClipboard() {
        
        if (clipboard == null) {
            clipboard = new Clipboard(getSite().getShell().getDisplay());
        }
        return clipboard;
    }

    /* ===========================================================================================
     * 
     * Methods made public so they can be used by other classes in this plug-in.
     * 
     * ===========================================================================================
     */
    
    
    /**
     * Method updates the MMU menu actions before the pull down menu is shown
     */
    public void menuAboutToShow(IMenuManager manager) {

        if (getDebugContext() != null) {
            actionMmuEnable.setChecked(getDebugContext().isMmuEnabled());

            actionSystemModeEnable.setEnabled(getDebugContext().getProperties().isSystemModeEnabledObj.isPropertySupportedOnThisTarget());
            actionRomModeEnable.setEnabled(getDebugContext().getProperties().isRomModeEnabledObj.isPropertySupportedOnThisTarget());
        }

    }

    /**
     * This function is called whenever the mmu is enabled value changes.
     * 
     * @param sourceObj The object that raised the event.
     * 
     * @param isMmuEnabled Boolean saying whether or not the MMU is enabled
     */
    public void handleMmuEnableValueChangedEvent(EventObject sourceObj, boolean isMmuEnabled) {
        
        // Guard against multiple calls; we sometime get this event called twice.
        //
        mmuEnableDebounceFlag = !mmuEnableDebounceFlag;
        // The debounce flag flips on every call, so only every other mmuEnable event gets past
        // this check, starting with the first one after the view is created. If a single change
        // ever raises just one event, every second real change is ignored.
        if (mmuEnableDebounceFlag && !isDisposed() && getDebugContext() != null && !getDebugContext().isDisconnected()) {
            
            // Read the latest MMU enable value on the UI thread just before it is used
            //
            Display.getDefault().asyncExec(new Runnable() {
                // The work is posted to the UI thread. The MMU state is read again from
                // lastActiveDebugContext when the runnable runs, not taken from the event's
                // isMmuEnabled argument, so the menu check mark shows the state at display time.
                public void run() {
                    
                    if (!isDisposed()) {

                        boolean isMmuEnabled = false;
                        
                        if (lastActiveDebugContext != null) {
                            if (lastActiveDebugContext.getMmuHdlr().isMmuEnabled()) {
                               isMmuEnabled = true;
                            }
                        }
    
                        if (MptvTrace.IsTraceInfoEnabled) {
                            MptvTrace.logInfo("MMU enabled = " + Boolean.toString(isMmuEnabled), "MptvView.handleMmuEnableValueChangedEvent.run", null); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        actionMmuEnable.setChecked(isMmuEnabled);
                        // The page tables are read only when conditionallyEnableView reports the
                        // table as shown. While the MMU must be disabled by hand and is still on,
                        // no read is started.
                        if (conditionallyEnableView()) {
                            readMmuPageTables();
                        }
                    }
                }
            });
        }
    }
    
    public void openMemoryWindowAtAdrs(long adrs) {

        lastMemoryWindowAdrs = adrs;
        
        // Open a memory view to the address if one is not already open
        //
        
        boolean newTab = true;
        
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        
        try {
            // Check to see if we already have a memory browser open.  If so, use it.
            //  
            memoryBrowser = (MemoryBrowser) page.findView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"); //$NON-NLS-1$
            
            // One memory-browser tab is remembered. It is reused while it exists, and a new one is
            // created after it has been closed.
            if (tabItem == null || tabItem.isDisposed()) {
                // No tab yet (due to first-time) OR disposed
                tabItem = null;
                newTab = true;
            } else  {
                // Has tab, can be any tab
                newTab = false;
            }
            
            // If all else fails, then open a new view
            //
            if (memoryBrowser == null) {
                // Create one
                memoryBrowser = (MemoryBrowser) page.showView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
                
                // Configure the rendering once the new memory browser has opened
                Job configureTiMemoryViewJob = new Job("Configure TI Memory Rendering ...") { //$NON-NLS-1$
                    
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {

                        // Create a new tab at the target address using the configured rendering.
                        //
                        
                        Display.getDefault().asyncExec(new Runnable() {
                             public void run() {
                                 openMemoryRenderingAtAdrs(true, lastMemoryWindowAdrs);
                            }  
                        });
                        
                        return Status.OK_STATUS;
                    }
                    
                };
                configureTiMemoryViewJob.setUser(false);
                configureTiMemoryViewJob.schedule(500);
                
            } else {
                
                // It already exists so show the view
                page.showView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$

                if (!newTab) {
                    tabFolder.setSelection(tabItem);
                }
                openMemoryRenderingAtAdrs(newTab, adrs);
            }

        }
        catch (PartInitException e) {
            e.printStackTrace();
        } 

    }
    
    private void openMemoryRenderingAtAdrs(boolean createNewTab, long adrs){
        if (memoryBrowser == null) return;
        
        
        // For a new tab, part properties are set before performGo so the rendering is created with
        // them. An existing rendering is updated directly.
        setDefaultMemoryRenderingProperties(createNewTab);
        
        // Create a new tab
        memoryBrowser.performGo(createNewTab, "0x" + Long.toHexString(adrs), getMemorySpaceID()); //$NON-NLS-1$
        
        // Store the rendering and tab folder
        if(createNewTab) {
            // The new rendering is found through the browser's selection. Its tab is kept so later
            // calls reuse it.
            ISelection selection = memoryBrowser.getSite().getSelectionProvider().getSelection();
            if(selection instanceof StructuredSelection) {
                Object element = ((StructuredSelection) selection).getFirstElement();
                if (element instanceof MemoryRendering) {
                    rendering = (MemoryRendering) element;
                    tabFolder = (CTabFolder) rendering.getControl().getParent();
                    tabItem = tabFolder.getSelection();
                }
            }
        }

    }

    /**
     *   To configure the default rendering. It sets the default rendering
     *   properties if a new tab is being created, or if the rendering
     *   needs to be configured
     *   
     *   @param newTab If true, then new tab is being created
     */
    private void setDefaultMemoryRenderingProperties(boolean newTab) {

        if (newTab) {
            // Configure the default settings for the new rendering
            // via part properties
            if (memoryBrowser != null) {
                memoryBrowser.setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                memoryBrowser.setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView", //$NON-NLS-1$
                        String.valueOf(EnumMemoryViews.PHYSICAL_MEMORY_VIEW.getInt())); 
                memoryBrowser.setDefaultRenderingTypeId("com.ti.ccstudio.memory.ui.view.rendering"); //$NON-NLS-1$
            }
        } else if((rendering) != null) {
            rendering.enableMemoryAnalysis(true);
            rendering.setVirtualPhysicalView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW, false);
        }
    }
    
    /**
     * Returns the first memory page name of the current debug context when it
     * has at least two memory pages.
     * 
     * @return the memory space ID, or null
     */
    private String getMemorySpaceID() {
        
        String memorySpaceID = null;
     
        // A memory space is passed only when the context has at least two memory pages, and the
        // first page is used. Otherwise null is passed.
        if(DebugUIUtils.getMemoryPageNames(DebugUITools.getDebugContext()).length >= 2) {
            memorySpaceID = DebugUIUtils.getMemoryPageName(DebugUITools.getDebugContext(), 0);
        }
        
        return memorySpaceID;
        
    }
    

    
    /* ===========================================================================================
     * 
     * Dispose and Disposed methods
     *
     * ===========================================================================================
     */
    
    /**
     * Returns whether the view has been disposed.
     *
     * @return <code>true</code> if the widget has been disposed
     * <code>false</code> otherwise
     *
     */
    public boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public synchronized void dispose() {
        // Disposal happens once. The disposed flag is set last, after super.dispose(), and
        // asynchronous runnables check isDisposed() before touching widgets.
        if( ! this.disposed ) {
            // Remove yourself as a listener to the DebugContextService
            //
            DebugUITools.getDebugContextManager().getContextService(this.getSite().getWorkbenchWindow()).removeDebugContextListener(this);

            // Clean up all listeners.
            //
            if (JFaceResources.getFontRegistry() != null) {
                JFaceResources.getFontRegistry().removeListener(this);
            }
            if (JFaceResources.getColorRegistry() != null) {
                JFaceResources.getColorRegistry().removeListener(this);
            }
           
            jfaceImageRegistry = null;
            
            if (viewSorter != null) {
                viewSorter.onRefreshRequiredEvent.removeListener(this);
            }
            viewSorter = null;

            MptvTableContentProvider contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();
            if (contentProvider != null) {
                if (!contentProvider.isDisposed()) {
                    contentProvider.dispose();
                }
            }
            
            // Dispose of the Mptv Debug Context list
            //
            while (listOfDebugContexts.size() > 0) {

                MptvDebugContext dbgContext = listOfDebugContexts.get(0);
                if (dbgContext != null) {
                    if (!dbgContext.isDisposed()) {
                        dbgContext.dispose();
                    }
                }
                listOfDebugContexts.remove(0);
            }

            // remove any icons we created
            
            if (lblTerminateIcon != null && !lblTerminateIcon.isDisposed()) {
                // The terminate and info icon images were created here, so they are disposed here.
                if (lblTerminateIcon.getImage() != null && !lblTerminateIcon.getImage().isDisposed()) {
                    lblTerminateIcon.getImage().dispose();
                    lblTerminateIcon.setImage(null);
                }
            }
            lblTerminateIcon = null;

            
            if (lblInfoIcon != null && !lblInfoIcon.isDisposed()) {
                if (lblInfoIcon.getImage() != null && !lblInfoIcon.getImage().isDisposed()) {
                    lblInfoIcon.getImage().dispose();
                    lblInfoIcon.setImage(null);
                }
            }
            lblInfoIcon = null;

            super.dispose();
            disposed = true;
        }
    }
    
    /*---------------------------------------------------------------------------------------------
     *                                                                 
     * Method used by the context service to start/stop the viewer 
     * 
     ----------------------------------------------------------------------------------------------*/

    public void debugContextChanged(DebugContextEvent event) {
        this.contextActivated(event.getContext(), this.getSite().getWorkbenchWindow().getPartService().getActivePart());
    }

    /*---------------------------------------------------------------------------------------------
     *                                                                 
     * Empty Methods
     * 
     ----------------------------------------------------------------------------------------------*/
    /**
     * Dummy method for future features
     * @return boolean
     */
    private boolean isLocked() {
        return false;
    }
    
    /**
     * Dummy method for future features
     * @return Color
     */
    protected Color getGreyTextColor() {
        return(null);
    }

    /**
     * Method is used to clear the status line
     */
    protected void clearStatusLine() {
        IStatusLineManager manager = getViewSite().getActionBars().getStatusLineManager();
        manager.setErrorMessage(null);
        manager.setMessage(null);
    }

    /**
     * Method is used to display the tableViewer if the item count > 0.
     */
    public void showTableIfItemCountGTZ() {
        if (tableViewer.getControl().isDisposed()) {
            return;
        }
        enableActions();

        Table table = tableViewer.getTable();
        // An empty table is hidden, and the user is asked for a virtual address, since rows appear
        // only after a start address is set.
        if (table.getItemCount() > 0) {
            table.setVisible(true);
        } else {
            table.setVisible(false);
            setStatusMessage("Please enter a virtual address (e.g. 0) to enable this view.", EnumStatusIcon.INFO); //$NON-NLS-1$
        }
    }

    /**
     * Method to hide the tableViewer.
     */
    public void hideTable() {
        if (tableViewer.getControl().isDisposed()) {
            return;
        }
        disableActions();

        tableViewer.getTable().setVisible(false);
    }

    /**
     * Method is used to determine if the viewer is available...<br>
     * @return true if available false otherwise
     */
    public boolean isAvailable() {
        return tableViewer != null && tableViewer.getControl() != null && !tableViewer.getControl().isDisposed();
    }

    /**
     * Method is used to determine if a view is visible
     * @return <code>true</code> if the viewer is visible <code>false</code> otherwise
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
     * Method is used to get the current viewer state
     * @return a {@link MptvViewerState} state object for the table viewer
     */
    protected MptvViewerState getViewerState() {
        return new MptvViewerState(tableViewer);
    }

    /**
     * Restore the last cached state of the viewer, or remain in the existing
     * state if there isn't a cached state
     */
    protected void restoreState() {
        TableViewer viewer = this.tableViewer;
        if (viewer != null) {
            Object context = viewer.getInput();
            if (context != null) {
                MptvViewerState state = getCachedViewerState(context);
                if (state != null) {
                    state.restoreState(viewer);
                }
            }
        }
    }

    /**
     * (dummy method) Retrieve the last viewer state for the given context.
     * @param context viewer input
     * @return the {@link MptvViewerState} object used to restore the last cached viewer
     */
    protected MptvViewerState getCachedViewerState(Object context) {
        return null;
    }

    /**
     * (dummy method) Cache the state of the viewer when switching the debug
     * context. The state can be restored the next time the specific model is
     * displayed, via the {@link #restoreState()} method.
     * 
     * @param context debug context
     * @param state viewer state
     */
    protected void cacheViewerState(Object context, MptvViewerState state) {        
    }

    /**
     * Method is used to determine if the context for this viewer is enabled
     * <li>Returns false (disabled) if the state is EnumContextEnableState.DISABLED</li>
     * <li>Returns true (enabled) if the state is ENABLED_IF_MMU_OFF and the MMU is not enabled</li>
     * <li>Return true (enabled) if the state is ENABLED</li>
     *      
     * @return true if the context is enabled, false otherwise
     */
    protected boolean isContextEnabled() {
        
        // Default state (viewer is usually disabled)
        // 
        boolean result = false; 

        switch (contextEnabledState) {
            case DISABLED:
                // We are disabled so return false
                //
                result = false;
                break;

            // Falls back to the last active context, because the table input can be null before
            // the posted setDebugContext runs.
            case ENABLED_IF_MMU_OFF:
                // We are enabled if the MMU is OFF
                //
                result = false;
                MptvDebugContext debugContext = getDebugContext();
                if (debugContext == null) {
                    debugContext = lastActiveDebugContext;
                }
                
                if (debugContext != null) {
                    result = !debugContext.isMmuEnabled();
                }
                break;
            case ENABLED:
                // We are enabled all the time
                //
                 result = true;
                 break;
        }
        return(result);
    }

    /* ===========================================================================================
     * 
     * contextActivated, contextChanged and setStartAdrs Methods
     * 
     * ===========================================================================================
     */

    /**
     * This is called whenever our top level container selects us.  When this is 
     * invoked, this viewer will set its Debug Context so it aligns with the 
     * selection context.
     * 
     * @param selection Used to pick out the element to pin to
     * @param part The part we just activated
     */
    public void contextActivated(final ISelection selection, final IWorkbenchPart part) {

        // Update the viewer if we are NOT pinned.
        //
        if (!isPinned()) {
            
            // Default to disabled state and show an empty view
            //
            contextEnabledState = EnumContextEnableState.DISABLED;
            
            // Only handle a single selected element
            //
            if (selection != null && !selection.isEmpty() && ((IStructuredSelection) selection).size() <= 1) {

                // Grab the first object from the list of selections
                //
                Object elem = ((IStructuredSelection) selection).getFirstElement();

                // Get the ThreadDMContext from the selected element
                //
                ThreadDMContext tdm = DebugUIUtils.getDebugThreadDMContext(elem);
                if (tdm != null) {

                    // Only initialize the viewer if the target is connected or connecting
                    //
                    ITargetConnection.ConnectionStatus status = tdm.getTask().getTargetConnection().getConnectionStatus2();
                    // WAITING_TO_CONNECT is treated like CONNECTED, so a context can be created
                    // before the connection completes.
                    boolean connectedOrConnecting = status == ITargetConnection.ConnectionStatus.CONNECTED || status == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT; 
                    if (connectedOrConnecting) {
                        
                        // Get the memory server for this thread
                        //
                        IMemoryServer memoryServer = tdm.getMemoryDMContext().getMemoryServer();
                        boolean temp_IsContextEnabled = false;

                        // Determine whether the underlying target supports physical memory
                        //
                        temp_IsContextEnabled = isValidContext(memoryServer);

                        if (temp_IsContextEnabled) {

                            // Update the current debug context associated with this part detailed
                            // for this new element
                            //
                            int index = 0;
                            boolean found = false;
                            if (memoryServer != null) {
                                // Look for an existing debug context for this memory server
                                //
                                MptvDebugContext debugContext = null;
                                
                                // The flag is reused. It now means that a matching context exists
                                // and is still connected, not just that physical memory is
                                // supported.
                                temp_IsContextEnabled = false;
                                while (!found && (index < listOfDebugContexts.size())) {
                                    debugContext = listOfDebugContexts.get(index++);
                                    IMemoryServer memServerAtIndex = debugContext.getMemoryServer();
                                    // Debug contexts are matched by memory server equality. At
                                    // most one MptvDebugContext exists per memory server, and it
                                    // is reused across selections, so its filter settings are
                                    // kept.
                                    if (memServerAtIndex.equals(memoryServer)) {
                                        found = true;
                                        if (!debugContext.isDisconnected()) {
                                            temp_IsContextEnabled = true;
                                        }
                                    }
                                }

                                if (!found) {
                                    // We did not find an existing debug context for this element, so create a new one
                                    // and initialize it
                                    //
                                    debugContext = new MptvDebugContext(tdm, memoryServer, tableViewer);
                                    debugContext.setName(debugContext.getDspTaskItem().getTaskName());
                                    
                                    // Initialize the hex format
                                    MptvTableContentProvider contentProvider = (MptvTableContentProvider) getTableViewer().getContentProvider();
                                    debugContext.setIsTIStyleHexFormatEnabled(contentProvider.isTIFormatHex());
                                    
                                    listOfDebugContexts.add(debugContext);

                                    // Load the dialog box settings for this debug context
                                    //
                                    readSavedDialogSettings(debugContext);

                                    if (!debugContext.isDisconnected()) {
                                        temp_IsContextEnabled = true;  
                                    }
                                }
                                
                                
                                // Update the viewer
                                //
                                if (temp_IsContextEnabled) {
                                    lastActiveDebugContext = debugContext;
                                    
                                    // Without MMU bypass, the page tables can only be read with
                                    // the MMU off, so the view is enabled only while the MMU is
                                    // off.
                                    if (!debugContext.isMmuBypassSupported()) {
                                        // The Target Task selected does not
                                        // support MMU bypass mode operation.  To display
                                        // the page table we must disable the MMU on the
                                        // target manually
                                        //
                                        contextEnabledState = EnumContextEnableState.ENABLED_IF_MMU_OFF;
                                    }
                                    else {
                                        // The Target Task selected does support MMU bypass mode operation.
                                        //
                                        contextEnabledState = EnumContextEnableState.ENABLED;
                                    }
                                }
                                else {
                                    contextEnabledState = EnumContextEnableState.DISABLED;                                    
                                }
                                   
                            }
                            
                        }
                    }
                }
            }
        }
        
        else {
            // While pinned, a disconnected debug context disables the view
            //
            if (getDebugContext().isDisconnected()) {
                contextEnabledState = EnumContextEnableState.DISABLED;
            }  
        }
        
        // We need to enable/disable the viewer
        //
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                switch (contextEnabledState) {
                    case DISABLED:
                        if (!isDisposed() && addrBarCI != null) {
                            // Disable the address box, hide the table
                            // and clear the debug context
                            //
                            try {
                                addrBarCI.getAddressBox().setEnabled(false);

                                hideTable();
                                // The debug context is cleared before unpinning, because
                                // setIsPinned(true) would read the context name.
                                setDebugContext(null);
                                setIsPinned(false);
                            }
                            catch (Exception ex) {
                                if (MptvTrace.IsTraceErrorsEnabled) {
                                    MptvTrace.logException("Exception in asyncExec runnable disabling address box and hiding table", "MptvView.contextActivated", ex, null);
                                }
                            }
                        }
                        break;

                    case ENABLED_IF_MMU_OFF:
                        // Update the View's Debug Context and then test to determine
                    	// if the MMU is on or off.  If it's on, show the warning message,
                    	// otherwise show the view
                        //
                        setDebugContext(lastActiveDebugContext);
                        conditionallyEnableView();
                        break;

                    case ENABLED:
                        // Update the View's Debug Context and configure the View
                        // to be visible
                        //
                        setDebugContext(lastActiveDebugContext);
                        conditionallyEnableView();
                        break;
                }
            }
        });
    }

	/**
	 * Returns true only after the address box is enabled and the table is shown. Falls back to
	 * lastActiveDebugContext when the table has no input yet, since contextActivated posts
	 * setDebugContext asynchronously. With no context at all it returns false and changes nothing.
	 */
	private boolean conditionallyEnableView() {
		
		boolean result = false;
		MptvDebugContext debugContext = getDebugContext();
        if (debugContext == null) {
            debugContext = lastActiveDebugContext;
        }	
		
		if (debugContext != null) {
	        // The driver cannot bypass the MMU here, so page tables cannot be read while it is on.
	        // The table is hidden, but the status icons, MMU Enable and the TLB flush actions stay
	        // usable, so the user can turn the MMU off from this view.
	        if (debugContext.getMmuHdlr().isManualMmuDisableRequired()
	        		&& debugContext.getMmuHdlr().isMmuEnabled()) {
	            // The MMU unsupported by our driver.  Display
	            // the correct warning message that indicates
	            // that we are disabling the view.
	            //
	            setStatusMessage("MMU not supported by driver.  To view page tables, please manually disable the MMU via the toolbar's menu", EnumStatusIcon.WARNING); //$NON-NLS-1$
	            addrBarCI.getAddressBox().setEnabled(false);
				hideTable();

	            if (lblInfoIcon != null) {
	                lblInfoIcon.setEnabled(true);
	                lblWarningIcon.setEnabled(true);
	                lblErrorIcon.setEnabled(true);
	                lblStatus.setVisible(true);
	            }
	            
				// We did disable the table but we
				// re-enable the MMU Enable and TLB flush actions
				actionMmuEnable.setEnabled(true);
	            actionFlushAllTlbs.setEnabled(true);
	            actionFlushInstructionTlb.setEnabled(true);
	            actionFlushDataTlb.setEnabled(true);

	        }
	        else {

	            addrBarCI.setEnabled(true);
	            addrBarCI.getAddressBox().setEnabled(true);

	            showTableIfItemCountGTZ();
	            
	            result = true;
            }
		}
		
		return result;
	}

    /**
     * Forwards context changes to contextActivated().
     */
    public void contextChanged(ISelection selection, IWorkbenchPart part) {
        contextActivated(selection, part);
    }

    /**
     * Returns true if the debug context should be enabled, false otherwise. We
     * simply return true if physical memory is supported. If
     * yes, we enable this view.
     */
    public static boolean isValidContext(IMemoryServer memoryServer) {
        boolean result = false;
        if (memoryServer != null) {
            result = memoryServer.isPhysicalMemorySupported();
        }
        return(result);
    }

    /**
     * This method is called by the viewer in order to set the start address
     * to be used in the viewer.
     * @param value the address to be used as a starting point in the viewers table
     */
    public void setStartAdrs(long value) {

        // Grab the debug context and update its start adrs
        //
        MptvDebugContext debugContext = getDebugContext();
        if (debugContext != null) {
            debugContext.setStartAdrs(value);

            MptvTrace.logInfo("Setting StartAdrs = " + MptvUtils.get0x8HexString(value), "MptvView.setStartAdrs", null); //$NON-NLS-1$ //$NON-NLS-2$

            // Refresh the display so it matches the new start address
            //
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {

                    MptvDebugContext debugContext = getDebugContext();
                    // Checked in this order: running, disconnected, MMU must be disabled by hand.
                    // Only a halted, connected target with readable tables is moved to the
                    // address.
                    if (debugContext.isRunning()) {
                        // The target is still running so we cannot read the MMU Page
                        // table entries.  So, display a warning and exit
                        //
                        setStatusMessage("Cannot display page tables while the target is running.", EnumStatusIcon.WARNING); //$NON-NLS-1$
                    }
                    else if (debugContext.isDisconnected()) {
                        // The target is disconnected from CCStudio so display the
                        // disconnected message
                        //
                        setStatusMessage("Target is disconnected.", EnumStatusIcon.WARNING); //$NON-NLS-1$
                    }
                    
                    else if (debugContext.getMmuHdlr().isManualMmuDisableRequired()
	        		        && debugContext.getMmuHdlr().isMmuEnabled()) {
	                    // The MMU unsupported by our driver.  Display
	                    // the correct warning message that indicates
	                    // that we are disabling the view.
	                    //
	                    setStatusMessage("MMU not supported by driver.  To view page tables, please manually disable the MMU via the toolbar's menu", EnumStatusIcon.WARNING); //$NON-NLS-1$
	                }
                    
                    else {
                        // If the selected address is found in the currently
                        // displayed page table entries, select it and make it the top item
                        //

                        MptvDebugContext dbgContext = getDebugContext();
                        long virtualStartAdrs = dbgContext.getStartAdrs();
                      
                        
                        MptvTableContentProvider contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();

                        if (dbgContext.isMmuInfoReady()){                        
                            int newTopIndex = contentProvider.getIndex(virtualStartAdrs);
                            if (newTopIndex >= 0) {
                                tableViewer.getTable().setTopIndex(newTopIndex);
                                tableViewer.getTable().select(newTopIndex);
                            } 
                            else {
                                // Deselect any highlighted rows and display a message saying the logical address was not found
                                //
                                tableViewer.getTable().deselectAll();
                                setStatusMessage_async("Address " + MptvUtils.get0x8HexString(virtualStartAdrs) + " not found in the displayed page table entries.", EnumStatusIcon.WARNING);
                            }
    
                            // Refresh the display
                            //
                            refreshDisplay();
                        } else {
                            // When the data is not ready, a refresh is requested only if none has
                            // been requested since the last refresh event, so repeated address
                            // entries do not queue extra reads.
                            if (!dbgContext.hasPageTableDataBeenRequestedSinceLastRefreshRequiredEvent()) {
                                actionRefresh.run();
                            }
                        }                  
                    }
                } 

            });            
        }
    }
    
    /**
     * Method is used to initialize (read) the MMU Page Table.
     */
    public void readMmuPageTables() {
        MptvTrace.logInfo("About to create new Job " + JobNumber, "MptvView.readMmuPageTablesJob", null);
        
        int delay = 10;
        try {
            // Only a job that is already RUNNING is cancelled. The replacement is then delayed 300
            // ms instead of 10 ms, giving the cancelled read time to stop before a new one touches
            // the same content provider. A job that is only scheduled is not cancelled, and the
            // field is simply overwritten.
            if (readMmuPageTablesJob != null && readMmuPageTablesJob.getState() == Job.RUNNING) {
                readMmuPageTablesJob.cancel();
                readMmuPageTablesJob.done(Status.CANCEL_STATUS);
                delay = 300;                
            }
            
            readMmuPageTablesJob = new Job("Reading MMU Master Page Table...") { //$NON-NLS-1$
                
                @Override
                protected IStatus run(IProgressMonitor monitor) {

                    // Runs on a worker thread. The content provider reads the target here, and the
                    // display is updated later by handleMmuInfoReadyToDisplayEvent, which then
                    // runs refreshDisplay.
                    IStatus result = Status.OK_STATUS;
                
                    MptvTableContentProvider contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();
                    MptvTrace.logInfo("Job " + Integer.toString(JobNumber) + ": numPteDisplayHdlrs = " + contentProvider.getDisplayList().size(), "MptvView.readMmuPageTablesJob", null);
                    contentProvider.refreshMmuPageTables();
                    
                    done(result);  
                    return result;
                }
            };
            // JobNumber only numbers jobs in trace output. The job's own trace line reads the
            // field when the job runs, so it can show a later number than the one logged at
            // creation.
            JobNumber++;
            readMmuPageTablesJob.setUser(false);
            readMmuPageTablesJob.schedule(delay);
        }
        catch (Exception ex) {
            MptvTrace.logException("Exception running actionRefresh job", "MptvView.actionRefresh.run", ex, null);
        }
        

    }

    /**
     * Placeholder; the page tables are refreshed by readMmuPageTables().
     */
    public void refreshMmuPageTables() {
    }

    public void refreshDisplay() {

        // Only refresh the display when the context is enabled and the view isn't locked
        //
        if (isContextEnabled() && !isLocked()) {
            
            MptvTableContentProvider contentProvider;
            contentProvider = (MptvTableContentProvider) tableViewer.getContentProvider();
            
            
            MptvDebugContext dbgCtx = getDebugContext();
            
            
            // Filter and sort the Content Provider's Display Data
            //
            if (dbgCtx != null && dbgCtx.isStartAdrsInitialized() && dbgCtx.isMmuInfoReady()) {
                contentProvider.filter(viewFilter);    
                contentProvider.sort(viewSorter);
            }

            //--------------------------------------------------------------------------------------------------

            // Update the status line and view
            //
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    
                    // The view may have been disposed or hidden between posting and running this
                    // runnable, so availability and visibility are checked again here.
                    if (isAvailable() && isVisible()) {
                        
                        MptvDebugContext dbgCtx = getDebugContext();
                        if (dbgCtx != null) {

                            // Reset the viewer's row count
                            //
                            if (isContextEnabled()) {
                                MptvTableContentProvider contentProvider = (MptvTableContentProvider) (tableViewer.getContentProvider());

                                // Update the row count.
                                // We do not have to refresh the data as the data by itself is already
                                // refreshed before this point in the code.
                                //
                                tableViewer.setItemCount(contentProvider.getDisplayList().size());

                                if (dbgCtx.isStartAdrsInitialized() && dbgCtx.isMmuInfoReady()) {
                                    // Get the viewer's start address
                                    long virtualStartAdrs = getDebugContext().getStartAdrs();                                        
                                    
                                    String infoString = getDebugContext().getMmuInfoReadyString();
                                    
                                    infoString += " (" + contentProvider.getDisplayList().size() +
                                                  " after filtering)";
                                    
                                    setStatusMessage(infoString, EnumStatusIcon.INFO);
                                    
                                    String virtualAdrsTranslationMsg = "Virtual Address " + MptvUtils.get0x8HexString( virtualStartAdrs);

                                    // Update the selection when we get a status message
                                    //
                                    int newTopIndex = contentProvider.getIndex(virtualStartAdrs);
                                    // When the start address is filtered out, the table scrolls to
                                    // the top and nothing is selected. The INFO message set just
                                    // above is replaced by a plain message.
                                    if (newTopIndex < 0) {
                                        newTopIndex = 0;
                                        tableViewer.getTable().setTopIndex(0);
                                        setStatusMessage(virtualAdrsTranslationMsg + " is filtered out.", EnumStatusIcon.NONE);
                                    }
                                    else {
                                        tableViewer.getTable().setTopIndex(newTopIndex);
                                        tableViewer.getTable().select(newTopIndex);
                                        // The physical address is looked up for the exact virtual
                                        // start address, not the row's start, so the status line
                                        // gives the translation of the address the user entered.
                                        long physicalAdrs = contentProvider.getPhysicalAdrs(virtualStartAdrs);
                                        MptvPteDisplayHdlr hdlr = contentProvider.getDisplayList().get(newTopIndex);
                                        if (hdlr != null) {
                                            if ( hdlr.isPageFault()){
                                                virtualAdrsTranslationMsg += " translates to a page fault";
                                            }
                                            else {
                                                virtualAdrsTranslationMsg += " translates to physical address " + MptvUtils.get0x8HexString(physicalAdrs) + " for process ID " + hdlr.getDisplayText_ProcessId();
                                            }
                                            setStatusMessage(virtualAdrsTranslationMsg, EnumStatusIcon.NONE);
                                        }
                                    }
                                   
                                    if (MptvTrace.IsTraceInfoEnabled) {
                                        String taskName = "";
                                        if (dbgCtx != null) {
                                            taskName = dbgCtx.getName();
                                        }
                                        MptvTrace.logInfo("Refreshing view: numItems = " + Integer.toString(tableViewer.getTable().getItemCount()), taskName + " MptvView.refreshDisplay", null);
                                    }

                                    // Show the table if the number of items shown is > zero.
                                    // 
                                    showTableIfItemCountGTZ();

                                    tableViewer.refresh(true);

                                    hasDisplayBeenRefreshed = true;
                                }
                            }

                            // Reliably set the MMU Enable, System mode and ROM mode properties in the menu
                            //
                            MptvProperties properties = dbgCtx.getProperties();
                            actionMmuEnable.setChecked(dbgCtx.isMmuEnabled());
                            actionSystemModeEnable.setChecked(properties.isSystemModeEnabled());
                            actionRomModeEnable.setChecked(properties.isRomModeEnabled());
                            

                        } // End if (dbgCtx != null)
                        return;
                        
                    } // End if (isAvailable() && isVisible())
                }
            });
        }
    }

}
