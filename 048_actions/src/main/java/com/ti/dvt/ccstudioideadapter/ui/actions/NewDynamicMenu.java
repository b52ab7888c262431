/*
 * Builds a dynamic Eclipse contribution list from the current IDE's actions, nesting them into
 * submenus by splitting each action name on "|". getContributionItems disposes the previous items,
 * sorts the action pairs and passes each name to addItem. addItem reuses a matching top-level
 * MenuManager from the static cache, or lets doAddItem create nested managers and leaf actions.
 * Only top-level items are cached and returned; deeper items are attached to their parent
 * managers. Choosing an item calls execute, which gets the selected expression from the subclass's
 * getSelectionExpression, copies it with its type name and bit size into the IDE action, and runs
 * that action.
 */
package com.ti.dvt.ccstudioideadapter.ui.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.dvt.ccstudioideadapter.Pair;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class NewDynamicMenu extends CompoundContributionItem
{
    protected abstract Map<Object, String> getMenuPathIdPair();
    
    /**
     * Subclasses return true here to make getContributionItems add a top-level separator ahead of
     * the action items.
     */
    protected boolean insertSeparatorBefore()
    {
        return false;
    }
    
    protected boolean insertSeparatorAfter()
    {
        return false;
    }
    
    protected IContributionItem[] getContributionItems()
    {
        // The cache must be emptied first; otherwise old items would stay in the returned array,
        // and addItem would put new actions into the old managers.
        disposeCachedItems();

        // Sort the IDE actions by name.
        ArrayList<Pair<Object,String>> pairList = new ArrayList<Pair<Object,String>>();
        pairList.clear();
        // Each pair holds the action as its first value, which becomes the item id, and its name
        // as the menu path.
        ArrayList<IDE.IAction> actions = IDEAdapterManager.getCurrentIDE().getActions();
        for (IDE.IAction action : actions)
            pairList.add(new Pair.PairComparableSecond((Object)action, action.getName()));
        Pair[] pairArray = pairList.toArray(new Pair[pairList.size()]);
        // Sorting before adding also orders each submenu's children by name, because doAddItem
        // appends items in call order.
        Arrays.sort(pairArray);
        
        // If the flag is set then insert a separator item before the actions.
        if (insertSeparatorBefore())
            addItem(MENU_SEPARATOR, MENU_SEPARATOR);
        
        // Add the actions to the context menu in sorted order
        if (pairArray.length == 0)
            // Add a disabled placeholder item if there are no actions
            addItem(EMPTY_MENU_ID, MENU_PREFIX + MENU_PATH_DELEMITER + "(No DVT action avaliable)");
        else
            for (Pair<Object, String> p : pairArray)
                addItem(p.fFirst, p.fSecond);

        // If the flag is set then insert a separator item after the actions.
        if (insertSeparatorAfter())
            addItem(MENU_SEPARATOR, MENU_SEPARATOR);

        // Return the array of IContributionItems to add to the context menu
        return fCachedItems.toArray(new IContributionItem[fCachedItems.size()]);
    }

    /**
     * Disposes each cached top-level item, with submenus handled recursively, then empties the
     * cache.
     */
    private void disposeCachedItems()
    {
        Iterator<IContributionItem> iterator = fCachedItems.iterator();
        while(iterator.hasNext())
        {
            IContributionItem i = iterator.next();
            doDiposeCachedItems(i);
        }
        fCachedItems.clear();
    }

    /**
     * Children of a menu manager are disposed before the manager itself; leaf actions and
     * separators are disposed directly.
     */
    private void doDiposeCachedItems(IContributionItem item)
    {
        if (item instanceof IMenuManager) {
            for(IContributionItem child: ((IMenuManager)item).getItems())
                doDiposeCachedItems(child);
            item.dispose();
        } else
            item.dispose();
    }
    
    /**
     * Only the first path segment is matched against cached top-level managers. With a cached
     * "DVT" manager, the path "DVT|Graph" is cut to "Graph" and added under it, and doAddItem
     * returns null, so nothing new is cached. Without that manager, doAddItem builds a new "DVT"
     * manager, and that manager is cached.
     */
    private synchronized void addItem(Object id, String menuPath)
    {
        String menuLabel = getFirstSegment(menuPath);
        // Reached only for a null menuPath, because getFirstSegment returns a non-null string for
        // any other input.
        if (menuLabel == null) {
            CCSDebugPlugin.log(CCSDebugPlugin.createCoreException(IStatus.ERROR,0,"Failed to add a null label to the dynamic breakpoint menu."));
            return;
        }

        IMenuManager parent = null;
        // Only MenuManager items can serve as parents; separators and top-level actions never do.
        for (IContributionItem i: fCachedItems)
        {
            if (i instanceof MenuManager && ((MenuManager)i).getMenuText().equals(menuLabel)) {
                parent = (IMenuManager)i;
                menuPath = getRemainingSegments(menuPath);
            }
        }

        IContributionItem item = doAddItem(parent, id, menuPath);
        if (item != null)
            fCachedItems.add(item);
    }

    /**
     * Each call consumes one segment and recurses on the rest. With a null parent, "A|B|C" yields
     * manager A containing manager B containing action C, and A is returned for caching. Under a
     * parent, items are attached directly and null is returned.
     */
    private IContributionItem doAddItem(IMenuManager parent, Object id, String menuPath)
    {
        IContributionItem result = null;
    
        String menuLabel = getFirstSegment(menuPath);
        
        if (hasSubMenu(menuPath))
        {
            MenuManager manager = null;
            if (parent != null)
            {
                for (IContributionItem item: parent.getItems())
                {
                    if (item instanceof MenuManager)
                        if (((MenuManager)item).getMenuText().equals(menuLabel))
                        {
                            manager = (MenuManager)item;
                            break;
                        }
                }
            }
            // An existing submenu with the same label is reused, so "A|B|x" and "A|B|y" share one
            // B manager.
            if (manager == null)
            {
                manager = new MenuManager(menuLabel, "dynamicBreakpoint.menuManager: " + menuLabel);
                if (parent != null)
                    parent.add(manager);
            }
            if (parent == null)
                result = manager;
            doAddItem((IMenuManager)manager, id, getRemainingSegments(menuPath));
        }
        else if (menuLabel != null)
        {
            IContributionItem newItem;

            // Are we inserting a separator or a menu item?
            if (id.equals(MENU_SEPARATOR))
                // Create a Separator.
                newItem = new Separator();
            else
                // Create an ActionContributionItem.
                newItem = new ActionContributionItem(new Action(menuLabel){
                    // The captured id is kept in fId so runWithEvent passes the same object that
                    // keyed this item.
                    Object fId;
                        {fId = id;}
                    @Override
                    public boolean isEnabled()
                    {
                        // EMPTY_MENU_ID is a fresh Object per instance, so only the placeholder
                        // item matches by identity and stays disabled.
                        if (id.equals(EMPTY_MENU_ID))
                            return false;
                        return NewDynamicMenu.this.isEnabled();
                    }
                    @Override 
                    public void runWithEvent(Event event) 
                    {
                        // Runs the chosen IDE action through execute, using the shell that is
                        // active when the event fires.
                        NewDynamicMenu.this.execute(event.display.getActiveShell(), fId);
                    }
                });
                
            // If the newItem is an action item then it needs an ImageDescriptor.
            if (newItem instanceof ActionContributionItem && id instanceof IDE.IAction) {
                // Only items whose id is an IDE.IAction get an icon, loaded from the action's
                // plugin and icon path; the placeholder gets none.
                IAction action = ((ActionContributionItem)newItem).getAction();
                IDE.IAction ideAction = (IDE.IAction)id;
                action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(ideAction.getPlugin(), ideAction.getIconPath()));
            }

            if (parent != null)
                parent.add(newItem);
            else
                result = newItem;
        }
        return result;
    }

    /**
     * True while a delimiter remains, meaning at least one more segment follows.
     */
    private boolean hasSubMenu(String menuPath)
    {
        if (menuPath == null)
            return false;
        return menuPath.contains(MENU_PATH_DELEMITER);
    }

    private String getFirstSegment(String menuPath)
    {
        if (menuPath == null)
            return null;
        int i = menuPath.indexOf(MENU_PATH_DELEMITER);
        // A delimiter at index 0 does not split the path: "|x" is returned whole, while "A|B|C"
        // gives "A".
        return i > 0 ? menuPath.substring(0, i): menuPath;
    }

    private String getRemainingSegments(String menuPath)
    {
        if (menuPath == null)
            return null;
        int i = menuPath.indexOf(MENU_PATH_DELEMITER);
        // Returns everything after the first delimiter, such as "B|C" for "A|B|C", or null when no
        // delimiter is found past index 0.
        return i > 0 ? menuPath.substring(i + 1): null;
    }

    /**
     * Carries the selected expression's type name and bit size from getSelectionExpression back to
     * execute; as an inner class, it needs an enclosing NewDynamicMenu instance.
     */
    public class ExpressionShowInfo extends ShowInInfo
    {
        private String m_typeName;
        private int m_bitSize;

        public ExpressionShowInfo(boolean autoSubmit)
        {
            super(autoSubmit);
        }
        public void setTypeName(String typeName)
        {
            m_typeName = typeName;
        }
        public String getTypeName()
        {
            return m_typeName;
        }
        public void setBitSize(int bitSize)
        {
            m_bitSize = bitSize;
        }
        public int getBitSize()
        {
            return m_bitSize;
        }
    };

    /**
     * Matches only the exact runtime class, so a subclass of theClazz does not count. The first
     * match wins, and an empty array gives false.
     */
    protected boolean getAutoSubmit(ShowInInfo[] infos, Class<?> theClazz)
    {
        for ( ShowInInfo info: infos)
            if (info.getClass().equals(theClazz))
                return info.getAutoSubmit();
        return false;
    }

    /**
     * The default returns null and leaves info untouched, so execute sets a null expression, a
     * null type name and bit size 0.
     */
    protected String getSelectionExpression(ShowInInfo info)
    {
        return null;
    }

    protected abstract ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo);

    protected abstract boolean instanceOfShowInInfo(ShowInInfo info);

    private void execute(Shell shell, Object id)
    {
        // Every run started from the menu uses autoSubmit true.
        ExpressionShowInfo showInfo = new ExpressionShowInfo(true);
        String expression = getSelectionExpression(showInfo);
        
        // Execute the IDE action
        IDE.IAction ideAction = (IDE.IAction)id;
        ideAction.setExpression(expression);
        ideAction.setTypeName(showInfo.getTypeName());
        ideAction.setBitSize(showInfo.getBitSize());
        ((IDE.IAction)id).run();
    }

    /**
     * Linear search using equals; returns -1 when id is absent, and throws if it reaches a null
     * array entry.
     */
    private static int getIdIndex(String[] ids, String id)
    {
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(id))
                return i;
        return -1;
    }

    protected final String MENU_PREFIX = "DVT";
    protected final String MENU_PATH_DELEMITER = "|";
    protected final String MENU_SEPARATOR = "<separator>";
    /**
     * Static, so every NewDynamicMenu instance and subclass shares this cache, and each
     * getContributionItems call disposes the items built by earlier calls on any instance.
     */
    private static ArrayList<IContributionItem> fCachedItems = new ArrayList<IContributionItem>();
    private final Object EMPTY_MENU_ID = new Object();

    /**
     * CompoundContributionItem.fill calls getContributionItems, so any Exception raised while the
     * items are built is caught here.
     */
    @Override
    public void fill(Menu menu, int index)
    {      
        try
        {
            super.fill(menu,  index);
        }
        catch ( Exception e)
        {
            // Failures while filling the menu are ignored.
        }
    }
}
