package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.Pair;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointFactory;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.InternalTextProcessing;
import com.ti.ccstudio.debug.internal.core.Address;
import com.ti.ccstudio.debug.internal.ui.breakpoint.INewBreakpointListener;
import com.ti.ccstudio.debug.internal.ui.breakpoint.NewBpMenuException;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.NewAdvancedBreakpointDialog;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.NewBreakpointDialog;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.IGetTextOverride;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.WidgetInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInWithPropertyInfo;
import com.ti.ccstudio.debug.service.BreakpointService;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * 
 * NewBpDynamicMenu is the abstract class for the dynamic breakpoint menu
 * implementation.
 * 
 * The menu items are created dynamically from the menu path and id pairs
 * supplied by the subclasses.
 * 
 */
@SuppressWarnings("restriction")
public abstract class NewBpDynamicMenu extends CompoundContributionItem
                       implements INewBreakpointListener, IGetTextOverride {
    
    /**
     * The text to be inserted before the menu items. (If insertTopLevel returns 
     * true)
     */
    protected final String            MENU_PREFIX =  
                                          "Breakpoint (Code Composer Studio)"; 
    
    /**
     * The value used to separate each segment.
     */
    protected final String            MENU_PATH_DELEMITER = "|";
    
    /**
     * The menu to signify a separator.
     */
    protected final String            MENU_SEPARATOR = "<separator>";
    
    /**
     * Static, so the cache is shared by every instance and subclass; each getContributionItems
     * call disposes and rebuilds it, which also discards items built by any other menu.
     */
    private static ArrayList<IContributionItem> fCachedItems =
            new ArrayList<IContributionItem>();
    
    /**
     * Identity-only marker: equals is Object identity, so no real breakpoint info can match it,
     * and isEnabled uses it to grey out the placeholder item.
     */
    private final Object 
    EMPTY_MENU_ID          = new Object();
    
    protected NewBreakpointInfo       fInfo; 
    
    /**
     * Subclasses to override to return the menu text and id.  The id could be 
     * any object such as the NewBreakpointInfo.
     * 
     * @return The list of path and id pair.
     */
    protected abstract Map<Object, String> getMenuPathIdPair();
    
    /**
     * Subclass to return to tell whether a separator should be inserted before
     * the top level menu.
     * 
     * @return true if separator should be inserted before top level menu.
     */
    protected boolean insertSeparatorBefore() { return (false); }
        
    /**
     * Subclass to return to tell whether a separator should be inserted after
     * the top level menu.
     * 
     * @return true if separator should be inserted after top level menu.
     */
    protected boolean insertSeparatorAfter() { return (false); }
    
    /**
     * Subclass to return to tell whether to insert a top level.
     * 
     * @return true if the top level should be inserted.
     */
    protected boolean insertTopLevel() { return (true); }
    
    /**
     * Contribute the menu items.
     * 
     * @return The menu items to be added.
     */
    @Override
    protected IContributionItem[] getContributionItems() {
        IContributionItem[] childrens;
        
        // Items from the previous build are disposed before new ones are made, so the old array
        // returned to the framework must not be reused after this call.
        disposeCachedItems();
        
        /* Get the menu id and path pair from the listener and iterates. */
        Map<Object, String> pathIdPair = getMenuPathIdPair();
        Iterator<Object> idIterator = pathIdPair.keySet().iterator();
        ArrayList<Pair<Object, String>> pairList =
            new ArrayList<Pair<Object, String>>();
        while (idIterator.hasNext()) {
            Object id = idIterator.next();
            String menuPath = pathIdPair.get(id);
            // Sorted by the second element, the menu path, so items appear alphabetically by path
            // rather than in map order.
            pairList.add(new Pair.PairComparableSecond(id, menuPath));
        }
        Pair<Object, String> pairArray[]  = pairList.toArray(
                new Pair[pairList.size()]);
        Arrays.sort(pairArray);

        /* Optional place separator before */
        if (insertSeparatorBefore()) {
            // The separator passes MENU_SEPARATOR as both id and path; doAddItem recognises it by
            // the id string.
            addItem(MENU_SEPARATOR, MENU_SEPARATOR);
        }
        
        /* Add the item to the menu */
        if (pairArray.length != 0) {
            for (Pair<Object, String> p : pairArray) {
                // Adding in sorted order means items sharing a first segment arrive together and
                // attach to the submenu created by the first of them.
                addItem(p.fFirst, p.fSecond);
            }
        } else {
            /* Insert the empty menu item */
            addItem(EMPTY_MENU_ID, (insertTopLevel() ? MENU_PREFIX + MENU_PATH_DELEMITER : "") + 
                    "(No new breakpoint avaliable)");
        }
        
        /* Optionally place separator after */
        if (insertSeparatorAfter()) {
            addItem(MENU_SEPARATOR, MENU_SEPARATOR);
        }

        /* Put together the menu and return it */
        childrens = fCachedItems.toArray(new IContributionItem[fCachedItems.size()]);
           
        // The array holds only top-level items; nested items live inside the MenuManagers in it.
        return (childrens);
    }
    
    /**
     * Dispose the cached menu items.
     */
    private void disposeCachedItems() {
        for (IContributionItem i : fCachedItems) {
            doDiposeCachedItems(i);
        }

        fCachedItems.clear();
    }
    
    /**
     * Perform the dispose in recursive fashion.
     * 
     * @param item The object to be dispose.
     */
    private void doDiposeCachedItems(IContributionItem item) {

        if (item instanceof IMenuManager) {

            // Children are disposed before their manager so nested items from earlier builds are
            // released too.
            for (IContributionItem child : ((IMenuManager)item).getItems()) {
                doDiposeCachedItems(child);
            }

            item.dispose();
        }
        else {
            item.dispose();
        }
    }
    
    /**
     * Add the given id with path to the menu.
     * 
     * @param id The id associated with the menu.
     * @param menuPath The menu path of the menu.
     */
    private synchronized void addItem(Object id, String menuPath) {    
        IMenuManager parent = null;

        // Only the first segment is matched against existing top-level menus; deeper levels are
        // merged in doAddItem.
        String menuLabel = getFirstSegment(menuPath);
        
        if (menuLabel == null) {
            CCSDebugPlugin.log(CCSDebugPlugin.createCoreException(
                    IStatus.ERROR,
                    IStatus.OK,
                    "Failed to add a null label to the dynamic breakpoint menu."));
            return;
        }

        /* Search for the parent */
        for (IContributionItem i : fCachedItems) {
            // Several top-level managers could share a label; the loop keeps the last one and
            // strips the first segment once per match, so repeated labels would strip more than
            // one segment.
            if ((i instanceof MenuManager) && 
                (((MenuManager)i).getMenuText().equals(menuLabel))) {
                
                parent = (IMenuManager)i;
                menuPath = getRemainingSegments(menuPath);
            }            
        }  
        
        // When a parent was found the new item goes inside it and doAddItem returns null, so
        // nothing new is cached at top level.
        IContributionItem item = doAddItem(parent, id, menuPath);
        if (item != null) {
            fCachedItems.add(item);
        }
    }
  
    /**
     * Add the given id with path to the menu.
     * 
     * @param parent The parent of the menu.
     * @param id The id associated with the menu.
     * @param menuPath The menu path of the menu.
     * 
     * @return The contribution item added to the parent.
     */
    private IContributionItem doAddItem(IMenuManager parent,
                                        final Object     id,
                                        String      menuPath) {
        IContributionItem result = null;
        
        String menuLabel = getFirstSegment(menuPath);

        /* Sub menu exists */
        if (hasSubMenu(menuPath)) {
            MenuManager manager = null;

            /* Create or get the menu. */
            if (parent != null) {
                // Reuses an existing submenu with the same label so paths like "A|B" and "A|C"
                // share one "A" menu.
                for (IContributionItem item : parent.getItems()) {
                    if ((item instanceof MenuManager) &&
                        ((MenuManager)item).getMenuText().equals(menuLabel)) {
                        manager = (MenuManager)item;
    
                        break;
                    }
                }
            }            
            
            if (manager == null) {
                manager = new MenuManager(menuLabel, 
                        "dynamicBreakpoint.menuManager: " + menuLabel);
    
                if (parent != null) {
                    parent.add(manager);
                }
            }
            
            // Only a top-level submenu is returned for caching; nested ones are already attached
            // to their parent.
            if (parent == null) {
                result = manager;
            }
            
            /* Add the sub menu */
            doAddItem((IMenuManager)manager, id, getRemainingSegments(menuPath));

        /* Otherwise add the item */
        } else if (menuLabel != null) {
            IContributionItem item;

            // Relies on String equality with the separator marker; any other id, including real
            // infos, gets an action item.
            if (id.equals(MENU_SEPARATOR)) {
                item = new Separator();
            } else {
                item = new ActionContributionItem(new Action(menuLabel) {
                    Object fId;
                    
                    {
                        fId = id;
                    }
                    
                    @Override
                    public boolean isEnabled() {
                        // The placeholder item is always disabled; other items follow the
                        // enablement of this contribution item.
                        if (id.equals(EMPTY_MENU_ID)) {
                            return false;
                        }
                        else {
                            return NewBpDynamicMenu.this.isEnabled();
                        }
                    }
    
                    /* (non-Javadoc)
                     * @see 
                     * org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
                     */
                    @SuppressWarnings("synthetic-access")
                    public void runWithEvent(Event event) {
                        // The id is always treated as a NewBreakpointInfo in execute, so only the
                        // placeholder and separator may use other id types, and both never reach
                        // here.
                        execute(event.display.getActiveShell(), fId);
                    }                           
                });
            }
            if (parent != null) {
                parent.add(item);
            } else {
                result = item;
            }
        }
        return (result);
    }
    
    /**
     * Check to see if the first segment contains a sub menu.
     * 
     * @param menuPath The menu path
     * 
     * @return true if sub menu exists; false otherwise.
     */
    private boolean hasSubMenu(String menuPath) {
        if (menuPath == null) {
            return (false);
        }
        return (menuPath.contains(MENU_PATH_DELEMITER));
    }
    
    /**
     * Get the first segment of the given menu path.
     * 
     * @param menuPath the menu path.
     * 
     * @return The first segment of the menu.
     */
    private String getFirstSegment(String menuPath) {
        if (menuPath == null) {
            return (null);
        }
        
        int i = menuPath.indexOf(MENU_PATH_DELEMITER);
        // A delimiter at index 0 is not treated as a split, so "|A" is returned whole.
        return (i > 0 ? menuPath.substring(0, i) : menuPath);
    }
    
    /**
     * Get the remaining segments beyond the first delimiter. 
     * 
     * @param menuPath The menu path.
     * 
     * @return The remaining segments beyond the first delimiter.
     */
    private String getRemainingSegments(String menuPath) {
        if (menuPath == null) {
            return (null);
        }
        
        int i = menuPath.indexOf(MENU_PATH_DELEMITER);
        // Null means no further segments; e.g. "A|B|C" gives "B|C", while "A" or "|A" gives null.
        return ((i > 0) ? menuPath.substring(i + 1) : null);
    }
    
    /**
     * Get the auto submit for the ShowInInfo which matches the classType.
     * 
     * @param infos The arrays of ShowInInfo
     * @param theClazz The class type of the ShowInInfo to search for.
     * 
     * @return true if autoSubmit is set to true; false otherwise.
     */
    protected boolean getAutoSubmit(ShowInInfo[] infos,
                                    Class<?>     theClazz) {
        for (ShowInInfo info : infos) {
            // Exact class match, not instanceof, so a subclass of the requested type does not
            // match.
            if (info.getClass().equals(theClazz)) {
                return info.getAutoSubmit();
            }
        }
        
        return (false);
    }
    
    /**
     * Subclasses to override to return the matching ShowIn[X]Info.
     * 
     * @param showInInfo The arrays of ShowInInfo
     * 
     * @return The matching showInInfo.
     */
    protected abstract ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo);
    
    /**
     * Subclasses to override to return the instance of ShowIn[X]Info.class
     * 
     * @param showInInfo The arrays of ShowInInfo
     * 
     * @return The matching showInInfo.
     */
    protected abstract boolean instanceOfShowInInfo(ShowInInfo showInInfo);
    
    /**
     * Subclasses to override to return the selection expression.  By default
     * it is null.
     * 
     * @param showInInfo The arrays of ShowInInfo
     * 
     * @return Optional selection key.
     */
    protected String getSelectionExpression(ShowInInfo showInInfo) {
        return (null);
    }
    
    /**
     * the execute() method to be triggered when the menu is selected.
     * 
     * @param shell The shell
     * @param id The id associated with the menu item.
     */
    @SuppressWarnings("boxing")
    private void execute(Shell shell, Object id) {
        // Remembered in a field because submitChanges runs later from the dialog callback and
        // reads it.
        fInfo = (NewBreakpointInfo)id;   

        // the auto-submit setting of the matching ShowIn info is passed to the dialog.
        boolean autoSubmit = getAutoSubmit(fInfo.getShowIn(),
                        getShowInViewInfo(fInfo.getShowIn()).getClass());

        // The simple dialog reports back through this listener; the advanced dialog is given no
        // listener here.
        if (fInfo.getShowAdvanced() == false) {            
            NewBreakpointDialog dlg = new NewBreakpointDialog(shell,
                                                              fInfo.getName(),
                                                              fInfo.getGridColCount(),
                                                              fInfo.getWidgets(),
                                                              autoSubmit,
                                                              this);
            
            dlg.addListener(this);
            
            dlg.open();
        } else {            
            // We only expect one set of default properties to show up
            DefaultPropertyInfo[][] defaultProperty = fInfo.getDefaultProperty();
            
            if(defaultProperty.length == 0) {
                // With no default properties the advanced dialog gets an empty set instead of
                // failing on index 0.
                defaultProperty = new DefaultPropertyInfo[1][0];
            }
            
            NewAdvancedBreakpointDialog dlg = new NewAdvancedBreakpointDialog(shell,
                                                            fInfo.getName(),
                                                            fInfo.getBreakpointType(),
                                                            defaultProperty[0],
                                                            fInfo.getEnable(),
                                                            autoSubmit);

            dlg.open();
        }
    }
    
    /**
     * Handle changes to the properties. Insert breakpoint with updated properties.
     * 
     * @param ids The ids associated with properties.
     * @param values The values associated with the properties.
     */
    @Override
    public void submitChanges(String[] ids, String[] values) throws NewBpMenuException {
        try {
            ShowInInfo showInInfo = getShowInViewInfo(fInfo.getShowIn());

            /* Get the expression to auto fill in.  */
            String expression = getSelectionExpression(showInInfo);

            String property = null;

            // Only when an expression is selected and the ShowIn type names a property is the
            // expression prepended, so it becomes ids[0] and values[0] and keeps the pairs
            // aligned.
            if ((expression != null) && (showInInfo instanceof ShowInWithPropertyInfo)) {
                ShowInWithPropertyInfo showInWithPropInfo = (ShowInWithPropertyInfo)showInInfo;

                // put the selection expression in front of the widget values,
                // under the property named by the ShowIn info.
                property = showInWithPropInfo.getProperty();
                List<String> idList = new ArrayList<String>(Arrays.asList(ids));
                idList.add(0, property);
                ids = idList.toArray(new String[idList.size()]);

                List<String> valueList = new ArrayList<String>(Arrays.asList(values));
                valueList.add(0, expression);
                values = valueList.toArray(new String[valueList.size()]);
            }

            doInsertBreakpoint(ids, values, fInfo);
        } catch (NewBpMenuException e) {
            throw e;
        } catch (Exception e) {
            // Other failures are only written to the debug log and not shown or rethrown.
            CCSDebugPlugin.debug("New Breakpoint error (" + e.getMessage() + ")", 
                    IDebugFilter.BREAKPOINT);   
        }
    }
    
    /**
     * Perform the insert breakpoint operation on the Breakpoint Manager based on the current
     * thread context.
     * 
     * @param ids
     *            String property ids that are used for property lookups.
     * @param values
     *            Actual values that are used for adding properties.
     * @param info
     *            The New Breakpoint Context Info.
     */
     static public void doInsertBreakpoint(String[] ids, String[] values, 
                                    NewBreakpointInfo info) throws NewBpMenuException {
        
        BreakpointUIUtils.openBreakpointsView();

        ThreadDMContext threadCtx = DebugUIUtils.getActiveDebugThreadDMContext();

        // The backend is used only with an active thread and a non-default breakpoint info; the
        // name and file checks pick out the default breakpoint.
        if ((threadCtx != null) && !info.getName().equals("Breakpoint") &&
            !info.getFilePath().endsWith("Default.xml")) {

            try {
                insertBackendBreakpoint(threadCtx.getBreakpointManagerDMContext(), info, ids, values);
            } catch (ExecutionException e) {
                /* Parse the error message, if we get Exception type then parse to just out the exception. */
                String message = e.getMessage();
                // Keeps the text after the first "Exception: ", e.g. "x.FooException: bad address"
                // gives "bad address"; a match at index 0 is left as is.
                int indexOf = message.indexOf("Exception: ");
                
                if (indexOf > 0) {
                    message = message.substring(indexOf + "Exception: ".length());
                }
                
                throw new NewBpMenuException(message, false);
            }
        }
        else {
            // Without an active debug thread, or for the default breakpoint,
            // a plain breakpoint is created.
            assert (info.getBreakpointType() == 0);

            ICCSBreakpoint bp = null;

            // The fallback reads only values[0]: a number is used as a 32-bit address, anything
            // else is parsed as a symbol expression.
            if (BreakpointUtils.isNumeric(values[0])) {

                Address address = new Address(
                        BreakpointUtils.convertToInteger(values[0]),
                        32, 0);

                bp = BreakpointFactory.newCCSBreakpoint(address, null, -1, null);
            }
            else {
                ISymbolInfo symbol = BreakpointUtils.parseFormattedExpression(values[0]);

                bp = BreakpointFactory.newCCSBreakpoint(null, symbol, -1, null);
            }

            if (bp != null) {
                try {
                    if(info.getEnable()) {
                        bp.setEnabled(true);
                    }
                    DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
                } catch (CoreException e) {
                    CCSDebugPlugin.log(e);
                }
            } else {            
                CCSDebugPlugin.log("Failed to create new breakpoint.", null);
            }
        }
    }
     
    /**
     * Insert new breakpoint into Backend.
     * 
     * @param bpMgrCtx
     *            The breakpoint manager
     * @param info
     *            Breakpoint information
     * @param ids
     *            String property ids that are used for property lookups.
     * @param values
     *            Actual values that are used for adding properties.
     * @throws ExecutionException
     *             If failed to create new breakpoint
     */
    public static void insertBackendBreakpoint(BreakpointManagerDMContext bpMgrCtx, 
                                        NewBreakpointInfo info,
                                        String[] ids,
                                        String[] values) throws ExecutionException {

        ArrayList<BreakpointDMContext> bpDmcList = new ArrayList<BreakpointDMContext>();
        /* Convert secondaryIds array to widgetId - secondaryIds map */
        Map<String, String[]> secondaryIds = new HashMap<String, String[]>();
        WidgetInfo[] widgetInfos = info.getWidgets();
        for (int nWidget = 0; nWidget < widgetInfos.length; nWidget++) {
            secondaryIds.put(widgetInfos[nWidget].getId(), widgetInfos[nWidget]
                    .getSecondaryId());
        }

        DefaultPropertyInfo[][] defaultProperitesList = info
                .getDefaultProperty();

        // With no default properties, one breakpoint is still created with only the widget values;
        // otherwise one breakpoint per default property set.
        if (defaultProperitesList.length == 0) {
            defaultProperitesList = new DefaultPropertyInfo[1][0];
        }

        for (DefaultPropertyInfo[] defaultProperties : defaultProperitesList) {
            // populate the breakpoint with the attributes
            BreakpointDMContext ctx = doNewBreakpointDMContext(
                    bpMgrCtx,
                    info.getBreakpointType(),
                    defaultProperties, 
                    ids, 
                    secondaryIds, 
                    values,
                    info.getSubmitSequence());

            if (ctx != null) {
                bpDmcList.add(ctx);
            }
        }

        // All contexts are built before any is inserted, so a failure in newBreakpoint or
        // modifyProperty inserts none of them.
        for (BreakpointDMContext bpDmc : bpDmcList) {
            ThreadDMContext threadDmc = DMContexts.getAncestorOfType(bpMgrCtx, ThreadDMContext.class);
            IStatus status = bpMgrCtx.insertBreakpoint(bpDmc, BreakpointService.isRestoreDebugStateSelected(threadDmc), info.getEnable());
            // Insert errors are shown as a message and not thrown, and the remaining breakpoints
            // are still inserted.
            if(status.getSeverity() == IStatus.ERROR) {
                String message = status.getMessage();
                
                if ((message != null) && (message.trim().length() > 0)) {
                    BreakpointUtils.getUIDelegate().showMessage(message);
                }
            }
        }
    }
    
    /**
     * Perform the new breakpoint operation on the Breakpoint Manager based on the
     * breakpoint type.
     * 
     * @param bpMgrCtx
     *            The breakpoint manager
     * @param backendType
     *            A int identifying the breakpoint type.
     * @param defaultProperties
     *            The default properties defined in the xml.
     * @param ids
     *            String property ids that are used for property lookups.
     * @param secondaryIds
     *            A map of <widgetId, secondary_ids> using widgetId as key
     * @param values
     *            Actual values that are used for adding properties.
     * @param submitSequence
     *            The submit order of the properties.
     * 
     * @return The new breakpoint context
     * 
     * @throws ExecutionException
     *             If failed to create new breakpoint
     */
    private static BreakpointDMContext doNewBreakpointDMContext(
                                       BreakpointManagerDMContext bpMgrCtx,
                                       int               backendType,
                                       DefaultPropertyInfo[]      defaultProperties,
                                       String[]                   ids,
                                       Map<String, String[]>      secondaryIds,
                                       String[]                   values,
                                       String[]                   submitSequence)
            throws ExecutionException {
        // create the breakpoint context
        BreakpointDMContext bpCtx = bpMgrCtx.newBreakpoint(backendType);
        if (bpCtx != null) {
            // add xml default properties
            for (DefaultPropertyInfo info : defaultProperties) {
                // XML defaults are applied first so widget values set after them win on the same
                // property.
                bpCtx.modifyProperty(info.getName(), info.getValue());
            }

            // add gui default values
            for (int i = 0; i < submitSequence.length; i++) {
                // Properties are applied in the order of submitSequence, not the order of ids;
                // sequence entries without a widget value are skipped.
                int index = getIdIndex(ids, submitSequence[i]);

                if (index != -1) {
                    String value = values[index];
                    
                    bpCtx.modifyProperty(submitSequence[i], value);
                    
                    String[] secondaryIdAr = secondaryIds.get(ids[index]);
                    
                    for (int j = 0; (secondaryIdAr != null) && (j < secondaryIdAr.length); j++) {
                    	// Each secondary id of the widget receives the same value as its primary
                    	// property.
                    	bpCtx.modifyProperty(secondaryIdAr[j], value);
                    }
                }
            }
            return bpCtx;
        }
        return bpCtx;
    }

    /**
     * Get the index of the value specified by id
     * 
     * @param ids
     *            The string id
     * @param id
     *            Actual string value
     * @return index of value
     */
    private static int getIdIndex(String[] ids, String id) {

        for (int i = 0; i < ids.length; i++) {
            // First match wins, so a duplicate id (for example a prepended selection property)
            // resolves to the earliest position.
            if (ids[i].equals(id)) {

                return i;
            }
        }

        return -1;
    }
    
    /* (non-Javadoc)
     * @see 
     *   org.eclipse.ui.actions.CompoundContributionItem#fill(org.eclipse.swt.widgets.Menu,
     *                                                        int)
     * Just created to catch any exception thrown by super.
     */
    @SuppressWarnings("unused")
    @Override
    public void fill(Menu menu, int index) {    
        try{
            // Any exception from building the menu is swallowed, leaving the menu without these
            // items.
            super.fill(menu, index);
        }catch (Exception e) {   
            /* Ignore the failure; the menu is left without contributions. */
        }
    }
    
    /* (non-Javadoc)
     * @see 
     *  com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.
     *  IGetTextOverride#getText(java.lang.String)
     */
    @Override
    public String getText(String baseText) {

        ThreadDMContext threadCtx = DebugUIUtils
                .getActiveDebugThreadDMContext();

        if (threadCtx != null) {

            return InternalTextProcessing.processText(threadCtx, baseText);
        }
        
        return baseText;
    }
}
