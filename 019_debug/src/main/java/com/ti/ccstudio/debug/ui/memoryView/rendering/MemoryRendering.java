/*
 * Wraps the traditional memory rendering from the CDT debug UI with a toolbar and a context menu,
 * and connects it to a memory server reached through the active debug thread's memory data-model
 * context. init reads one-time part properties and resolves the thread context, memory page and
 * preference listener. createControl then builds, in order, the rendering options
 * (configureRendering), the supported views, the toolbar (display-format combo, memory-level
 * checkboxes or labels, info and warning icons) and the MemoryRenderingControl. Local options in
 * configOptions are copied into the server's ClientConfigOptions by the setClientCfgOption
 * helpers. Property-change events from the preference store and the JFace font and color
 * registries are routed to color, font or option handlers, which choose between a toolbar rebuild,
 * a reference-buffer capture, a display-format change or a plain redraw.
 */
package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewAddressBarWidget;
import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewDecorator;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_Boolean;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelVisibilityOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_ListOfStrings;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.MemoryViewManager;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.ccstudio.debug.ui.memoryView.actions.ActionEnablementListner;
import com.ti.ccstudio.debug.ui.memoryView.actions.CacheColoringAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CacheLineColoringAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CopyAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CopyToMemoryAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemoryFillAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemoryLoadAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemorySaveAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.PrintAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.RefreshAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.VirtualPhysicalMemoryViewAction;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ConfigureReferenceBufferDialog;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ConfigureTilerDisplayDialog;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;
import com.ti.ccstudio.debug.ui.memoryView.preferences.MemoryRenderingConfigOptions;
import com.ti.ccstudio.debug.ui.memoryView.preferences.MemoryRenderingConfigOptionsDialog;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlock;
import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.debug.ui.memory.traditional.AbstractPane;
import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;
import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering;
import org.eclipse.cdt.debug.ui.provisional.IRepositionableMemoryRendering2;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Rendering that adds server-driven options to TraditionalRendering. The IPropertyChangeListener
 * side lets one instance be registered with the plugin preference store and with both JFace
 * registries, and the color, font and option getters further down supply the
 * IMemoryRenderingPreferences side. When no thread context is found at init, createControl,
 * getControl and the address-size methods fall back to the superclass.
 */
public class MemoryRendering extends TraditionalRendering implements IRepositionableMemoryRendering2,
    IPropertyChangeListener, IMemoryRenderingPreferences {
    /**
     * Expression last passed to goToAddress. A non-empty value makes becomesVisible refresh the
     * content, and getExpressionAddress and processTrackExpression re-evaluate it rather than
     * reuse an old address.
     */
    private String fExpression = null;
    private IMemoryServer memServer = null;
    /**
     * Server-side option set, fetched lazily and cached by getMemoryServerConfigOptions and
     * disposed through its factory in dispose. getCacheMemoryNames, setMemoryLevelByPass and
     * getMemoryLevelEnabledFlags call the getter first, then iterate this field directly.
     */
    private ClientConfigOptions clientCfgOptions = null;
    /**
     * Rendering-side option set. It stays null until configureRendering runs, which is why most
     * getters below check for null and return a default. handleConfigOptionChange replaces the
     * whole object.
     */
    private IMemoryRenderingConfigOptions configOptions;
    /**
     * Current data-pane format. It is null until setDefaultDisplayFormat finds a supported format;
     * getDataPaneDisplayFormat fills it on demand.
     */
    private DisplayFormatTypeInfo dataPanedisplayFormat = null;
    /**
     * Starts as the CPU view and may be overridden from a part property in init. Cache coloring,
     * cache-line markers and memory analysis report enabled only while this is the CPU view.
     */
    private EnumMemoryViews currentVirtualPhysicalView = EnumMemoryViews.CPU_MEMORY_VIEW;
    private boolean locked = false;
    private boolean continuousRefreshEnabled = false;
    /**
     * Tri-state defaults read from part properties in init: null means the property was absent,
     * and configureRendering only applies non-null values on top of the server-derived options.
     */
    private Boolean defaultMemoryAnalysisOption = null;
    private Boolean defaultCacheHightlightingOption = null;
    private Boolean defaultCacheLineColoringOption = null;
    /**
     * Memory page used for sizes, supported types and the saved default format.
     * setMemoryPageNumber ignores negative values, and init resets a negative lookup to page 0.
     */
    private int fMemoryPage = 0;
    private IAdaptable fDebugContext;
    /**
     * Thread context from the active debug thread at init. Null means no memory server is
     * reachable: getMemoryServer returns null and createControl builds only the plain superclass
     * rendering.
     */
    private ThreadDMContext fTdm;
    /**
     * Set from outside through setTargetConnected. The context menu enables both copy-to-memory
     * actions only while this is true.
     */
    private boolean targetConnected = true;
    private Image fImage = null;

    // UI Controls
    private Composite topControl;
    /**
     * Row above the data panes holding the format combo, the memory-level group and the info
     * icons. applyColor stops its parent walk here, so the bar keeps its own background.
     */
    private Composite fRenderingActionBar;
    private Combo fDisplayFormat;
    private Label fWarningInfo;
    private Label fVirtualPhysicalMemoryViewInfo;
    private Composite fOtherGroup;
    private Composite fCacheLevelButtonGroup;
    private Composite fDisplayFormatGroup;
    /**
     * Maps each memory level to the checkbox or label made for it, so
     * applyToolBarActionsPreferences can recolor them after a color preference change. It is
     * cleared and refilled each time updateRenderingActionBarControls rebuilds the group.
     */
    private HashMap<EnumMemoryLevelIndex, Control> deviceDependentControls =
        new HashMap<EnumMemoryLevelIndex, Control>();

    /**
     * Created in createMenus. Until then copySelectedDataToClipboard does nothing.
     */
    Action copySelectedDataAction = null;

    /**
     * Keyed by JFace color registry ID. propertyChange treats an event as a color change only when
     * its property ID is one of these keys, so every color the rendering reacts to must be added
     * in allocateColors.
     */
    private Map<String, Color> colorPreferences = new HashMap<String, Color>();
    /**
     * Holds the registry text font and a bold copy built from it. Only the bold copy is created
     * here, so dispose and handleFontChange dispose only that entry.
     */
    private Map<String, Font> fontPreferences = new HashMap<String, Font>();
    /**
     * The view's global copy handler saved in activated and put back in deactivated.
     */
    private IAction fCopyActionHandler;

    // Memory Rendering Page properties
    private static final String DEFAULT_DISPLAY_FORMAT_PREFIX = "TI_STYLE_HEX_";
    private IPreferenceStore fPrefStore;
    private String fUniqueId; // Unique rendering identifier to disambiguate tab name
    /**
     * Memory space of a space-aware block, passed to MemoryBrowser.performGo when a tracked
     * expression is re-evaluated.
     */
    private String fMmemorySpaceID;
    /**
     * Views reported by the memory server. It stays null when no server is found; more than one
     * entry is what turns on the virtual/physical view support.
     */
    private Collection<MemoryView> fSupportedMemoryViews;
    /**
     * Formats shown in the combo, in the same order as its items. The combo listener relies on
     * this to turn a selection index into an entry, so entries are only appended, never reordered.
     */
    private ArrayList<DisplayFormatTypeInfo> fSupportedDisplayFormats = new ArrayList<DisplayFormatTypeInfo>();
    private int fDisplayFormatTypeSelection = 0;

    /**
     * Check-box action for one memory view that switches the rendering to that view when run.
     */
    class ShowSupportedMemoryViewAction extends Action {
        MemoryView supportedView;

        public ShowSupportedMemoryViewAction(MemoryView supportedView) {
            super(supportedView.getDescription(), Action.AS_CHECK_BOX);
            this.supportedView = supportedView;
        }

        @Override
        public void run() {
            // Running the action for the view already shown does nothing, so re-checking the
            // current item causes no refresh.
            if (getVirtualPhysicalView() != getViewID()) {
                // notify the change in memory view
                handleSwitchView(supportedView.getView());
            }
        }

        public EnumMemoryViews getViewID() {
            return supportedView.getView();
        }
    }

    /**
     * Pairs a server DataTypeFormat with its local DisplayFormatType detail. The detail getters
     * fall back when detail is null (data size 0, display size 10, hex style, no Q-value or IEEE
     * support). createDisplayFormatControl skips formats whose detail cannot be found, so combo
     * entries always have one.
     */
    public class DisplayFormatTypeInfo {
        DataTypeFormat dataFormatType;
        DisplayFormatType detail;

        public boolean isQValueSupport() {
            if (detail == null) {
                return false;
            }
            return detail.isQValueSupport();
        }

        public int getDataSize() {
            if (detail == null) {
                return 0;
            }
            return detail.getDataSize();
        }

        public boolean isIEEESupported() {
            if (detail == null) {
                return false;
            }
            return detail.isIEEESupport();
        }

        public int getDisplayQSize() {
            if (detail == null) {
                return 0;
            }
            return detail.getDisplayQSize();
        }

        public int getDisplaySize() {
            if (detail == null) {
                return 10;
            }
            return detail.getDisplaySize();
        }

        public EnumStringFormatStyle getFormatType() {
            if (detail == null) {
                return EnumStringFormatStyle.TI_STYLE_HEX;
            }
            return detail.getFormatType();
        }

        /**
         * Reads dataFormatType directly, so it must be set before this getter or getDisplayString
         * is called.
         */
        public EnumDspValueType getDspType() {
            return dataFormatType.getValueType();
        }

        public String getDisplayString() {
            return dataFormatType.getDisplayString();
        }
    }

    /**
     * @param id
     *            Memory view ID
     */
    public MemoryRendering(String id) {
        super(id);
        // The unique name is made at construction, so getLabel can insert it into the tab title
        // before any control exists.
        fUniqueId = TIMemoryUIUtil.getUniqueRenderingName(this);
    }

    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.memory.IMemoryRendering#init(org.eclipse.debug.ui
     *      .memory.IMemoryRenderingContainer, org.eclipse.debug.core.model.IMemoryBlock)
     */
    @Override
    public void init(IMemoryRenderingContainer container, IMemoryBlock block) {
        // The superclass init runs first so the container is set before the site lookups below use
        // it.
        super.init(container, block);

        // Only a MemoryBrowser host carries the preset part properties read below; other hosts
        // keep the defaults.
        IWorkbenchPart viewPart = container.getMemoryRenderingSite().getSite().getPart();
        if (viewPart instanceof MemoryBrowser) {

            //
            // Default the config options from a property value which may have
            // been set as part of the memory display preference option
            //
            String memoryAnalysis = ((MemoryBrowser)viewPart).getPartProperty(
                "com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis");
            // Each preset property is read and then cleared to null, so it applies only to the
            // next rendering created in this browser and not to later ones.
            if (memoryAnalysis != null) {
                defaultMemoryAnalysisOption = Boolean.valueOf(memoryAnalysis);
                ((MemoryBrowser)viewPart)
                    .setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis", null);
            }

            String memoryView = ((MemoryBrowser)viewPart)
                .getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView");
            if (memoryView != null) {
                // The property holds the integer code of the view; a value that is not a number
                // makes Integer.valueOf throw NumberFormatException out of init.
                currentVirtualPhysicalView = EnumMemoryViews.fromInt(Integer.valueOf(memoryView));
                ((MemoryBrowser)viewPart)
                    .setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView", null);
            }

            String cacheHightlighting = ((MemoryBrowser)viewPart).
                getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting");
            if (cacheHightlighting != null) {
                defaultCacheHightlightingOption = Boolean.valueOf(cacheHightlighting);
                ((MemoryBrowser)viewPart)
                    .setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting", null);
            }

            String cacheColoring = ((MemoryBrowser)viewPart)
                .getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring");
            if (cacheColoring != null) {
                defaultCacheLineColoringOption = Boolean.valueOf(cacheColoring);
                ((MemoryBrowser)viewPart)
                    .setPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring", null);
            }
        }

        // Retrieve the debug context and set the memory page information
        fDebugContext = DebugUITools.getDebugContext();
        // The thread context is taken from the active debug thread, not from the memory block.
        fTdm = DebugUIUtils.getActiveDebugThreadDMContext();

        // Returning here leaves the page at 0 and registers no preference listener; createControl
        // then builds the plain superclass rendering.
        if (null == fTdm) {
            // Failed to retrieve the thread
            return;
        }

        // A space-aware block gives its page through its memory space ID; other blocks use the
        // first page name, and page 0 stays when there are no names.
        if (block instanceof IMemorySpaceAwareMemoryBlock) {
            fMmemorySpaceID = ((IMemorySpaceAwareMemoryBlock)block).getMemorySpaceID();
            fMemoryPage = DebugUIUtils.getMemoryPageNumber(fDebugContext, fMmemorySpaceID);
            // A negative page number means the memory space has no page (for example a detached
            // thread), so page 0 is used.
            if (fMemoryPage < 0) {
                // No memory page retrieved for given memory space (thread
                // detached)
                // set to page 0.
                fMemoryPage = 0;
            }
        }
        else {
            // Get the first page
            String[] names = DebugUIUtils.getMemoryPageNames(fDebugContext);
            if (names.length > 0) {
                fMemoryPage = DebugUIUtils.getMemoryPageNumber(fDebugContext, names[0]);
            }
        }

        // Update memory page
        setMemoryPageNumber(fMemoryPage);

        // After registration, every preference store change reaches propertyChange; dispose
        // removes this listener.
        fPrefStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();

        if (fPrefStore != null) {
            fPrefStore.addPropertyChangeListener(this);
        }
    }

    /**
     * Builds configOptions from the server options, then overlays the preset part-property
     * defaults, picks a display format, pushes the coloring, marker and analyzer settings back to
     * the server and loads colors and fonts. On the first call from createControl the format list
     * is still empty, so setDefaultDisplayFormat returns at once and the combo setup picks the
     * format later.
     */
    private void configureRendering() {
        configOptions = new MemoryRenderingConfigOptions();
        configOptions.init(getMemoryServerConfigOptions());

        //
        // These optional properties may be set as part properties before the actual
        // rendering is created. If set, they default the rendering options to the property values.
        //
        if (defaultMemoryAnalysisOption != null) {
            // Preset defaults are applied after init so they win over the values the server
            // options give.
            configOptions.enabledMemoryAnalysis(defaultMemoryAnalysisOption);
        }
        if (defaultCacheHightlightingOption != null) {
            configOptions.enableBackgroundCacheColorMode(defaultCacheHightlightingOption);
        }
        if (defaultCacheLineColoringOption != null) {
            configOptions.enableCacheBoundaryMarkerMode(defaultCacheLineColoringOption);
        }

        setDefaultDisplayFormat();

        // Without cache levels there is nothing to color or mark, so all three modes are forced
        // off, memory analysis included.
        IConfigOption_MemoryLevelEnable[] cacheNames = getCacheMemoryNames();
        if (cacheNames != null && cacheNames.length > 0) {
            // Configure the background coloring and marker options
            setClientCfgOptionBackgroundColoringMode();
            setClientCfgOptionCacheLineMarkerMode();
        }
        else {
            // Disable background coloring and marker options
            configOptions.enableBackgroundCacheColorMode(false);
            configOptions.enableCacheBoundaryMarkerMode(false);
            configOptions.enabledMemoryAnalysis(false);
        }
        // Configure the memory analyzer option
        if (configOptions.isMemoryAnalysisSupported()) {
            // The analyzer flags are pushed to the server only when configOptions reports memory
            // analysis as supported.
            setClientCfgOptionMemoryAnalyzerOption();
        }

        // Allocate the colors and fonts
        allocateColors();
        // Each call puts a new bold font into fontPreferences, replacing the previous map entry.
        allocateFonts();
    }

    @Override
    public void dispose() {
        // Listener removal comes first so no late color, font or option event reaches a rendering
        // being torn down.
        if (fPrefStore != null) {
            fPrefStore.removePropertyChangeListener(this);
        }
        JFaceResources.getFontRegistry().removeListener(this);
        JFaceResources.getColorRegistry().removeListener(this);

        colorPreferences.clear();

        // Only the derived bold font is disposed; the text font comes from the JFace registry,
        // which owns it.
        Font font = fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");

        if (font != null) {
            font.dispose();
        }
        fontPreferences.clear();

        if (clientCfgOptions != null) {
            // The server client options are disposed through their own factory.
            clientCfgOptions.dispose(clientCfgOptions.getFactory());
        }

        // do the update
        ActionEnablementListner.instance().update(getMemoryRenderingContainer().getMemoryRenderingSite().getSite().getPart());

        // Enablement of the part's actions is updated before the superclass disposal.
        super.dispose();
    }

    /**
     * Lets outside callers run the same copy as the context menu's copy-selection entry.
     */
    public void copySelectedDataToClipboard() {
        if (copySelectedDataAction != null) {
            copySelectedDataAction.run();
        }
    }

    /**
     * Responds to property change events
     *
     * @param event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Obtain the property ID
        String proprtyId = event.getProperty();

        // See if it is one of the memory rendering color preferences
        if (colorPreferences.containsKey(proprtyId)) {
            // Color IDs are checked first, then font IDs; any other property is taken as a change
            // to the rendering options.
            handleColorChange(event);
        }
        else if (fontPreferences.containsKey(proprtyId)) {
            handleFontChange(event);
        }
        else {
            // Assume this is a change in the configuration options
            MemoryRenderingConfigOptions newConfigOptions = new MemoryRenderingConfigOptions();
            // A fresh option set is read from the server options, not from the event, and compared
            // against the current one in handleConfigOptionChange.
            newConfigOptions.init(getMemoryServerConfigOptions());

            handleConfigOptionChange(newConfigOptions);
        }
    }

    /**
     * Handles memory rendering color change events.
     *
     * @param event
     */
    private void handleColorChange(PropertyChangeEvent event) {
        // Obtain the property ID
        String propertyId = event.getProperty();

        // Handle the new color property data
        if (!fRendering.isDisposed()) {
            // The stored color is replaced with the registry's current value, then colors are
            // reapplied to the panes and to the memory-level controls; nothing happens once the
            // rendering widget is disposed.
            colorPreferences.put(propertyId, JFaceResources.getColorRegistry().get(propertyId));
            applyPreferences();
            applyToolBarActionsPreferences();
        }
    }

    /**
     * Handles memory rendering font change events.
     *
     * @param event
     */
    private void handleFontChange(PropertyChangeEvent event) {
        // Obtain the property ID
        String propertyId = event.getProperty();

        // A disposed rendering widget skips the update, so events arriving after teardown do not
        // touch the font map.
        if (!fRendering.isDisposed()) {
            // Store the changed font
            fontPreferences.put(propertyId, JFaceResources.getFont(propertyId));

            // get rid of the old memory analysis font
            Font font = fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");

            // The old bold font is disposed before a new one is derived, because this class
            // created it.
            if (font != null) {
                font.dispose();
            }

            // The bold font is rebuilt from the first FontData of the current text font, so it
            // follows size and face changes of that font.
            FontData data = JFaceResources.getFont("com.ti.ccstudio.memory.ui.view.rendering.fontText").getFontData()[0];
            data.setStyle(SWT.BOLD);
            font = new Font(Display.getDefault(), data);
            fontPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText", font);

            // apply font
            fRendering.handleFontPreferenceChange(getFont());
        }
    }

    /**
     * Applies a new set of rendering configuration options.
     */
    private void handleConfigOptionChange(IMemoryRenderingConfigOptions newOptions) {
        // Change flags are collected while comparing old and new options and applied together at
        // the end. A toolbar rebuild comes first, then the reference-buffer capture, then either a
        // display-format change or, failing that, a redraw.
        boolean redraw = false;
        boolean displayFormatChange = false;
        boolean updateToolbar = false;
        boolean updateRefBuffer = false;


        // If the reference buffer needs to be updated, by changing the Q-Value, this
        // flag must be set to true. The buffer can only be updated after all the other
        // options are set
        //

        // Now check the possible known configuration changes
        IMemoryRenderingConfigOptions oldOptions = configOptions;
        // The new options are installed before any checks, so the enabled-mode tests below read
        // the new settings while the values are compared with the old ones.
        configOptions = newOptions;

        // Update the memory level coloring options
        if (isBackgroundCacheColorModeEnabled()) {
            // A coloring-mode change affects the server visibility mode, the checkbox set, cell
            // formatting and the reference buffer, so it sets three flags.
            if (oldOptions.getBackgroundCacheColorMode() != configOptions.getBackgroundCacheColorMode()) {
                setClientCfgOptionBackgroundColoringMode();
                updateToolbar = true;
                displayFormatChange = true;
                updateRefBuffer = true;
            }
        }

        // A marker-mode change only alters how cells are drawn, so it asks just for a redraw.
        if (isCacheBoundaryMarkerModeEnabled()) {
            if (oldOptions.getCacheBoundaryMarkerMode() != configOptions.getCacheBoundaryMarkerMode()) {
                setClientCfgOptionCacheLineMarkerMode();
                redraw = true;
            }
        }
        // The Q-value is compared only when the new format enables it; a change alters the
        // formatted values and therefore the reference buffer.
        if (isQValueEnabled()) {
            if (oldOptions.getQValue() != configOptions.getQValue()) {
                displayFormatChange = true;
                updateRefBuffer = true;
            }
        }
        // Handle symbol display
        if (oldOptions.isSymbolDisplayed() != configOptions.isSymbolDisplayed()) {
            // Turning symbols on or off changes the pane layout, so it counts as a display-format
            // change.
            displayFormatChange = true;
        }

        // Handle all the memory analysis setting changes
        if (oldOptions.isMemoryAnalysisEnabled() != configOptions.isMemoryAnalysisEnabled()) {
            // Switching memory analysis on or off always pushes the analyzer flags to the server.
            setClientCfgOptionMemoryAnalyzerOption();
            displayFormatChange = true;
        }
        else if (oldOptions.isMemoryAnalysisEnabled()) {
            // While analysis stays on, the per-analyzer flags are compared pairwise over the old
            // array's length; the first difference triggers a single push and ends the loop.
            Boolean[] oldMemoryAnalyzerFlags = oldOptions.getMemoryAnalyzersEnableOption();
            Boolean[] newMemoryAnalyzerFlags = configOptions.getMemoryAnalyzersEnableOption();

            for (int i = 0; i < oldMemoryAnalyzerFlags.length; i++) {
                if (oldMemoryAnalyzerFlags[i] != newMemoryAnalyzerFlags[i]) {
                    setClientCfgOptionMemoryAnalyzerOption();
                    displayFormatChange = true;
                    break;
                }
            }
        }

        // Now do the update
        if (updateToolbar) {
            // Rebuilds the memory-level checkboxes and labels, which depend on the coloring mode.
            updateRenderingActionBarControls();
        }

        // The reference buffer is captured after every option is installed, so it holds values
        // formatted under the new settings.
        if (updateRefBuffer) {
            // Capture a new reference buffer
            ((MemoryRenderingControl)fRendering).captureReferenceBuffer();
        }

        // A display-format change already redraws, so the plain redraw is used only when nothing
        // else changed.
        if (displayFormatChange) {
            ((MemoryRenderingControl)fRendering).changeDisplayFormat(true);
        }
        else if (redraw) {
            ((MemoryRenderingControl)fRendering).redrawPanes();
        }

    }

    /**
     * @param enabled
     */
    public void handleShowCacheColoring(final boolean enabled) {
        // Runs synchronously on the SWT display thread so callers off that thread may use it. The
        // toolbar is rebuilt because the memory-level controls exist only while coloring is
        // enabled.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                enableBackgroundCacheColorMode(enabled);
                // need to do to update the cache colors
                updateRenderingActionBarControls();
                applyPreferences();
            }
        });
    }

    /**
     * @param enabled
     */
    public void handleShowCacheLineMarker(final boolean enabled) {
        // Only the local marker mode changes here; applyPreferences then redraws with the marker
        // color, which falls back to the background color when the mode is off.
        enableCacheBoundaryMarkerMode(enabled);
        applyPreferences();
    }

    /**
     * Switches the view, forcing a refresh, then updates the enablement of the host part's
     * actions, since some actions depend on the current view.
     */
    private void handleSwitchView(EnumMemoryViews view) {
        setVirtualPhysicalView(view, true);

        // Do update
        ActionEnablementListner.instance().update(getMemoryRenderingContainer().getMemoryRenderingSite().getSite().getPart());
    }

    /**
     * Delegates to the control's refresh, which also recaptures the reference buffer.
     */
    public void handleRefreshAction() {
        ((MemoryRenderingControl)fRendering).handleRefreshAction();
    }

    /**
     * @see org.eclipse.debug.ui.memory.IMemoryRendering#createControl(org.eclipse .swt.widgets.Composite)
     */
    @Override
    public Control createControl(Composite parent) {
        // Without a thread context there is no memory server, so the plain traditional rendering
        // is returned and the custom toolbar is never built.
        if (null == fTdm) {
            // Error getting the Thread Dm context
            return super.createControl(parent);
        }

        // First, obtain the memory server options and set the (initial/default) configuration
        configureRendering();

        // Supported views must be loaded before the toolbar, since the info-icon code asks
        // isVirtualMemorySupported.
        initMemoryViews();

        // Registry listeners deliver font and color changes to propertyChange; dispose removes
        // them.
        JFaceResources.getFontRegistry().addListener(this);
        JFaceResources.getColorRegistry().addListener(this);

        // The top composite has one grid column, so the action bar and the rendering control stack
        // in creation order, bar first.
        topControl = new Composite(parent, SWT.NONE);

        GridLayout topControlLayout = new GridLayout();
        topControlLayout.numColumns = 1;
        topControlLayout.marginLeft = 2;
        topControlLayout.marginWidth = 2;
        topControlLayout.marginHeight = 2;
        topControlLayout.horizontalSpacing = 2;
        topControlLayout.verticalSpacing = 2;

        topControl.setLayout(topControlLayout);
        topControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Need to add the rendering action bar
        createRenderingActionBar(topControl);

        // The control is created after the action bar so it sits under it, and it receives this
        // rendering as its source of preferences.
        fRendering = new MemoryRenderingControl(topControl, this);
        GridData renderRegionGD = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
            | GridData.GRAB_VERTICAL);
        fRendering.setLayoutData(renderRegionGD);

        fRendering.setPaneVisible(3, false);

        ((MemoryRenderingControl)fRendering).setContinuousRefresh(continuousRefreshEnabled);
        // Colors and fonts are applied before the menus are built and before the column size is
        // set.
        applyPreferences();
        createMenus();

        // Make sure the data size and column sizes are consistent
        ((MemoryRenderingControl)fRendering).setBytesPerColumn(getDisplayFormatDataSize());

        // Set the selection at the start
        BigInteger startAddress = fRendering.getViewportStartAddress();
        // The selection is placed one column past the viewport start with start and end equal; for
        // example start 0x1000 with 4 addresses per column gives 0x1004 for both ends.
        if (startAddress != null) {
            IMemorySelection selection = fRendering.getSelection();
            if (selection instanceof MemorySelection) {
                ((MemorySelection)selection).setStart(startAddress.add(BigInteger.valueOf(
                    fRendering.getAddressesPerColumn())), startAddress, false);
                ((MemorySelection)selection).setEnd(startAddress.add(BigInteger.valueOf(
                    fRendering.getAddressesPerColumn())), startAddress, false);
                // Don't need to redraw because the drawing is enabled after the control is created
            }
        }

        // Updates the enablement of the host part's actions now that a rendering exists.
        ActionEnablementListner.instance().update(getMemoryRenderingContainer().getMemoryRenderingSite().getSite().getPart());

        // The data control is returned, while getControl reports topControl, which also holds the
        // toolbar.
        return fRendering;
    }

    /**
     * Leaves fSupportedMemoryViews null when no server is reachable.
     */
    private void initMemoryViews() {
        IMemoryServer memoryServer = getMemoryServer();
        if (memoryServer != null) {
            fSupportedMemoryViews = memoryServer.getSupportedViews();
        }
    }

    private void createRenderingActionBar(Control parent) {

        // The bar is always created under topControl; the given parent is not used.
        fRenderingActionBar = new Composite(topControl, SWT.NONE);
        fRenderingActionBar.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, true, false));
        RowLayout layout = new RowLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 1;
        layout.spacing = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.fill = true;
        fRenderingActionBar.setLayout(layout);

        // Create the display format control
        createDisplayFormatControl(fRenderingActionBar);

        // Create the cache bypass buttons
        createCacheLevelBypassButtons(fRenderingActionBar);

        // Create the Warning Icon
        createWarningInfoControl(fRenderingActionBar);
    }

    private void createDisplayFormatControl(Composite parent) {
        // Without a thread context no combo is made and fDisplayFormat stays null.
        if (getThreadDMContext() == null) {
            return;
        }

        RowLayout layout1 = new RowLayout();
        layout1.marginWidth = 0;
        layout1.marginHeight = 0;
        layout1.marginTop = 0;
        layout1.marginBottom = 0;
        layout1.spacing = 0;
        layout1.marginRight = 0;
        layout1.marginLeft = 0;
        layout1.fill = true;

        fDisplayFormatGroup = new Composite(parent, SWT.NONE);
        fDisplayFormatGroup.setLayout(layout1);

        // Read-only, so the user can only pick listed formats and the selection index always maps
        // to the list.
        fDisplayFormat = new Combo(fDisplayFormatGroup, SWT.DROP_DOWN | SWT.READ_ONLY);

        // The list is rebuilt from scratch so its indices match the combo items added below.
        fSupportedDisplayFormats.clear();
        if (getMemoryServer() != null) {
            // Supported types are per memory page; the page number is cast to short for the server
            // call.
            List<DataTypeFormat> supportedTypes = getMemoryServer()
                .getSupportedTypes((short)getMemoryPageNumber());

            for (DataTypeFormat dataFormat : supportedTypes) {
                DisplayFormatTypeInfo displayFormatInfo = new DisplayFormatTypeInfo();
                displayFormatInfo.dataFormatType = dataFormat;
                EnumDspValueType valueType = dataFormat.getValueType();

                displayFormatInfo.detail = DisplayFormatType.get(dataFormat.getFormatStyle(),
                    valueType);
                // A style and value-type pair with no local detail is logged and left out of both
                // the list and the combo.
                if (displayFormatInfo.detail == null) {
                    CCSDebugUIPlugin.log(MessageFormat.format(
                        CCSDebugUIMessages.MemoryRendering_unknow_display_format_msg,
                        new String[] { displayFormatInfo.dataFormatType.getDisplayString() }),
                        null);
                    continue;
                }
                fSupportedDisplayFormats.add(displayFormatInfo);
            }
        }

        for (DisplayFormatTypeInfo displayFormatInfo : fSupportedDisplayFormats) {
            fDisplayFormat.add(displayFormatInfo.dataFormatType.getDisplayString());
        }

        // This is the first point where the format list is filled, so this call to
        // getDataPaneDisplayFormat can choose the default format.
        fDisplayFormat.setText(getDataPaneDisplayFormat().getDisplayString());

        fDisplayFormat.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // An index of -1 (no selection) is ignored; any other index is mapped through
                // fSupportedDisplayFormats.
                int selection = fDisplayFormat.getSelectionIndex();

                if (selection >= 0) {
                    DisplayFormatTypeInfo displayFormat = fSupportedDisplayFormats.get(selection);
                    setDataPaneDisplayFormat(displayFormat, true);
                }
            }
        });
    }


    private void createWarningInfoControl(Composite parent) {
        // Holds the optional virtual/physical view icon followed by the warning icon.
        fOtherGroup = new Composite(parent, SWT.NONE);
        RowLayout otherGroupLlayout = new RowLayout();
        otherGroupLlayout.marginHeight = 1;
        otherGroupLlayout.marginWidth = 0;
        otherGroupLlayout.marginBottom = 2;
        otherGroupLlayout.marginTop = 2;
        otherGroupLlayout.spacing = 0;
        otherGroupLlayout.marginRight = 0;
        otherGroupLlayout.marginLeft = 0;
        fOtherGroup.setLayout(otherGroupLlayout);

        // Add the virtual memory mapping info icon if supported
        if (isVirtualMemorySupported()) {
            // The view icon exists only when the server reports more than one view;
            // setVirtualPhysicalViewInfo relies on the same test before using this label.
            fVirtualPhysicalMemoryViewInfo = new Label(fOtherGroup, SWT.NONE);
        }

        // Add the warning icon (display error messages when they occur)
        fWarningInfo = new Label(fOtherGroup, SWT.NONE);

        if (fVirtualPhysicalMemoryViewInfo != null) {
            // Set the image
            ImageDescriptor viewInfoDescriptor = CCSDebugUIPlugin
                .getImageDescriptor("icons/elcl16/toggle_virtual_physical_mem.gif");
            if (viewInfoDescriptor != null) {
                // The image is built from the plugin descriptor; a missing descriptor leaves the
                // label without an image.
                Image viewInfoImage = new Image(fOtherGroup.getDisplay(), viewInfoDescriptor.getImageData());
                fVirtualPhysicalMemoryViewInfo.setImage(viewInfoImage);
            }
            fVirtualPhysicalMemoryViewInfo.setVisible(true);

            // Update the tooltip
            setVirtualPhysicalViewInfo();
        }

        // Set the image
        ImageDescriptor warningDescriptor = CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/warning.ico");
        if (warningDescriptor != null) {
            Image warningImage = new Image(fOtherGroup.getDisplay(), warningDescriptor.getImageData());
            fWarningInfo.setImage(warningImage);
        }

        // This tooltip is overwritten by setWarning, which also controls visibility.
        fWarningInfo.setToolTipText("Test Info");
        // Hidden until setWarning receives non-empty text.
        fWarningInfo.setVisible(false);
    }

    private void createCacheLevelBypassButtons(Composite parent) {
        // Create the cache level button group
        if (fCacheLevelButtonGroup == null) {

            // The group is made only once and reused; a rebuild disposes only its children, so the
            // group keeps its place in the bar.
            fCacheLevelButtonGroup = new Composite(parent, SWT.NONE);
            RowLayout cacheLevelButtonLayout = new RowLayout();
            cacheLevelButtonLayout.marginWidth = 0;
            cacheLevelButtonLayout.marginHeight = 0;
            cacheLevelButtonLayout.marginTop = 0;
            cacheLevelButtonLayout.marginBottom = 0;
            cacheLevelButtonLayout.spacing = 0;
            cacheLevelButtonLayout.marginRight = 0;
            cacheLevelButtonLayout.marginLeft = 0;
            cacheLevelButtonLayout.fill = true;
            fCacheLevelButtonGroup.setLayout(cacheLevelButtonLayout);

        }
        // Need to create the bypass buttons for the supported cache levels
        if (isBackgroundCacheColorModeEnabled()) {

            // Controls exist only while background coloring is on in the CPU view; otherwise the
            // group stays empty.
            IConfigOption_MemoryLevelEnable[] memoryLevelConfigOptions = getCacheMemoryNames();

            if (memoryLevelConfigOptions != null && memoryLevelConfigOptions.length > 0) {
                // Figure out which cache levels can be bypassed and add the control accordingly
                for (IConfigOption_MemoryLevelEnable option : memoryLevelConfigOptions) {

                    // Cache levels always get a control; other levels get one only when the server
                    // visibility mode is memory-level visibility.
                    if (option.isCache() || (getMemoryServerConfigOptions() != null)
                        && (getMemoryServerConfigOptions()
                            .getMemoryLevelVisibilityMode() == EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY)) {
                        // The control is stored by level index so later color changes can repaint
                        // it.
                        deviceDependentControls.put(option.getMemoryLevelIndex(),
                            createCacheLevelBypassControl(fCacheLevelButtonGroup, option));
                    }
                }
            }
        }

    }

    /**
     * Builds a bordered box holding an inner composite and either a checkbox (cache level) or a
     * label (other level), then colors the whole stack. It returns null when neither branch
     * applies, but the caller filters on the same conditions.
     */
    private Control createCacheLevelBypassControl(Composite parent,
        final IConfigOption_MemoryLevelEnable option) {

        Button memoryLevelCheckbox;
        Label memoryLevelLabel;
        Composite top = null;
        Composite composite = null;
        Control control = null;

        // Zero margins and spacing keep the box as tight as its content.
        GridLayout topLayout = new GridLayout();
        topLayout.marginBottom = 0;
        topLayout.marginTop = 0;
        topLayout.marginWidth = 0;
        topLayout.marginHeight = 0;
        topLayout.horizontalSpacing = 0;
        topLayout.verticalSpacing = 0;
        topLayout.numColumns = 1;
        // Cache levels get a checkbox that controls bypassing.
        if (option.isCache()) {
            // Create the composite object that will represent the label
            top = new Composite(parent, SWT.BORDER);
            top.setLayout(topLayout);
            top.setLayoutData(new RowData());

            GridLayout controlLayout = new GridLayout();
            controlLayout.marginHeight = 1;
            controlLayout.marginBottom = 0;
            controlLayout.marginTop = 0;
            controlLayout.horizontalSpacing = 0;
            controlLayout.verticalSpacing = 0;

            // Create the composite object that will represent the label
            composite = new Composite(top, SWT.NONE);
            composite.setLayout(controlLayout);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            // Create the checkbox and the button
            memoryLevelCheckbox = new Button(composite, SWT.CHECK);
            control = memoryLevelCheckbox;
            memoryLevelCheckbox.setLayoutData(new GridData(SWT.NONE,
                SWT.FILL, false, true));
            memoryLevelCheckbox.setText(option.getName());
            memoryLevelCheckbox.setToolTipText(option.getName());
            // Checked means the level is in use; a bypassed level starts unchecked.
            memoryLevelCheckbox.setSelection(!option.isBypassed());
            // The checkbox can be toggled only when the option is enabled and the level can be
            // bypassed.
            memoryLevelCheckbox.setEnabled(option.isOptionEnabled() && option.canBeBypassed());

            memoryLevelCheckbox.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent selectionEvent) {
                    Object source = selectionEvent.getSource();

                    if (source instanceof Button) {
                        // Extract the associated memory level index
                        EnumMemoryLevelIndex memoryLevelIndex = option
                            .getMemoryLevelIndex();

                        if (memoryLevelIndex != null) {
                            // Unchecking sets bypass to true and checking sets it to false;
                            // setMemoryLevelByPass then refreshes the rendering.
                            setMemoryLevelByPass(memoryLevelIndex,
                                ((((Button)source).getSelection() ? false : true)));
                        }
                    }
                }
            });
        }
        // Label the non-cache memory levels
        else if ((getMemoryServerConfigOptions() != null)
            && (getMemoryServerConfigOptions()
                .getMemoryLevelVisibilityMode() == EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY)) {

            // Levels that are not caches get a plain centered label with the level name, shown
            // only in memory-level visibility mode.
            GridLayout topLayout1 = new GridLayout();

            topLayout1.marginBottom = 0;
            topLayout1.marginTop = 0;
            topLayout1.marginWidth = 0;
            topLayout1.marginHeight = 0;
            topLayout1.horizontalSpacing = 0;
            topLayout1.verticalSpacing = 0;
            topLayout1.numColumns = 1;

            // Create the composite object that will represent the label
            top = new Composite(parent, SWT.BORDER);
            top.setLayout(topLayout1);
            top.setLayoutData(new RowData());

            GridLayout controlLayout = new GridLayout();
            controlLayout.marginHeight = 2;
            controlLayout.marginBottom = 0;
            controlLayout.marginTop = 0;
            controlLayout.horizontalSpacing = 0;
            controlLayout.verticalSpacing = 0;

            // Create the composite object that will represent the label
            composite = new Composite(top, SWT.NONE);
            composite.setLayout(controlLayout);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            // Create the label and the text
            memoryLevelLabel = new Label(composite, SWT.NONE);
            control = memoryLevelLabel;
            memoryLevelLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL,
                false, true));
            memoryLevelLabel.setAlignment(SWT.CENTER);
            memoryLevelLabel.setText(option.getName());
            memoryLevelLabel.setToolTipText(option.getName());
        }

        // Now set the color on the label and check box
        applyColor(control, option.getMemoryLevelIndex());

        // The checkbox or label is returned, not the bordered box, so later recoloring walks up
        // from it.
        return control;
    }

    /**
     * Update the rendering action bar controls - mainly label colors
     */
    public void updateRenderingActionBarControls() {
        // Clear the device dependent control list
        deviceDependentControls.clear();

        // Remove all the current controls
        if (fCacheLevelButtonGroup != null) {
            // Children are disposed and the map cleared so controls come back only for the levels
            // the current mode allows.
            Control[] controls = fCacheLevelButtonGroup.getChildren();

            if (controls != null) {
                for (int i = 0; i < controls.length; i++) {
                    Control control = controls[i];
                    if (!control.isDisposed()) {
                        control.dispose();
                    }
                }
            }
        }
        // Re-create the controls
        createCacheLevelBypassButtons(fRenderingActionBar);
        // The layout is redone with all descendants so the bar resizes when the number of controls
        // changes.
        topControl.layout(true, true);
    }

    /**
     * Sets the background color of a device dependent control and its parents
     *
     * @param control
     *            control to color
     * @param cacheLevel
     *            cacheLevel index for the control
     */
    private void applyColor(Control control, EnumMemoryLevelIndex cacheLevel) {

        // A null control is skipped, which covers the null that createCacheLevelBypassControl can
        // return.
        if (control != null) {
            Color backgroundColor = null;

            // L1 shares the L1D color and L3_SHARED shares L3; levels without a case get no color
            // and keep the default background.
            if ((cacheLevel == EnumMemoryLevelIndex.L1D) || (cacheLevel == EnumMemoryLevelIndex.L1)) {
                backgroundColor = getColorBackgroundL1D();
            }
            else if (cacheLevel == EnumMemoryLevelIndex.L1P) {
                backgroundColor = getColorBackgroundL1P();
            }
            else if (cacheLevel == EnumMemoryLevelIndex.L2) {
                backgroundColor = getColorBackgroundL2();
            }
            else if (cacheLevel == EnumMemoryLevelIndex.L2_SHARED) {
                backgroundColor = getColorBackgroundL2Shared();
            }
            else if ((cacheLevel == EnumMemoryLevelIndex.L3) || (cacheLevel == EnumMemoryLevelIndex.L3_SHARED)) {
                backgroundColor = getColorBackgroundL3();
            }
            else if (cacheLevel == EnumMemoryLevelIndex.EXTERNAL) {
                backgroundColor = getColorBackgroundExternal();
            }

            // The level getters return the plain background when coloring is off, except the
            // external level, which always has its own color.
            if (backgroundColor != null) {
                control.setBackground(backgroundColor);

                // Walk up the parent chain and change the background
                // of all parents
                Control parent = control.getParent();

                // Parents are painted up to but not including the group and the bar, so the whole
                // bordered box takes the level color while the toolbar keeps its own.
                while ((parent != null) && (parent != fRenderingActionBar)
                    && (parent != fCacheLevelButtonGroup)) {
                    parent.setBackground(backgroundColor);
                    parent = parent.getParent();
                }
            }
        }
    }

    /**
     * Applies color preference change to all the memory rendering toolbar actions/widgets.
     */
    private void applyToolBarActionsPreferences() {
        // Recolors every stored memory-level control after a color preference change, using the
        // same level-to-color rules as creation.
        Set<EnumMemoryLevelIndex> keySet = deviceDependentControls
            .keySet();

        Iterator iter = keySet.iterator();

        while (iter.hasNext()) {
            EnumMemoryLevelIndex key = (EnumMemoryLevelIndex)iter
                .next();

            // get the control from hashmap
            Control control = deviceDependentControls.get(key);

            applyColor(control, key);
        }
    }

    @Override
    public void createMenus() {
        if (fTdm == null) {
            // Without a thread context the superclass menus are created; the steps below then run
            // in either case.
            super.createMenus();
        }

        // Create the menu for all the panes
        AbstractPane[] renderingPanes = fRendering.getRenderingPanes();

        // Each pane and the control itself get a popup menu so the same entries appear wherever
        // the user right-clicks.
        for (int i = 0; i < renderingPanes.length; i++) {
            super.createPopupMenu(renderingPanes[i]);
        }

        // Create the menu manager
        super.createPopupMenu(fRendering);

        // Actions are built once here; the menu listener below only adds them to the menu and sets
        // their enabled and checked states.
        Action copyAllDataAction = new CopyAction(fRendering, true);
        copySelectedDataAction = new CopyAction(fRendering, false);

        Action printAllDataAction = new PrintAction(fRendering, true);
        Action printSelectedDataAction = new PrintAction(fRendering, false);

        CopyToMemoryAction copyAllDataToMemoryAction = new CopyToMemoryAction(fRendering, true);
        CopyToMemoryAction copySelectedDataToMemoryAction = new CopyToMemoryAction(fRendering, false);

        MemoryFillAction fillMemoryAction = new MemoryFillAction(MemoryFillAction.ACTION_ID,
            CCSDebugUIMessages.ContextMenu_fillMemory_label);
        // File-based actions get this rendering through init rather than through the constructor.
        fillMemoryAction.init(this);

        MemorySaveAction saveMemoryAction = new MemorySaveAction(MemorySaveAction.ACTION_ID,
            CCSDebugUIMessages.ContextMenu_saveMemory_label);
        saveMemoryAction.init(this);

        MemoryLoadAction loadMemoryAction = new MemoryLoadAction(MemoryLoadAction.ACTION_ID,
            CCSDebugUIMessages.ContextMenu_loadMemory_label);
        loadMemoryAction.init(this);

        // Opens the options dialog on the current configOptions; the result is applied only after
        // OK and only when exactly one MemoryRenderingConfigOptions comes back.
        Action configurePropertiesAction = new Action(
            CCSDebugUIMessages.ContextMenu_configure_label) {

            @Override
            public void run() {
                MemoryRenderingConfigOptionsDialog dialog = new MemoryRenderingConfigOptionsDialog(
                    getMemoryRenderingContainer().getMemoryRenderingSite().getSite().getShell(),
                    MemoryRendering.this, configOptions);

                dialog.create();
                if (dialog.open() != Window.OK) {
                    return;
                }

                // NOTE: Do NOT update configuration property if canceled
                Object[] userData = dialog.getResult();

                if ((userData != null) && (userData.length == 1)
                    && (userData[0] instanceof MemoryRenderingConfigOptions)) {
                    // The dialog result goes through the same change handler as preference events,
                    // so the same refresh rules apply.
                    handleConfigOptionChange((MemoryRenderingConfigOptions)userData[0]);
                }
            }
        };

        RefreshAction refreshAction = new RefreshAction();
        refreshAction.init(this);

        CacheColoringAction showCacheColoringAction = new CacheColoringAction(CacheColoringAction.ACTION_ID,
            CCSDebugUIMessages.ContextMenu_showCacheColor_label);
        showCacheColoringAction.init(this);
        // Create the show cache marker.
        CacheLineColoringAction showCacheLineMarkeringAction = new CacheLineColoringAction(
            CacheLineColoringAction.ACTION_ID,
            CCSDebugUIMessages.ContextMenu_showCacheLineMarker_label);
        showCacheLineMarkeringAction.init(this);

        // Create the supported view actions
        final ArrayList<VirtualPhysicalMemoryViewAction> showSupportedMemoryViewActions =
            new ArrayList<VirtualPhysicalMemoryViewAction>();
        // One view action per supported view, made only when more than one view exists.
        if (isVirtualMemorySupported()) {
            for (MemoryView supportedView : fSupportedMemoryViews) {
                VirtualPhysicalMemoryViewAction action = new VirtualPhysicalMemoryViewAction(
                    supportedView);
                action.init(this);
                showSupportedMemoryViewActions.add(action);
            }
        }

        // Reference buffer action
        Action configureReferenceBufferAction = new Action(
            CCSDebugUIMessages.ContextMenu_configureReferenceBuffer_label) {

            // Opens the reference-buffer dialog pre-filled with the visible range, and on OK
            // configures the buffer with the chosen start and end addresses.
            @Override
            public void run() {
                // Get the rendering control
                if (!(fRendering instanceof MemoryRenderingControl)) {
                    return;
                }

                // Fill in the screen address if possible
                String initialStart = "0x" + fRendering.getViewportStartAddress().toString(16); //$NON-NLS-1$
                // The end shown is one below the viewport end; for example a viewport end of
                // 0x1100 shows 0x10ff.
                String initialEnd = "0x" //$NON-NLS-1$
                    + fRendering.getViewportEndAddress().subtract(BigInteger.ONE).toString(16);

                ConfigureReferenceBufferDialog dialog = new ConfigureReferenceBufferDialog(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(), initialStart, initialEnd);

                // Dialog settings are kept in a named workbench section, created on first use, so
                // the dialog remembers earlier entries.
                IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
                IDialogSettings dialogSettings = workbenchSettings.getSection("ConfigurReferenceBufferDialog"); //$NON-NLS-1$
                if (dialogSettings == null) {
                    dialogSettings = workbenchSettings.addNewSection("ConfigurReferenceBufferDialog"); //$NON-NLS-1$
                }
                dialog.setDialogSettings(dialogSettings);

                dialog.create();

                if (dialog.open() != Window.OK) {
                    return;
                }

                // Get the new address
                BigInteger startAddress = dialog.getStartAddress();
                BigInteger endAddress = dialog.getEndAddress();

                ((MemoryRenderingControl)fRendering).configureReferenceBuffer(startAddress,
                    endAddress, 0);
            }
        };

        // Check-box state is passed straight to the control to turn comparison against the
        // reference buffer on or off.
        Action enableReferenceBufferAction = new Action(
            CCSDebugUIMessages.ContextMenu_enableReferenceBuffer_label, Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                ((MemoryRenderingControl)fRendering).enableReferenceBuffer(isChecked());
            }
        };

        Action captureReferenceBufferAction = new Action(
            CCSDebugUIMessages.ContextMenu_captureReferenceBuffer_label) {

            @Override
            public void run() {
                ((MemoryRenderingControl)fRendering).captureReferenceBuffer();
            }
        };

        Action useIEEEFloatAction = new Action(CCSDebugUIMessages.ContextMenu_useIEEEFloat_label,
            Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                ((MemoryRenderingControl)fRendering).enableIEEEFloat(isChecked());
            }
        };

        // Opens the tiler dialog bounded by the block end address and the addresses per column; on
        // OK it copies start, row size, type and the show-tiled flag to the control and then turns
        // the tiler display on.
        Action configureTilerDisplayAction = new Action(
            CCSDebugUIMessages.ContextMenu_configureTilerDisplay_label) {

            @Override
            public void run() {
                // Get the rendering control
                if (!(fRendering instanceof MemoryRenderingControl)) {
                    return;
                }

                ConfigureTilerDisplayDialog dialog = new ConfigureTilerDisplayDialog(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    ((MemoryRenderingControl)fRendering).getMemoryBlockEndAddress(),
                    ((MemoryRenderingControl)fRendering).getAddressesPerColumn());

                IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
                IDialogSettings dialogSettings = workbenchSettings.getSection("ConfigureTilerDisplayDialog"); //$NON-NLS-1$
                if (dialogSettings == null) {
                    dialogSettings = workbenchSettings.addNewSection("ConfigureTilerDisplayDialog"); //$NON-NLS-1$
                }
                dialog.setDialogSettings(dialogSettings);

                dialog.create();

                if (dialog.open() != Window.OK) {
                    return;
                }

                dialog.getStartAddress();
                dialog.getRowSize();
                dialog.getTilerType();

                ((MemoryRenderingControl)fRendering).setTilerViewStartAddress(dialog.getStartAddress());
                ((MemoryRenderingControl)fRendering).setTilerDisplayWidth(dialog.getRowSize());
                ((MemoryRenderingControl)fRendering).setTilerDisplayType(dialog.getTilerType());
                ((MemoryRenderingControl)fRendering).setShowTiledData(dialog.getShowTiledData());
                ((MemoryRenderingControl)fRendering).enableTilerDisplay(true);
            }
        };

        // Toggles the tiler display; it is enabled in the menu only once a tiler width has been
        // set.
        final Action enableTilerDisplayAction = new Action(
            CCSDebugUIMessages.ContextMenu_enableTilerDisplay_label, Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                ((MemoryRenderingControl)fRendering).enableTilerDisplay(isChecked());
            }
        };

        // Menu items are added and their enabled and checked states recomputed each time the menu
        // is about to show, so they follow the current lock, selection, format and mode.
        getPopupMenuManager().addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                if (getThreadDMContext() == null) {
                    return;
                }

                // Both access flags are set to true here, so every enablement test that uses them
                // depends only on its other terms.
                boolean readAccessAllowed = true;
                boolean writeAccessAllowed = true;

                // add Separator.ID_SAVE_RENDERINGS group
                manager.add(new Separator());

                manager.add(configurePropertiesAction);
                // Options cannot be changed while the rendering is locked.
                configurePropertiesAction.setEnabled((isLocked() || !readAccessAllowed) ? false
                    : true);

                // add show shared memory view, if supported
                if (showSupportedMemoryViewActions.size() > 0) {
                    // Each view action is checked when its view is the one currently shown.
                    for (VirtualPhysicalMemoryViewAction showSupportedViewAction : showSupportedMemoryViewActions) {
                        manager.add(showSupportedViewAction);
                        // Set the check box
                        showSupportedViewAction
                            .setChecked(showSupportedViewAction.getViewID().equals(
                                getVirtualPhysicalView()));
                    }
                }

                // Cache coloring and marker entries appear only when cache levels exist and the
                // CPU view is shown.
                if (((getCacheMemoryNames() != null) && (getCacheMemoryNames().length > 0))
                    && (getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)) {

                    // Add the show cache check box
                    manager.add(showCacheColoringAction);

                    showCacheColoringAction.setEnabled(!isLocked() && readAccessAllowed
                        && (getCacheMemoryNames() != null) && (getCacheMemoryNames().length > 0));

                    showCacheColoringAction.setChecked(isBackgroundCacheColorModeEnabled());

                    // Add the show cache marker check box
                    manager.add(showCacheLineMarkeringAction);

                    showCacheLineMarkeringAction.setEnabled(!isLocked() && readAccessAllowed
                        && (getCacheMemoryNames() != null) && (getCacheMemoryNames().length > 0));

                    showCacheLineMarkeringAction.setChecked(isCacheBoundaryMarkerModeEnabled());
                }

                // Add the Use IEEEFloat Action if needed
                if (getDataPaneDisplayFormat().isIEEESupported()) {
                    // The IEEE float toggle is offered only when the current display format
                    // supports IEEE.
                    manager.add(useIEEEFloatAction);

                    useIEEEFloatAction.setEnabled((isLocked() || !readAccessAllowed) ? false
                        : true);

                    useIEEEFloatAction.setChecked(((MemoryRenderingControl)fRendering).isIEEEFloatEnabled());
                }

                manager.add(new Separator());

                // Add the copy and copy all in its own submenu
                MenuManager copyMenu = new MenuManager(
                    DebugUIMessages.CopyViewToClipboardAction_title);
                manager.add(copyMenu);

                // Add copy action
                copyMenu.add(copySelectedDataAction);
                // Copy-selection is enabled only when something is selected; copy-all is always
                // offered.
                copySelectedDataAction.setEnabled(fRendering.getSelection().hasSelection());

                // Add copy all action
                copyMenu.add(copyAllDataAction);

                // Copy-to-memory entries are left out while the tiler display is on.
                if (!((MemoryRenderingControl)fRendering).isTilerDisplayEnabled()) {
                    // Add the copy to memory and copy all to memory in its own submenu
                    MenuManager copyToMemoryMenu = new MenuManager(
                        CCSDebugUIMessages.ContextMenu_copyToMemory_label);
                    manager.add(copyToMemoryMenu);

                    // Add copy selection to memory
                    copyToMemoryMenu.add(copySelectedDataToMemoryAction);
                    // Copy-to-memory needs a connected target and, for the selection variant, a
                    // non-empty selection.
                    copySelectedDataToMemoryAction.setEnabled((isTargetConnected()
                        && fRendering.getSelection().hasSelection()) && writeAccessAllowed);

                    // Add copy all to memory action
                    copyToMemoryMenu.add(copyAllDataToMemoryAction);
                    copyAllDataToMemoryAction.setEnabled(isTargetConnected()
                        && writeAccessAllowed);
                }
                manager.add(loadMemoryAction);
                manager.add(saveMemoryAction);
                manager.add(fillMemoryAction);

                // Add the print and print all in its own submenu
                MenuManager printMenu = new MenuManager(DebugUIMessages.PrintViewTabAction_title);
                manager.add(printMenu);

                // Add print selection
                printMenu.add(printSelectedDataAction);
                printSelectedDataAction.setEnabled(fRendering.getSelection().hasSelection());

                // Add print all action
                printMenu.add(printAllDataAction);

                // The reference-buffer submenu is hidden while the sliding window is enabled.
                if (!((MemoryRenderingControl)fRendering).isSlidingWindowEnabled()) {
                    // Create the reference buffer menu
                    MenuManager referenceBufferMenu = new MenuManager(
                        CCSDebugUIMessages.ContextMenu_referenceBuffer_label);
                    referenceBufferMenu.add(configureReferenceBufferAction);
                    configureReferenceBufferAction.setEnabled(readAccessAllowed && !isLocked());
                    referenceBufferMenu.add(enableReferenceBufferAction);
                    // Enabling needs a configured buffer, meaning both start and end are set.
                    enableReferenceBufferAction
                        .setEnabled(readAccessAllowed
                            && !isLocked()
                            // Configured?
                            && (((MemoryRenderingControl)fRendering)
                                .getReferenceBufferStart() != null)
                            && (((MemoryRenderingControl)fRendering)
                                .getReferenceBufferEnd() != null));
                    enableReferenceBufferAction.setChecked(((MemoryRenderingControl)fRendering)
                        .isReferenceBufferEnabled());
                    referenceBufferMenu.add(captureReferenceBufferAction);
                    // Capture is available only when the enable entry is both enabled and checked.
                    captureReferenceBufferAction.setEnabled(readAccessAllowed && !isLocked()
                        && enableReferenceBufferAction.isEnabled()
                        && enableReferenceBufferAction.isChecked());
                    manager.add(referenceBufferMenu);
                }

                // Configure and enable tiler display
                MenuManager tilerMenu = new MenuManager(CCSDebugUIMessages.ContextMenu_tilerDisplay_label);
                tilerMenu.add(configureTilerDisplayAction);
                tilerMenu.add(enableTilerDisplayAction);
                // A tiler width of 0 means the tiler has not been configured yet, so the enable
                // toggle stays disabled until the configure dialog sets one.
                enableTilerDisplayAction
                    .setChecked(((MemoryRenderingControl)fRendering).isTilerDisplayEnabled());
                enableTilerDisplayAction
                    .setEnabled(((MemoryRenderingControl)fRendering).getTilerDisplayWidth() > 0);
                manager.add(tilerMenu);

                // add separator
                manager.add(new Separator());

                manager.add(refreshAction);
                // The refresh action works out its own enablement.
                refreshAction.updateEnablement();
            }
        });
    }

    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering#activated ()
     */
    @Override
    public void activated() {
        super.activated();

        // While this rendering is active, a new copy-selection action replaces the view's global
        // copy handler; the previous handler is kept so deactivated can restore it.
        IAction defaultAction = new CopyAction(fRendering, false);
        IWorkbenchPartSite site = getMemoryRenderingContainer().getMemoryRenderingSite().getSite();
        if (site instanceof IViewSite) {
            IActionBars actionBars = ((IViewSite)site).getActionBars();
            if (actionBars != null) {
                fCopyActionHandler = actionBars
                    .getGlobalActionHandler(ActionFactory.COPY.getId());
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), defaultAction);
            }
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering#deactivated ()
     */
    @Override
    public void deactivated() {
        IWorkbenchPartSite site = getMemoryRenderingContainer().getMemoryRenderingSite().getSite();
        if (site instanceof IViewSite) {
            IActionBars actionBars = ((IViewSite)site).getActionBars();

            if (actionBars != null) {
                // The saved handler is restored before the superclass deactivation runs.
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), fCopyActionHandler);
            }
        }
        super.deactivated();
    }

    public void setWarning(String text) {
        // A null text hides the warning icon.
        setWarning(text, null);
    }

    private void setVirtualPhysicalViewInfo() {
        // Uses the same test that decided whether the view icon label was created, so the label
        // exists when its tooltip is set.
        if (isVirtualMemorySupported()) {
            fVirtualPhysicalMemoryViewInfo
                .setToolTipText(getVirtualPhysicalViewLabel(getVirtualPhysicalView()));
        }
    }

    /**
     * @param text
     * @param additionalInfo
     */
    public void setWarning(final String text, final String additionalInfo) {
        // Runs asynchronously on the display thread, so it may be called from any thread. Null
        // text becomes empty, and empty text hides the icon. Any exception, such as a label that
        // was never created, is swallowed.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                String warning = ""; //$NON-NLS-1$

                if (text != null) {
                    warning = text;
                }

                //
                // Deal with the disposed case
                //
                try {
                    if (!fWarningInfo.isDisposed()) {
                        fWarningInfo.setToolTipText(warning);
                        fWarningInfo.setVisible((warning.length() == 0) ? false : true);
                    }
                }
                catch (Exception e) {
                    // ignored
                }

            }
        });
    }

    /**
     * @see IRepositionableMemoryRendering#goToAddress(BigInteger)
     */
    public void goToAddress(BigInteger address, String expression) throws DebugException {
        // The expression is stored before navigating so later track-expression refreshes
        // re-evaluate it.
        setExpression(expression);
        goToAddress(address);
    }

    private void setExpression(String expression) {
        fExpression = expression;
    }

    /**
     * Reapplies preferences because a locked rendering draws with the system widget background,
     * then refreshes, which refreshRenderingContent skips while locked.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        applyPreferences();
        refreshRenderingContent();
    }

    /**
     * Sets the continuous refresh mode on this rendering.
     *
     * @param enabled
     *            continuous refresh mode on/off indicator. <code>true</code> means turning on and <code>false</code>
     *            means turning off.
     */
    public void setContinuousRefresh(boolean enabled) {
        // The flag is kept so createControl can pass it on; the cast requires fRendering to
        // already be a MemoryRenderingControl.
        continuousRefreshEnabled = enabled;
        ((MemoryRenderingControl)fRendering).setContinuousRefresh(enabled);
    }

    /**
     * Returns the current status of continuous refresh mode.
     *
     * @return boolean indicating the mode the memory rendering's continuous refresh mode is set to.
     */
    public boolean isContinuousRefreshEnabled() {
        return continuousRefreshEnabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTargetConnected(boolean allow) {
        targetConnected = allow;
    }

    public boolean isTargetConnected() {
        return targetConnected;
    }

    public boolean isQValueEnabled() {
        // Unlike the getters around it, there is no null check here, so it needs
        // configureRendering to have run.
        return configOptions.isQValueEnabled();
    }

    public void enableMemoryAnalysis(boolean enabled) {
        // Updates the local option and pushes the analyzer settings to the server; it does nothing
        // before configureRendering.
        if (configOptions == null) {
            return;
        }
        configOptions.enabledMemoryAnalysis(enabled);
        setClientCfgOptionMemoryAnalyzerOption();
    }

    public boolean isMemoryAnalysisEnabled() {
        if (configOptions == null) {
            return false;
        }

        return configOptions.isMemoryAnalysisEnabled();
    }

    public boolean isMemoryAnalysisSupported() {
        if (configOptions == null) {
            return false;
        }

        // Memory analysis counts as supported only in the CPU view.
        if (configOptions.isMemoryAnalysisSupported()
            && (getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)) {
            return true;
        }
        return false;
    }

    public boolean isSymbolDisplayed() {
        if (configOptions == null) {
            return false;
        }

        // Symbols are shown only when the option is on and the tiler is not showing tiled data.
        if (configOptions.isSymbolDisplayed() && isSymbolSupported()) {
            return true;
        }
        return false;
    }

    public boolean isSymbolSupported() {
        // Returns false only when the tiler display is on and showing tiled data.
        return !(((MemoryRenderingControl)fRendering).isTilerDisplayEnabled())
            || !(((MemoryRenderingControl)fRendering).getShowTiledData());
    }

    public boolean isMemoryAttributesDisplayed() {
        if (configOptions == null) {
            return false;
        }

        return configOptions.isMemoryAttributesDisplayed();
    }

    public void enableBackgroundCacheColorMode(boolean enabled) {
        if (configOptions == null) {
            return;
        }

        configOptions.enableBackgroundCacheColorMode(enabled);
    }

    public boolean isBackgroundCacheColorModeEnabled() {
        if (configOptions == null) {
            return false;
        }

        // Background coloring counts as enabled only in the CPU view, whatever the stored option
        // says.
        if (configOptions.isBackgroundCacheColorModeEnabled()
            && (getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)) {
            return true;
        }
        return false;
    }

    public void enableCacheBoundaryMarkerMode(boolean enabled) {
        if (configOptions == null) {
            return;
        }

        configOptions.enableCacheBoundaryMarkerMode(enabled);
    }

    public boolean isCacheBoundaryMarkerModeEnabled() {
        if (configOptions == null) {
            return false;
        }

        // Markers count as enabled only in the CPU view.
        if (configOptions.isCacheBoundaryMarkerModeEnabled()
            && (getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW)) {
            return true;
        }
        return false;
    }

    public boolean isTrackExpressionEnabled() {
        if (configOptions == null) {
            return false;
        }

        return configOptions.isTrackExpressionEnabled();
    }

    public BigInteger getExpressionAddress() throws DebugException {
        BigInteger address = null;
        // With no stored expression the result is null.
        if (fExpression != null) {
            try {
                // Force synchronous evaluation
                String addressString = TIMemoryUIUtil.syncEvaluateExpressionToString(fExpression, fTdm);
                // Long.decode accepts hex with 0x or #, octal with a leading 0 and decimal; for
                // example "0x2000" gives 8192. Text it cannot parse, including values outside the
                // signed long range, ends in a NumberFormatException that is turned into a
                // DebugException naming the expression.
                address = new BigInteger(Long.decode(addressString).toString());

            }
            catch (NumberFormatException e) {
                // Failed to do the expression evaluation
                IStatus status = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", 0, //$NON-NLS-1$
                    "Failed to evaluate the expression: " + fExpression + "\n" + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
                    null);

                throw new DebugException(status);
            }
            catch (Exception e) {
                // Some other error occurred - Percolate it up
                IStatus status = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", 0, //$NON-NLS-1$
                    e.getMessage(), null);

                // Any other failure is wrapped with its own message.
                throw new DebugException(status);
            }
        }
        return address;
    }

    public int getMemoryPageNumber() {
        return fMemoryPage;
    }

    /**
     * Follows thread context, then memory DM context, then server, returning null as soon as a
     * step is missing.
     */
    public IMemoryServer getMemoryServer() {
        if (null == fTdm) {
            return null;
        }

        MemoryDMContext dmc = fTdm.getMemoryDMContext();

        IMemoryServer memoryServer = null;

        if (dmc != null) {
            memoryServer = dmc.getMemoryServer();
        }
        return memoryServer;
    }

    public ClientConfigOptions getMemoryServerConfigOptions() {
        // The first non-null result is cached; a null result is looked up again on the next call.
        if ((clientCfgOptions == null) && (null != fTdm)) {
            MemoryDMContext dmc = fTdm.getMemoryDMContext();

            if (dmc != null) {
                clientCfgOptions = dmc.getMemoryServerClientConfigOptions();
            }
        }
        return clientCfgOptions;
    }

    /**
     * Does nothing until the client options have been fetched. Otherwise it pulls updates from the
     * factory and then, on the display thread, rebuilds the options, the toolbar and the formatted
     * display in that order.
     */
    public void updateMemoryServerConfigOptions() {
        if (clientCfgOptions != null) {
            clientCfgOptions.getUpdatesFromFactory();

            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    configureRendering();
                    updateRenderingActionBarControls();
                    ((MemoryRenderingControl)fRendering).changeDisplayFormat(true);
                }
            });
        }
    }

    private void setClientCfgOptionBackgroundColoringMode() {
        if (getMemoryServerConfigOptions() != null) {
            // Copies the local background coloring mode into the server's memory-level visibility
            // mode.
            getMemoryServerConfigOptions().setMemoryLevelVisibilityMode(getBackgroundCacheColorMode());
        }
    }

    private void setClientCfgOptionCacheLineMarkerMode() {
        EnumMemoryLevelIndex cacheBoundaryMarkerMode = getCacheBoundaryMarkerMode();
        // One-element holder that receives any error text from setCurrentIndex; it is not read
        // afterwards.
        String[] errString = new String[] { "" }; //$NON-NLS-1$

        if (getMemoryServerConfigOptions() != null) {
            for (IConfigOption cfgOption : getMemoryServerConfigOptions()) {
                if (cfgOption instanceof IConfigOption_ListOfStrings) {
                    IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings)cfgOption;

                    // The marker option is found by its name among the list-of-strings options.
                    if (cfgOption_los.getName().equals("Cache Line Boundary Markers")) {

                        // The list index is taken from the memory-level enum's index, so the
                        // option's entries must follow that order.
                        cfgOption_los.setCurrentIndex(cacheBoundaryMarkerMode.getIndex(), errString);
                    }
                }
            }
        }
    }

    /**
     * Finds the first memory-analysis option that has nested options and sets its enabled state
     * and value from configOptions. When analysis is on, it also copies the stored analyzer flags
     * to the nested options in order, so the flag array must have at least as many entries as
     * there are nested options.
     */
    private void setClientCfgOptionMemoryAnalyzerOption() {
        if (configOptions == null) {
            return;
        }

        Boolean[] memoryAnalyzerFlags = configOptions.getMemoryAnalyzersEnableOption();
        int count = 0;

        if (getMemoryServerConfigOptions() != null) {
            // Walk the config option list, find the MemoryAnalyzerOption
            for (IConfigOption cfgOption : getMemoryServerConfigOptions()) {
                if (cfgOption instanceof ConfigOption_MemoryAnalysisEnable) {
                    // Only the memory analysis option with nested analyzer options is handled
                    if (cfgOption.hasNestedConfigOptionList()) {
                        // Enable/disable the parent option
                        cfgOption.setIsOptionEnabled(configOptions.isMemoryAnalysisEnabled());
                        ((ConfigOption_Boolean)cfgOption)
                            .setCurrentValue(configOptions.isMemoryAnalysisEnabled());

                        // When analysis is off, the nested options are left as they are and only
                        // the parent is disabled.
                        if (configOptions.isMemoryAnalysisEnabled()) {
                            // Set each nested analyzer from the stored flags
                            for (IConfigOption option : cfgOption.getNestedConfigOptionList()) {

                                option.setIsOptionEnabled(memoryAnalyzerFlags[count]);
                                ((ConfigOption_Boolean)option)
                                    .setCurrentValue(memoryAnalyzerFlags[count++]);
                            }
                        }
                        // Only the first matching analysis option is updated.
                        break;
                    }

                }
            }
        }
    }

    /**
     * Collects the memory-level options nested under the option named "Memory Level Coloring
     * Options", keeping the server's order; an empty array means no server options or no such
     * levels.
     */
    public IConfigOption_MemoryLevelEnable[] getCacheMemoryNames() {
        ArrayList<IConfigOption_MemoryLevelEnable> names = new ArrayList<IConfigOption_MemoryLevelEnable>();

        ClientConfigOptions configOptions = getMemoryServerConfigOptions();
        if (configOptions == null) {
            // Return an array of zero length
            return new IConfigOption_MemoryLevelEnable[0];
        }

        // Search for the memory level coloring options
        for (IConfigOption cfgOption : clientCfgOptions) {
            if (cfgOption instanceof IConfigOption_ListOfStrings) {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings)cfgOption;

                // Find the list of memory level config options
                if (cfgOption_los.getName().equals("Memory Level Coloring Options")) {
                    // A coloring list without nested options adds nothing.
                    if (cfgOption_los.hasNestedConfigOptionList()) {
                        for (IConfigOption option : cfgOption_los.getNestedConfigOptionList()) {
                            if (option instanceof IConfigOption_MemoryLevelEnable) {
                                names.add((IConfigOption_MemoryLevelEnable)option);
                            }
                        }

                    }
                }
            }
        }
        if (names == null) {
            // Return an array of zero length
            return new IConfigOption_MemoryLevelEnable[0];
        }

        return names.toArray(new IConfigOption_MemoryLevelEnable[names.size()]);
    }

    /**
     * @param index
     * @param byPass
     */
    public void setMemoryLevelByPass(EnumMemoryLevelIndex index, boolean byPass) {
        // Sets the bypass flag on the first memory level whose index matches and refreshes the
        // rendering; an unknown index or missing server options changes nothing.
        ClientConfigOptions configOptions = getMemoryServerConfigOptions();

        if (configOptions == null) {
            return;
        }

        // Search for the memory level coloring options
        for (IConfigOption cfgOption : clientCfgOptions) {
            if (cfgOption instanceof IConfigOption_ListOfStrings) {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings)cfgOption;

                // Find the list of memory level config options
                if (cfgOption_los.getName().equals("Memory Level Coloring Options")) {
                    if (cfgOption_los.hasNestedConfigOptionList()) {
                        for (IConfigOption option : cfgOption_los.getNestedConfigOptionList()) {
                            if (option instanceof IConfigOption_MemoryLevelEnable) {
                                if (((IConfigOption_MemoryLevelEnable)option).getMemoryLevelIndex()
                                    .equals(index)) {
                                    // found it
                                    ((IConfigOption_MemoryLevelEnable)option).setIsBypassed(byPass);

                                    // Redraw the panes
                                    fRendering.refresh();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setDataPaneDisplayFormat(final DisplayFormatTypeInfo displayFormat, boolean refresh) {
        // The layout update is requested only when refreshing to a different format with the same
        // data size; for example 4-byte hex to 4-byte decimal gives true, while 4-byte to 2-byte
        // gives false. Because of the short-circuit, dataPanedisplayFormat is read only when
        // refresh is true, so the first call, made with refresh false, works while it is still
        // null.
        boolean updateLayout = refresh
            && (dataPanedisplayFormat.getDataSize() == displayFormat.getDataSize())
            && !dataPanedisplayFormat.equals(displayFormat);

        // Save the display format
        dataPanedisplayFormat = displayFormat;

        // Save the default display format
        MemoryViewManager.INSTANCE.setDefaultDisplayFormat(fTdm, getMemoryPageNumber(),
            displayFormat.dataFormatType.getDisplayString());

        // Update the Q value
        if (configOptions != null) {
            // Q-value support depends on the chosen format, so switching formats can enable or
            // disable it.
            configOptions.enableQValue(displayFormat.isQValueSupport());
        }

        // Update the display
        if (fRendering != null) {
            ((MemoryRenderingControl)fRendering).setBytesPerColumn(displayFormat.getDataSize());

            // With refresh, the reference buffer is captured before the display-format change so
            // the comparison uses the new format.
            if (refresh) {
                ((MemoryRenderingControl)fRendering).captureReferenceBuffer();
                ((MemoryRenderingControl)fRendering).changeDisplayFormat(updateLayout);
            }
        }
    }

    /**
     * Chooses the first hex format whose data size equals the target word size, falls back to the
     * first supported format, and applies it without refreshing. It returns early and leaves the
     * format null while the list is still empty.
     */
    public void setDefaultDisplayFormat() {
        // May have gotten called before the display entry list was created
        if (fSupportedDisplayFormats.isEmpty()) {
            return;
        }

        DisplayFormatTypeInfo displayFormat = null;

        // Get the default display format
        MemoryViewManager.INSTANCE.getDefaultDisplayFormat(fTdm, getMemoryPageNumber());

        // Now get a word size and hex and set that display format for this rendering
        if (displayFormat == null) {
            getWordSize();

            // For example, with a word size of 4, the first TI_STYLE_HEX entry whose data size is
            // 4 is chosen.
            for (DisplayFormatTypeInfo displayFormatInfo : fSupportedDisplayFormats) {
                // Look for Hex and a word size
                if (displayFormatInfo.getFormatType().equals(EnumStringFormatStyle.TI_STYLE_HEX)
                    && (displayFormatInfo.getDataSize() == getWordSize())) {
                    displayFormat = displayFormatInfo;
                    break;
                }
            }
        }

        // Fall back to the first supported format when no hex word-size format exists
        if (displayFormat == null) {
            displayFormat = fSupportedDisplayFormats.get(0);
        }

        // Now set it
        setDataPaneDisplayFormat(displayFormat, false);
    }

    /**
     * @return ThreadDMContext object associated with this view
     */
    public ThreadDMContext getThreadDMContext() {
        return fTdm;
    }

    /**
     * With a thread context, the addressable size comes from the debug context and memory page
     * instead of the superclass.
     */
    @Override
    public int getAddressableSize() {
        if (null == fTdm) {
            return super.getAddressableSize();
        }

        return DebugUIUtils.getAddressableSize(fDebugContext, fMemoryPage);
    }

    @Override
    public int getAddressSize() {
        if (null == fTdm) {
            return super.getAddressSize();
        }

        // Bits are rounded up to whole bytes; for example 32 bits gives 4 and 36 bits gives 5.
        return (int)Math.ceil((double)DebugUIUtils.getAddressSizeInBits(fDebugContext, fMemoryPage,
            getVirtualPhysicalView()) / 8);
    }

    public int getAddressSizeInBits() {
        if (null == fTdm) {
            // Without a thread context, the superclass byte count is converted to bits.
            return super.getAddressSize() * 8;
        }

        return DebugUIUtils.getAddressSizeInBits(fDebugContext, fMemoryPage,
            getVirtualPhysicalView());
    }

    /**
     * Word size for the current memory page; setDefaultDisplayFormat matches data sizes against
     * it.
     */
    public int getWordSize() {
        return DebugUIUtils.getWordSize(fDebugContext, fMemoryPage);
    }

    /**
     * Fills the format on first use, so callers get a value once the format list has been filled.
     */
    public DisplayFormatTypeInfo getDataPaneDisplayFormat() {
        if (dataPanedisplayFormat == null) {
            setDefaultDisplayFormat();
        }

        return dataPanedisplayFormat;
    }

    /**
     * Before any format is chosen the target word size is used, so columns still get a sensible
     * width.
     */
    public int getDisplayFormatDataSize() {
        if (dataPanedisplayFormat == null) {
            return getWordSize();
        }
        else {
            return dataPanedisplayFormat.getDataSize();
        }
    }

    /**
     * Gets the memory level flags for the rendering.
     *
     * @return 8 if any memory level is currently bypassed, otherwise 0
     */
    public int getMemoryLevelEnabledFlags() {
        // Only the first memory-level visibility option list is checked; without one, or without
        // server options, the result is 0.
        ClientConfigOptions configOptions = getMemoryServerConfigOptions();

        if (configOptions == null) {
            return 0;
        }

        // Search for the memory level coloring options
        for (IConfigOption cfgOption : clientCfgOptions) {
            if (cfgOption instanceof IConfigOption_ListOfStrings) {
                IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings)cfgOption;

                // Find the list of memory level config options
                if (cfgOption_los instanceof ConfigOption_MemoryLevelVisibilityOptionList) {
                    return ((ConfigOption_MemoryLevelVisibilityOptionList)cfgOption_los).isAnyMemoryLevelBypassed() ? 8
                        : 0;
                }
            }
        }

        return 0;
    }

    /**
     * Allocates ALL colors.
     */
    public void allocateColors() {
        // Values are shared colors from the JFace color registry; dispose only clears this map and
        // disposes none of them. Each key listed here becomes a property that propertyChange
        // treats as a color change.
        colorPreferences.put("com.ti.ccstudio.debug.ui.changedTextFontColor", JFaceResources
            .getColorRegistry().get("com.ti.ccstudio.debug.ui.changedTextFontColor"));

        colorPreferences.put("com.ti.ccstudio.debug.ui.symbolFontColor",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.symbolFontColor"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.inaccessibleMemory",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.inaccessibleMemory"));

        // Allocate the memory level colors
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory1",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory1"));

        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory2",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory2"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory3",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory3"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory4",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory4"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.internalMemory5",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.internalMemory5"));
        colorPreferences.put("com.ti.ccstudio.debug.ui.externalMemory",
            JFaceResources.getColorRegistry().get("com.ti.ccstudio.debug.ui.externalMemory"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorText", JFaceResources
            .getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorText"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker",
            JFaceResources.getColorRegistry().get(
                "com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorBackground", JFaceResources
            .getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorBackground"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorEdit", JFaceResources
            .getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorEdit"));

        colorPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.colorSelection", JFaceResources
            .getColorRegistry().get("com.ti.ccstudio.memory.ui.view.rendering.colorSelection"));
    }

    /**
     * Allocates the text font and the bold memory analysis font.
     */
    public void allocateFonts() {
        // The plain text font is the registry's shared instance.
        fontPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.fontText",
            JFaceResources.getFont("com.ti.ccstudio.memory.ui.view.rendering.fontText"));

        // Derive a bold font for the memory analysis display
        FontData data = JFaceResources.getFont("com.ti.ccstudio.memory.ui.view.rendering.fontText")
            .getFontData()[0];
        data.setStyle(SWT.BOLD);

        // The bold font is created here and owned by this class; handleFontChange and dispose
        // dispose it.
        Font font = new Font(Display.getDefault(), data);

        fontPreferences.put("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText", font);
    }

    /**
     * Returns the color object for the passed in preference ID.
     *
     * @param PrefId
     * @return
     */
    public Color getColorPreference(String PrefId) {
        // Unknown IDs return null.
        return colorPreferences.get(PrefId);

    }

    /**
     * Same level-to-color rules as applyColor, except that levels without a case, and null, get
     * the plain background color.
     */
    public Color getCacheLevelHightColor(EnumMemoryLevelIndex cacheLevel) {
        Color color = null;

        if ((cacheLevel == EnumMemoryLevelIndex.L1D) || (cacheLevel == EnumMemoryLevelIndex.L1)) {
            color = getColorBackgroundL1D();
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L1P) {
            color = getColorBackgroundL1P();
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L2) {
            color = getColorBackgroundL2();
        }
        else if (cacheLevel == EnumMemoryLevelIndex.L2_SHARED) {
            color = getColorBackgroundL2Shared();
        }
        else if ((cacheLevel == EnumMemoryLevelIndex.L3) || (cacheLevel == EnumMemoryLevelIndex.L3_SHARED)) {
            color = getColorBackgroundL3();
        }
        else if (cacheLevel == EnumMemoryLevelIndex.EXTERNAL) {
            color = getColorBackgroundExternal();
        }
        else {
            color = getColorBackground();
        }

        return color;
    }

    public Color getColorBackground() {
        // A locked rendering always uses the system widget background, whatever the preference
        // says.
        if (isLocked()) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorBackground");
    }

    public Color getColorChanged() {
        return getColorPreference("com.ti.ccstudio.debug.ui.changedTextFontColor");
    }

    public Color getColorEdit() {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorEdit");
    }

    public Color getColorSelection() {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorSelection");
    }

    public Color getColorText() {
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorText");
    }

    public Color getColorTextAlternate() {
        return getColorText();
    }

    public Color getColorLabel() {
        return getColorPreference("com.ti.ccstudio.debug.ui.symbolFontColor");
    }

    public Color getColorInaccessible() {
        return getColorPreference("com.ti.ccstudio.debug.ui.inaccessibleMemory");
    }

    /**
     * The internal-level getters fall back to the plain background when coloring is off or the
     * view is not the CPU view; the external color below does not.
     */
    public Color getColorBackgroundL1D() {
        if (!isBackgroundCacheColorModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory1");
    }

    public Color getColorBackgroundL1P() {
        if (!isBackgroundCacheColorModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory2");
    }

    public Color getColorBackgroundL2() {
        if (!isBackgroundCacheColorModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory3");
    }

    public Color getColorBackgroundL2Shared() {
        if (!isBackgroundCacheColorModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory4");
    }

    public Color getColorBackgroundL3() {
        if (!isBackgroundCacheColorModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory5");
    }

    /**
     * The external color is returned even when coloring is off.
     */
    public Color getColorBackgroundExternal() {
        return getColorPreference("com.ti.ccstudio.debug.ui.externalMemory");
    }

    public Color getColorCacheBoundaryMarker() {
        // With markers off, markers are drawn in the background color.
        if (!isCacheBoundaryMarkerModeEnabled()) {
            return getColorBackground();
        }
        return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker");
    }

    /**
     * @return
     */
    public Font getFont() {
        return fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.fontText");
    }

    public Font getMemoryAnalysisFont() {
        return fontPreferences.get("com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText");
    }

    /**
     * 0 before configureRendering has run.
     */
    public short getQValue() {
        if (configOptions == null) {
            return 0;
        }

        return configOptions.getQValue();
    }

    /**
     * NONE before configureRendering has run.
     */
    public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode() {
        if (configOptions == null) {
            return EnumMemoryLevelVisibilityMode.NONE;
        }

        return configOptions.getBackgroundCacheColorMode();
    }

    /**
     * L1 before configureRendering has run.
     */
    public EnumMemoryLevelIndex getCacheBoundaryMarkerMode() {
        if (configOptions == null) {
            return EnumMemoryLevelIndex.L1;
        }
        return configOptions.getCacheBoundaryMarkerMode();
    }
    /**
     * Empty string before configureRendering has run.
     */
    public String getEditBufferBehaviour() {
        if (configOptions == null) {
            return ""; //$NON-NLS-1$
        }
        return configOptions.getEditBufferBehaviour();
    }

    /**
     * Empty array before configureRendering has run.
     */
    public Boolean[] getMemoryAnalyzersEnableOption() {
        if (configOptions == null) {
            return new Boolean[0];
        }
        return configOptions.getMemoryAnalyzersEnableOption();
    }

    /**
     * @return the current virtual or physical view shown by the memory renderer
     */
    public EnumMemoryViews getVirtualPhysicalView() {
        return currentVirtualPhysicalView;
    }

    /**
     * @return the memory views supported by the memory server
     */
    public Collection<MemoryView> getSupportedMemoryViews() {
        return fSupportedMemoryViews;
    }

    /**
     * @param view
     *            view type
     * @return supported view label for a given view type
     */
    private String getVirtualPhysicalViewLabel(EnumMemoryViews view) {
        // Returns the description of the first supported view matching the given one, or an empty
        // string when views are unknown or none matches.
        Collection memoryViews = getSupportedMemoryViews();
        if (memoryViews != null) {
            Iterator iterator = memoryViews.iterator();
            while (iterator.hasNext()) {
                MemoryView memoryView = (MemoryView)iterator.next();
                if (memoryView.getView() == view) {
                    return memoryView.getDescription();
                }
            }
        }
        return "";
    }

    /**
     * @return image referring to the rendering's image
     */
    public Image getRenderingImage() {
        return fImage;
    }

    /**
     * Sets the virtual or physical view shown by the memory renderer.
     *
     * @param view
     * @param forceRefresh
     */
    public void setVirtualPhysicalView(EnumMemoryViews view, boolean forceRefresh) {
        // Nothing changes unless more than one view is supported. The block end address is reset
        // and the display reformatted on every call, while the toolbar and tooltip are rebuilt
        // only when the view actually changes.
        if (isVirtualMemorySupported()) {
            // Check to see if it is really a change
            boolean viewChanged = currentVirtualPhysicalView == view ? false : true;

            // The new view is stored before the control recomputes its end address, because
            // address sizes depend on the view.
            currentVirtualPhysicalView = view;

            // Get the rendering - update the current context
            ((MemoryRenderingControl)fRendering).setMemoryBlockEndAddress();

            // The set of memory levels can differ between views, so the toolbar is rebuilt.
            if (viewChanged) {
                // May be a possible change in the memory level configurations
                updateRenderingActionBarControls();

                // Now update the view info tooltip
                setVirtualPhysicalViewInfo();
            }

            // Update the display
            ((MemoryRenderingControl)fRendering).changeDisplayFormat(true);
        }
    }

    /**
     * Set the memory page number
     *
     * @param page
     */
    private void setMemoryPageNumber(int page) {
        // Negative page numbers are ignored and the previous page is kept.
        if (page >= 0) {
            fMemoryPage = page;
        }
    }

    /**
     * @return boolean isVirtualMemorySupported
     */
    public boolean isVirtualMemorySupported() {
        // Needs a reachable server and more than one supported view; a single view means there is
        // nothing to switch.
        if (getMemoryServer() == null) {
            return false;
        }

        if (fSupportedMemoryViews.size() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public Control getControl() {
        if (null == fTdm) {
            return super.getControl();
        }

        return topControl;
    }

    /**
     * Always the superclass control, without the toolbar.
     */
    public Control getRenderingControl() {
        return super.getControl();
    }

    @Override
    public String getLabel() {
        // Makes the tab title contain the unique name. The rendering type's label is replaced
        // first; if the name is still missing, the text between the first < and > is replaced, or
        // " <name>" is appended when no such pair exists. For example "Block <X>" becomes "Block
        // <name>" and "Block" becomes "Block <name>".
        String label = super.getLabel();

        IMemoryRenderingType type = DebugUITools.getMemoryRenderingManager()
            .getRenderingType(getRenderingId());
        if (type != null) {
            String preName = type.getLabel();
            if (preName != null) {
                // replaceFirst treats the old text as a regular expression, so characters special
                // in regular expressions are matched as patterns.
                label = label.replaceFirst(preName, fUniqueId);
            }
        }
        if (!label.contains(fUniqueId)) {
            int start = label.indexOf("<");
            int end = label.indexOf(">");
            // A > that comes before the first < does not count as a pair, and the name is appended
            // instead.
            if (start >= 0 && end > start) {
                String preName = label.substring(start + 1, end);
                if (preName != null) {
                    label = label.replaceFirst(preName, fUniqueId);
                }
            } else {
                label += " <";
                label += fUniqueId;
                label += ">";
            }
        }

        return label;
    }

    public String getUniqueID() {
        return fUniqueId;
    }

    /**
     * @see org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering#becomesVisible()
     */
    @Override
    public void becomesVisible() {
        // The warning is cleared each time the rendering becomes visible.
        super.becomesVisible();
        setWarning(null);
        // Content is refreshed only when an expression was stored by goToAddress.
        if ((fExpression != null) && (fExpression.length() > 0)) {
            // Try to go to expression
            refreshRenderingContent();
        }

    }

    public void processTrackExpression() {

        // Runs later on the display thread, and only if the rendering is then unlocked and
        // visible. It asks the MemoryBrowser to go to the stored expression in the stored memory
        // space, so the expression is evaluated again.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                // Only do this if the memory rendering is enabled
                if (!isLocked() && isVisible()) {
                    setWarning(null);

                    IWorkbenchPart viewPart = getMemoryRenderingContainer().getMemoryRenderingSite()
                        .getSite().getPart();

                    if (viewPart instanceof MemoryBrowser) {
                        ((MemoryBrowser)viewPart).performGo(false, fExpression, fMmemorySpaceID);
                    }
                }
            }
        });
    }

    /**
     * Does nothing while locked. With expression tracking on it re-evaluates the expression;
     * otherwise it uses the control's refresh action, which also recaptures the reference buffer.
     */
    private void refreshRenderingContent() {
        // Update the content - don't update when this view is locked
        if (!locked) {
            // Now go to the same location as before
            if (isTrackExpressionEnabled()) {
                // Refresh the display with re-evaluated expression
                processTrackExpression();
            }
            else {
                // Need to use this method instead of refresh so as to recapture a new
                // reference buffer

                ((MemoryRenderingControl)fRendering).handleRefreshAction();
            }
        }
    }

    /**
     * Returns the live list the combo indices depend on, not a copy.
     */
    public ArrayList<DisplayFormatTypeInfo> getSupportedDisplayFormats() {
        return fSupportedDisplayFormats;
    }

    /**
     * @param memPageName
     * @return
     */
    public DataTypeFormat[] getSupporteDisplayTypes(String memPageName) {
        // Without a page name, page 0 is used.
        int memPageNum = 0;

        if (memPageName != null) {
            memPageNum = DebugUIUtils.getMemoryPageNumber(fDebugContext, memPageName);
        }
        // Needs a reachable memory server; there is no null check here.
        List<DataTypeFormat> supportedFormats = getMemoryServer().getSupportedTypes(
            (short)memPageNum);

        return supportedFormats.toArray(new DataTypeFormat[supportedFormats.size()]);
    }

    /**
     * @return
     */
    public String[] getGotoAddressHistory() {
        // Get the memory viewer interface
        IWorkbenchPart viewPart = getMemoryRenderingContainer().getMemoryRenderingSite()
            .getSite().getPart();
        // The address bar widget is looked up as data stored on the MemoryBrowser control under
        // the decorator's property key; an empty array is returned when it is not found.
        if (viewPart instanceof MemoryBrowser) {
            // The owning part is a memory viewer interface which wraps
            // the memory rendering
            Control control = ((MemoryBrowser)viewPart).getControl();

            // If the control is non-null, the widget is the
            // first widget level parsed from the top
            if (control != null) {
                MemoryViewAddressBarWidget gotoAddressWidget;
                Object obj = control.getData(MemoryViewDecorator.GOTOADDRESS_WIDGET_PROP);
                if (obj instanceof MemoryViewAddressBarWidget) {
                    gotoAddressWidget = (MemoryViewAddressBarWidget)obj;
                    return gotoAddressWidget.getHistory();
                }
            }
        }

        return new String[0];
    }

    /**
     * @return
     */
    public Menu getGotoAddressHistoryMenu() {
        // Get the memory viewer interface
        IWorkbenchPart viewPart = getMemoryRenderingContainer().getMemoryRenderingSite()
            .getSite().getPart();
        // Same lookup as getGotoAddressHistory, but returns the widget's history menu.
        if (viewPart instanceof MemoryBrowser) {
            // The owning part is a memory viewer interface which wraps
            // the memory rendering
            Control control = ((MemoryBrowser)viewPart).getControl();

            // If the control is non-null, the widget is the
            // first widget level parsed from the top
            if (control != null) {
                MemoryViewAddressBarWidget gotoAddressWidget;
                Object obj = control.getData(MemoryViewDecorator.GOTOADDRESS_WIDGET_PROP);
                if (obj instanceof MemoryViewAddressBarWidget) {
                    gotoAddressWidget = (MemoryViewAddressBarWidget)obj;
                    return gotoAddressWidget.getHistoryMenu();
                }
            }
        }
        // Null when the host is not a MemoryBrowser or no address bar widget is found.
        return null;
    }

}
