package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.e4.ui.workbench.renderers.swt.StackRenderer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.IMenuService;

/**
 * Provides methods to locate SWT objects.
 */
public class ObjectLocator implements CommonConstants
{

    /**
     * Protected to ensure that this class is not instantiable. Everything is provided as static
     * methods.
     */
    protected ObjectLocator()
    {
    }

    /**
     * Returns the first visible child on the composite. This does not guarantee the correct
     * component will be returned when the composite's layout is unusual.
     * 
     * @param parent the parent
     * @param excludedType the excluded type
     * @return the first visible child
     */
    public static Control locateFirstVisibleChild(Composite parent, Class<?>[] excludedType)
    {
        // Invisible children that are Composites are searched recursively. When such a search
        // finds nothing, the siblings after it are still examined.
        Control[] children = parent.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            Control child = children[i];

            if (child.isVisible())
            {
                boolean assignable = false;

                for (int j = 0; excludedType != null && j < excludedType.length; j++)
                {
                    // The test is whether the child's class is a supertype of the excluded type,
                    // not the reverse. A child whose class is a subclass of an excluded type is
                    // therefore not excluded.
                    if (child.getClass().isAssignableFrom(excludedType[j]))
                    {
                        assignable = true;
                        break;
                    }
                }

                if (!assignable)
                {
                    return child;
                }
            }
            else if (child instanceof Composite)
            {
                // A non-null result is returned at once; otherwise the search goes on to later
                // siblings.
                Control found = locateFirstVisibleChild((Composite)child, excludedType);

                if (found != null)
                {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Returns the visible child on the composite that has the given tooltip. This does not guarantee
     * the correct component will be returned when the composite's layout is unusual.
     * 
     * @param parent the parent
     * @param name the name
     * @return the visible child
     */
    public static Control locateVisibleChild(Composite parent, String name)
    {
        Control[] children = parent.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            Control child = children[i];

            if (child.isVisible())
            {
                String itemName = child.getToolTipText();

                // The tooltip must match exactly, with case sensitivity. A null tooltip never
                // matches.
                if (itemName != null && itemName.equals(name))
                {
                    return child;
                }
            }
            else if (child instanceof Composite)
            {
                // As in locateFirstVisibleChild, the search goes on to later siblings when the
                // nested search finds nothing.
                Control found = locateVisibleChild((Composite)child, name);

                if (found != null)
                {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Returns the SWT menu item found in the drop-down menu of the given tool item with the given
     * menu path, or null if not found.
     * 
     * @param shell the shell used to create the menu
     * @param toolItem the SWT item to process the menu on, which should have an associated menu
     * @param menuPath the path of the menu item to locate
     * @return the locate SWT menu item or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static MenuItem locateToolbarMenuItem(Shell shell, ToolItem toolItem, String menuPath)
            throws ScriptingException
    {
        Object data = toolItem.getData();

        if (data instanceof ActionContributionItem || data instanceof SubContributionItem)
        {
            ActionContributionItem ai = null;

            // A SubContributionItem is unwrapped a single level. Its inner item is used only if it
            // is an ActionContributionItem.
            if (data instanceof SubContributionItem)
            {
                SubContributionItem sci = (SubContributionItem)data;
                IContributionItem item = sci.getInnerItem();

                if (item instanceof ActionContributionItem)
                {
                    ai = (ActionContributionItem)item;
                }
            }
            else
            {
                ai = (ActionContributionItem)data;
            }

            if (ai != null)
            {
                IAction action = ai.getAction();
                IMenuCreator creator = action.getMenuCreator();
                Menu menu = null;

                if (creator != null)
                {
                    menu = creator.getMenu(shell);

                    if (menu != null)
                    {
                        // Opening the menu can cause the creator to rebuild it, so the menu is
                        // fetched again afterwards. The reference taken before opening may no
                        // longer be current.
                        SWTExtensionProvider.getMenuExtension().forceMenuOpen(menu);
                        menu = creator.getMenu(shell);
                        assert (menu != null);

                        return internalLocateMenuItem(menu, PathUtils.preprocessPath(menuPath), "");
                    }
                }
            }
        }
        else if (data instanceof CommandContributionItem)
        {
            // Populate a temporary menu from the item's menu contribution
            try
            {
                CommandContributionItem cci = (CommandContributionItem)data;
                final String id = cci.getId();
                MenuManager mm = new MenuManager();
                Menu createdMenu = mm.createContextMenu(toolItem.getParent());
                IMenuService menuService = (IMenuService)SWTAccessor.getDeclaredField(cci,
                        CommandContributionItem.class,
                        "menuService");

                // The "menu:" prefix plus the item id forms the location URI that the menu service
                // fills in for this command's drop-down menu.
                menuService.populateContributionManager(mm, "menu:" + id); //$NON-NLS-1$

                SWTExtensionProvider.getMenuExtension().forceMenuOpen(createdMenu);
                assert (createdMenu != null);

                // Any failure in this branch, including a reflective lookup that fails or a null
                // menu service, is swallowed and the method returns null.
                return internalLocateMenuItem(createdMenu, PathUtils.preprocessPath(menuPath), "");
            }
            catch (Exception e)
            {
            }
        }
        else if (data instanceof HandledContributionItem)
        {
            // Let the HandledContributionItem create the menu for its model
            try
            {
                HandledContributionItem hci = (HandledContributionItem)data;
                // The model field and the getMenu method are reached by reflection. If they are
                // renamed in the workbench renderer, the lookup throws and this branch returns
                // null.
                MToolItem model = (MToolItem)SWTAccessor.getDeclaredField(hci, HandledContributionItem.class,
                        "model"); //$NON-NLS-1$
                MMenu mmenu = model.getMenu();

                Object menuObj = SWTAccessor.invokeDeclaredMethod(hci, HandledContributionItem.class, "getMenu", //$NON-NLS-1$
                        new Object[]
                        { mmenu, toolItem },
                        new Class<?>[]
                        { MMenu.class, ToolItem.class });

                assert (menuObj instanceof Menu);
                Menu menu = (Menu)menuObj;

                SWTExtensionProvider.getMenuExtension().forceMenuOpen(menu);
                return internalLocateMenuItem(menu, PathUtils.preprocessPath(menuPath), "");
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    /**
     * Returns the SWT tool item found in the workbench toolbar with the given item name, or null if
     * not found.
     * 
     * @param workbench the workbench window running the toolbar
     * @param itemName the tooltip of the item to find
     * @return the located SWT tool item or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static ToolItem locateWorkbenchToolbarItem(IWorkbenchWindow workbench, String itemName)
            throws ScriptingException
    {
        // The cast requires the concrete WorkbenchWindow, so any other IWorkbenchWindow
        // implementation throws ClassCastException.
        WorkbenchWindow wb = (WorkbenchWindow)workbench;
        ICoolBarManager coolbarMgr = wb.getCoolBarManager2();

        if (coolbarMgr != null)
        {
            return internalLocateToolItem(coolbarMgr, itemName);
        }

        return null;
    }

    /**
     * Returns the SWT menu item found in the workbench menu with the given menu path, or null if
     * not found. The menu is left open when the item is found.
     * 
     * @param workbench the workbench window with the workbench menu
     * @param menuPath the path of the menu item to locate
     * @return the located SWT menu item or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static MenuItem locateWorkbenchMenuItem(IWorkbenchWindow workbench, String menuPath)
            throws ScriptingException
    {
        MenuItem menuItem = null;
        WorkbenchWindow wb = (WorkbenchWindow)workbench;
        MenuManager menuManager = wb.getMenuManager();
        Menu menu = menuManager.getMenu();

        if (menu != null)
        {
            // Close the menu that may be open
            SWTExtensionProvider.getMenuExtension().forceMenuClose(menu);

            // Open the menu, grabbing open menu after re-creation
            SWTExtensionProvider.getMenuExtension().forceMenuOpen(menu);
            menu = menuManager.getMenu();
            assert (menu != null);

            String processedMenuPathRoot = PathUtils.preprocessPath(menuPath);
            // The root menu is searched with closeMenuWhenDone set to true, while every other
            // locate method uses false.
            menuItem = internalLocateMenuItem(menu, processedMenuPathRoot, "", true);

            if (menuItem == null)
            {
                // Close the menu that we open
                SWTExtensionProvider.getMenuExtension().forceMenuClose(menu);
            }
        }

        return menuItem;
    }

    /**
     * Returns an array of the text in the sub menu of the given menu path, or of the top-level
     * workbench menu when the path is the root.
     * 
     * @param workbench the workbench window with the workbench menu
     * @param menuPath the path of the menu whose items are listed
     * @return array of menu item text of all sub menu items, or an empty array if the menu doesn't
     * exist
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static String[] locateWorkbenMenuText(IWorkbenchWindow workbench, String menuPath)
            throws ScriptingException
    {
        WorkbenchWindow wb = (WorkbenchWindow)workbench;
        MenuManager menuManager = wb.getMenuManager();

        Menu root = menuManager.getMenu();
        String menuPathRoot = PathUtils.preprocessPath(menuPath);

        // This literal is the same separator that internalLocateMenuItem inserts between path
        // levels. A path that preprocesses to only the separator stands for the top-level menu
        // bar.
        if (menuPathRoot.equals("#@separator#@"))
        {
            // The root menu is closed again after its items are read, so the call leaves the menu
            // state as it found it.
            SWTExtensionProvider.getMenuExtension().forceMenuClose(root);
            SWTExtensionProvider.getMenuExtension().forceMenuOpen(root);
            MenuItem[] items = root.getItems();
            String[] ret = getMenuText(items);
            SWTExtensionProvider.getMenuExtension().forceMenuClose(root);

            return ret;
        }
        else
        {
            // This leaves the parent menus opened along the path still open after the sub menu is
            // closed.
            MenuItem item = locateWorkbenchMenuItem(workbench, menuPath);

            if (item != null)
            {
                Menu toShow = item.getMenu();

                if (toShow == null)
                {
                    // A matching item with no sub menu is treated as an empty listing, not as an
                    // error.
                    return new String[0];
                }

                SWTExtensionProvider.getMenuExtension().forceMenuClose(toShow);
                SWTExtensionProvider.getMenuExtension().forceMenuOpen(toShow);
                MenuItem[] items = toShow.getItems();
                String[] ret = getMenuText(items);
                SWTExtensionProvider.getMenuExtension().forceMenuClose(toShow);

                return ret;
            }
        }

        return new String[0];
    }

    /**
     * Returns a string array that defines the menu text of the array of menu items.
     * 
     * @param items the array of menu items to get menu text for
     * @return a string array defining the menu text of each menu item
     */
    protected static String[] getMenuText(MenuItem[] items)
    {
        ArrayList<String> ret = new ArrayList<>();

        for (int i = 0; i < items.length; i++)
        {
            String text = ObjectLocator.cleanMenuText(items[i].getText());

            // Separator items have empty text, so they are shown as a fixed "<Separator>" marker.
            // This keeps the result the same length as the item array.
            if (text.length() == 0)
            {
                text = "<Separator>";
            }

            ret.add(text);
        }

        return ret.toArray(new String[ret.size()]);
    }

    /**
     * Returns the SWT tool item found in the view's toolbar with the given item name, or null if
     * not found.
     * 
     * @param viewPart the viewPart with the toolbar control
     * @param itemName the SWT item name to find
     * @return the located SWT tool item or null if not found
     */
    public static ToolItem locateViewToolbarItem(IViewPart viewPart, String itemName)
    {
        // A view whose action bars are missing causes a NullPointerException here, before the null
        // check below.
        IToolBarManager toolbarMgr = viewPart.getViewSite().getActionBars().getToolBarManager();

        if (toolbarMgr != null)
        {
            return internalLocateToolItem(toolbarMgr, itemName);
        }

        return null;
    }

    /**
     * Returns the SWT tool item found in the toolbar with the given item name, or null if not
     * found.
     * 
     * @param toolbar the ToolBar to search
     * @param itemName the tooltip of the item to find
     * @return the located SWT tool item or null if not found
     */
    public static ToolItem locateToolbarItem(ToolBar toolbar, String itemName)
    {
        ToolItem[] items = toolbar.getItems();

        for (int i = 0; i < items.length; i++)
        {
            // Skip items without a tooltip - not our intended control
            String tooltip = items[i].getToolTipText();

            // Items without a tooltip are skipped. The tooltip is stripped of mnemonics and
            // key-binding suffixes before the StringUtils match.
            if (tooltip != null && StringUtils.match(humanRead(tooltip), itemName))
            {
                return items[i];
            }
        }

        return null;
    }

    /**
     * Returns a given control in the provided toolbar.
     * 
     * @param toolbar the toolbar
     * @param type the control type to find
     * @param skip the number of matching tool items to skip, counted from the beginning
     * @return the desired tool item
     */
    public static ToolItem locateToolbarItem(ToolBar toolbar, Class type, int skip)
            throws ScriptingException
    {
        ToolItem[] items = toolbar.getItems();

        /* Search through the tool items looking for the control type instance */
        int toolItemsToSkip = skip;

        for (int i = 0; i < items.length; i++)
        {
            Control control = items[i].getControl();

            // Only items with a Composite control are considered. Each child's class must equal
            // the type exactly, and subclasses do not count.
            if (control instanceof Composite)
            {
                Control[] children = ((Composite)control).getChildren();
                boolean found = false;

                for (int k = 0; k < children.length; k++)
                {
                    if (children[k].getClass().equals(type))
                    {
                        found = true;
                        break;
                    }
                }

                if (found)
                {
                    if (toolItemsToSkip == 0)
                    {
                        /* This is the right item return it. */
                        return items[i];
                    }
                    else
                    {
                        /* Decrement the tool item count and continue looking */
                        toolItemsToSkip--;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Creates the view menu widget of the given view when its menu model has no live widget yet.
     * 
     * @param viewPart the viewPart with the view menu
     */
    private static void createViewMenu(IViewPart viewPart)
    {
        // get the view's parent stack
        PartSite part = (PartSite)viewPart.getViewSite();
        MPart mpart = part.getModel();
        // A part shown through a shared placeholder has no parent of its own, so the stack is
        // reached through its current shared reference.
        MElementContainer<MUIElement> parent = mpart.getParent();

        if (parent == null)
        {
            // maybe a shared view
            MUIElement placeholder = mpart.getCurSharedRef();

            if (placeholder != null)
            {
                parent = placeholder.getParent();
            }
        }

        if (parent != null)
        {
            Object renderer = parent.getRenderer();

            if (renderer instanceof StackRenderer)
            {
                StackRenderer stackRenderer = (StackRenderer)renderer;
                CTabFolder ctf = (CTabFolder)parent.getWidget();
                ToolBar menuTB = null;

                // get toolbar that has all the menu tool items
                Composite trComp = (Composite)ctf.getData("topRight");

                Control[] tmp = trComp.getChildren();

                for (int i = 0; i < tmp.length; ++i)
                {
                    Control kid = tmp[i];

                    // The view-menu toolbar is the child with no model element whose data is the
                    // string "ViewMenu". If it is missing, menuTB stays null and getItems throws a
                    // NullPointerException that is not caught.
                    if (kid.getData("modelElement") == null
                            && "ViewMenu".equals(kid.getData()))
                    {
                        menuTB = (ToolBar)kid;
                        break;
                    }
                }

                ToolItem[] titems = menuTB.getItems();
                ToolItem item = null;

                // find tool item for view menu
                for (int i = 0; i < titems.length; ++i)
                {

                    // This matches the English tooltip text exactly.
                    if ("View Menu".equals(titems[i].getToolTipText()))
                    {
                        item = titems[i];
                        break;
                    }
                }

                if (item != null)
                {
                    try
                    {
                        MMenu menuModel = (MMenu)item.getData("theMenu");
                        Menu menu = null;

                        Object obj = menuModel.getWidget();
                        if (obj instanceof Menu)
                        {
                            menu = (Menu)obj;
                        }

                        if (menu == null || menu.isDisposed())
                        {
                            // menu is null or disposed so try to refresh
                            Field f = stackRenderer.getClass().getDeclaredField(
                                    "renderer");
                            f.setAccessible(true);
                            // setAccessible is required because the field is declared with
                            // restricted access. This first read discards its value.
                            f.get(stackRenderer);

                            // create menu widget but don't wire it to the tool
                            // item
                            MPart part2 = (MPart)item.getData("thePart");
                            Control ctrl = (Control)part2.getWidget();

                            // The menu is created against the part's shell but is not attached to
                            // the tool item. Disposing it together with the part's control keeps
                            // it from outliving the view.
                            final Menu tmpMenu = (Menu)((IPresentationEngine)f.get(stackRenderer)).createGui(
                                    menuModel, ctrl.getShell(), part2.getContext());

                            if (tmpMenu != null)
                            {
                                ctrl.addDisposeListener(new DisposeListener()
                                {

                                    @Override
                                    public void widgetDisposed(DisposeEvent e)
                                    {
                                        if (!tmpMenu.isDisposed())
                                        {
                                            tmpMenu.dispose();
                                        }
                                    }

                                });
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Returns the SWT menu item found in the view menu with the given menu path, or null if not
     * found. The menu is left open when the item is found.
     * 
     * @param viewPart the viewPart with the view menu
     * @param menuPath the path of the menu item to locate
     * @return the located SWT menu item or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static MenuItem locateViewMenuItem(IViewPart viewPart, String menuPath)
            throws ScriptingException
    {
        MenuItem menuItem = null;

        IActionBars actionBars = viewPart.getViewSite().getActionBars();
        IMenuManager menuMgr = actionBars.getMenuManager();
        Menu menu = ((MenuManager)menuMgr).getMenu();

        // After createViewMenu the menu is fetched again, so the close and open calls receive the
        // newly created widget.
        if (menu == null)
        {
            // The view menu widget may not exist yet
            createViewMenu(viewPart);
            menu = ((MenuManager)menuMgr).getMenu();
        }

        // Close the menu that may be open
        SWTExtensionProvider.getMenuExtension().forceMenuClose(menu);

        // Open the menu, grabbing open menu after re-creation
        SWTExtensionProvider.getMenuExtension().forceMenuOpen(menu);
        menu = ((MenuManager)menuMgr).getMenu();
        assert (menu != null);

        String processedMenuPathRoot = PathUtils.preprocessPath(menuPath);
        menuItem = internalLocateMenuItem(menu, processedMenuPathRoot, "");

        if (menuItem == null)
        {
            // Close the menu that we open
            SWTExtensionProvider.getMenuExtension().forceMenuClose(menu);
        }

        return menuItem;
    }

    /**
     * Returns the SWT menu item found in the control's context menu with the given menu path, or
     * null if not found. The menu is left open when the item is found.
     * 
     * @param control the control with the context menu
     * @param menuPath the path of the menu item to locate
     * @return the located SWT menu item or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    public static MenuItem locateContextMenuItem(Control control, String menuPath)
            throws ScriptingException
    {
        MenuItem menuItem = null;

        if (control != null)
        {
            Menu popupMenu = control.getMenu();

            if (popupMenu != null)
            {
                // Close the menu that may be open
                SWTExtensionProvider.getMenuExtension().forceMenuClose(control);

                // Open the menu, grabbing open menu after re-creation
                SWTExtensionProvider.getMenuExtension().forceMenuOpen(control);
                popupMenu = control.getMenu();
                assert (popupMenu != null);

                String processedMenuPathRoot = PathUtils.preprocessPath(menuPath);
                menuItem = internalLocateMenuItem(popupMenu, processedMenuPathRoot, "");

                if (menuItem == null)
                {
                    // Close the menu that we open
                    SWTExtensionProvider.getMenuExtension().forceMenuClose(control);
                }
            }
        }

        return menuItem;
    }

    /**
     * Internal helper method to recursively find the SWT MenuItem under the given menu which has
     * the given menuPath.
     * 
     * @param menu the SWT Menu to search recursively for the given menuPath
     * @param menuPath the path to the SWT MenuItem
     * @param internalMenuPath the currently discovered menu path
     * @return the SWT MenuItem which correspond to the given menu path
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    private static MenuItem internalLocateMenuItem(Menu menu, String menuPath,
            String internalMenuPath) throws ScriptingException
    {
        return internalLocateMenuItem(menu, menuPath, internalMenuPath, false);
    }

    /**
     * Internal helper method to recursively find the SWT MenuItem under the given menu which has
     * the given menuPath.
     * 
     * @param menu the SWT Menu to search recursively for the given menuPath
     * @param menuPath the path to the SWT MenuItem
     * @param internalMenuPath the currently discovered menu path
     * @param closeMenuWhenDone passed on unchanged to the searches of sub menus
     * @return the SWT MenuItem which correspond to the given menu path
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    private static MenuItem internalLocateMenuItem(Menu menu, String menuPath,
            String internalMenuPath, boolean closeMenuWhenDone) throws ScriptingException
    {
        MenuItem[] items = menu.getItems();

        for (int i = 0; i < items.length; i++)
        {
            MenuItem item = items[i];
            // Each item's full path is built by appending its cleaned text to the path accumulated
            // from its parents.
            String menuText = internalMenuPath + cleanMenuText(item.getText());

            if (PathUtils.isPathMatch(menuText, menuPath))
            {
                // We found the item we were looking for
                return item;
            }
            else
            {
                // The search goes into a sub menu only if the path built so far is a prefix of the
                // path being sought. Unrelated sub menus are never opened.
                if (PathUtils.isMenuPathPrefix(menuPath, menuText))
                {
                    Menu subMenu = item.getMenu();

                    if (subMenu != null)
                    {
                        SWTExtensionProvider.getMenuExtension().forceMenuOpen(subMenu);
                        subMenu = item.getMenu();
                        assert (subMenu != null);

                        // Add a delimeter for the sub menu item
                        int internalMenuPathLength = internalMenuPath.length();
                        // For example, the parent path "File" plus the separator gives
                        // "File#@separator#@", and the children of that sub menu are then matched
                        // as "File#@separator#@New".
                        internalMenuPath = menuText + "#@separator#@";
                        MenuItem hit = internalLocateMenuItem(subMenu, menuPath, internalMenuPath,
                                closeMenuWhenDone);

                        // Item wasn't found under the sub menu, so close it again
                        if (hit == null)
                        {
                            // A sub menu that was opened but did not contain the target is closed
                            // again, so a failed search does not leave stray menus open.
                            SWTExtensionProvider.getMenuExtension().forceMenuClose(subMenu);
                        }

                        if (hit != null)
                        {
                            // We found the item we were looking for lower in the stack
                            return hit;
                        }

                        // Ok, remove the delimeter we added before going lower
                        internalMenuPath = internalMenuPath.substring(0, internalMenuPathLength);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Internal helper method to find the SWT ToolItem in the given ICoolBarManager that
     * corresponds with the given itemName.
     * 
     * @param coolBarMgr the ICoolBarManager
     * @param itemName the itemName of the corresponding SWT ToolItem to the find
     * @return the ToolItem, or null if not found
     * @throws ScriptingException if a scripting related error occurs such as an invalid argument
     */
    private static ToolItem internalLocateToolItem(ICoolBarManager coolBarMgr, String itemName)
            throws ScriptingException
    {
        IContributionItem[] items = coolBarMgr.getItems();

        for (int i = 0; i < items.length; i++)
        {
            if (items[i] instanceof ToolBarContributionItem)
            {
                ToolBarContributionItem ciTtem = (ToolBarContributionItem)items[i];
                // The cast assumes the concrete ToolBarManager class. A disposed or missing
                // toolbar is skipped.
                ToolBarManager toolBarMgr = (ToolBarManager)ciTtem.getToolBarManager();
                ToolBar toolBar = toolBarMgr.getControl();

                if (toolBar != null && !toolBar.isDisposed())
                {
                    ToolItem[] toolItems = toolBar.getItems();

                    for (int j = 0; j < toolItems.length; j++)
                    {
                        String tooltip = toolItems[j].getToolTipText();

                        // Unlike locateToolbarItem, a null tooltip is passed on here. humanRead
                        // returns null for it, and the outcome depends on how StringUtils.match
                        // handles null.
                        if (StringUtils.match(humanRead(tooltip), itemName))
                        {
                            return toolItems[j];
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Internal helper method to find the SWT ToolItem in the given IToolBarManager that corresponds
     * with the given itemName.
     * 
     * @param toolBarMgr the IToolBarManager
     * @param itemName the itemName of the corresponding SWT ToolItem to the find
     * @return the ToolItem, or null if not found
     */
    private static ToolItem internalLocateToolItem(IToolBarManager toolBarMgr, String itemName)
    {
        ToolBar toolbar = ((ToolBarManager)toolBarMgr).getControl();

        return locateToolbarItem(toolbar, itemName);
    }

    /**
     * Cleans the menu text so that comparisons can be more easily be performed. Removes & symbols.
     * Removes the tab character and anything following it.
     * 
     * @param menuText the dirty menu text with possibly problematic symbols
     * @return the clean menu text
     */
    private static String cleanMenuText(String menuText)
    {
        String cleanText = menuText;

        if (cleanText != null)
        {
            // remove mnemonic markers
            cleanText = cleanText.replaceAll("&", "");

            // remove the text after the tab
            int index = cleanText.indexOf("\t");

            if (index != -1)
            {
                cleanText = cleanText.substring(0, index);
            }
        }

        return cleanText;
    }

    /**
     * Removes & symbols and a trailing key binding in parentheses from a tooltip.
     * 
     * @param tt the tooltip text
     * @return the cleaned tooltip text, or null if the tooltip is null
     */
    private static String humanRead(String tt)
    {
        if (tt != null)
        {
            // do tooltip string processing (only if needed)
            String tmp = tt.replaceAll("&", "");
            // Only a parenthesised key binding at the very end is removed. For example, "Save
            // (Ctrl+S)" becomes "Save", while "(Ctrl+S) Save" is left unchanged.
            tmp = tmp.replaceAll("\\s+" + // whitespace before the parenthesis
                    "\\(" + // Match opening parenthesis
                    "(Alt\\+.*|Shift\\+.*|Ctrl\\+.*|F\\d{1,2}|Esc|Pause|Home|End|Delete" +
                    "|PageUp|PageDown|Insert|Up|Down|Left|Right|Numpad_*)" + // Match all special strings
                    "\\)" + // Match closing parenthesis
                    "$", // Match line end
                    "");
            return tmp;
        }
        return tt;
    }
}
