package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * UserScriptMenu is the holder of information on menu items.
 */
public class UserScriptMenu {
    // Menu executing on
    ThreadDMContext dmContext = null;

    /**
     * Set only by the two-argument constructor; the no-argument form leaves no handler or context.
     */
    TargetEventHandler eventHandler = null;

    // Linked List of Menu items
    LinkedHashMap<String, MenuCommand> menuRegistry = new LinkedHashMap<String, MenuCommand>();

    public UserScriptMenu() {
    }

    public UserScriptMenu(ThreadDMContext dm, TargetEventHandler eventHandler) {
        dmContext = dm;
        this.eventHandler = eventHandler;
        // A null eventHandler throws NullPointerException here.
        this.eventHandler.addMenu(this);
    }

    /**
     *
     * @return the context this menu belongs to
     */
    public ThreadDMContext getContext() {
        return dmContext;
    }

    /**
     *
     * @param menuItem to remove
     */
    public void removeItem(String perspective, String menuItem) {
        // With a null perspective every key for this path is removed, including the
        // all-perspectives entry.
        menuItem = MenuCommand.preprocessPath(menuItem);
        // if no perspective we remove all perspectives
        if (perspective == null) {
            removeAllItems(menuItem);
            return;
        }

        synchronized (this) {
            // possible there is a menu item registered under a specific perspective so
            // go remove that first
            menuRegistry.remove(MenuCommand.getMenuItemKey(perspective, menuItem));

            // registered items that are specific to this perspective may be hidden by a
            // menu item registered for ALL perspectives so exclude the perspective we are removing
            MenuCommand item = menuRegistry.get(MenuCommand.getMenuItemKey(null, menuItem));
            // The all-perspectives item is kept but hidden for this perspective, so the path
            // disappears only there.
            if (item != null) {
                item.addExcludePerspective(perspective);
            }
        }
    }

    public void removeAllItems() {
        synchronized (this) {
            menuRegistry.clear();
        }
    }

    /**
     *
     * @param menuItem
     *            remove all menu items under and including the path below
     */
    public void removeAllItems(String menuItem) {
        // key will be perspective MenuCommand.ALL_PERSPECTIVES for
        // those with no specific perspectives
        ArrayList<String> deleteItems = new ArrayList<String>();
        // Prefix match on path + separator removes each perspective variant of this exact path;
        // "/a/b" does not match "/a/bc". Child paths such as "/a/b/c" are not matched.
        String keyToDelete = MenuCommand.preprocessPath(menuItem) + MenuCommand.MENU_ITEM_ID_SEPARATOR;

        synchronized (this) {
            // first find items to delete (can't delete them until we exit our interator)
            for (Iterator<?> i = menuRegistry.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, MenuCommand> registryEentry = (Map.Entry<String, MenuCommand>) i.next();
                String key = registryEentry.getKey();

                if (key.startsWith(keyToDelete)) {
                    deleteItems.add(key);
                }
            }

            // later remove all items to delete
            for (int index = 0; index < deleteItems.size(); index++) {
                menuRegistry.remove(deleteItems.get(index));
            }
        }
    }

    /**
     *
     * @param perspective
     */
    public void removeAllItemsFromPerspective(String perspective) {
        if (perspective == null) {
            return;
        }

        // key will be perspective MenuCommand.ALL_PERSPECTIVES for
        // those with no specific perspectives
        ArrayList<String> deleteItems = new ArrayList<String>();
        // Keys ending in "#@separator#@" plus this perspective are removed; all-perspective items
        // are kept but excluded from it.
        String keyToDelete = MenuCommand.MENU_ITEM_ID_SEPARATOR + perspective;
        synchronized (this) {
            // first find items to delete (can't delete them until we exit our interator)
            for (Iterator<?> i = menuRegistry.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, MenuCommand> registryEentry = (Map.Entry<String, MenuCommand>) i.next();
                String key = registryEentry.getKey();
                MenuCommand cmd = registryEentry.getValue();

                if (key.endsWith(keyToDelete)) {
                    deleteItems.add(key);
                    // for items registered with no perspectives added the perspective to the menu item
                    // so it will not be activated when gen'd for this perspective.
                } else if (key.endsWith(MenuCommand.MENU_ITEM_ID_SEPARATOR + MenuCommand.ALL_PERSPECTIVES)) {
                    cmd.addExcludePerspective(perspective);
                }
            }

            // later remove all items to delete
            for (int index = 0; index < deleteItems.size(); index++) {
                menuRegistry.remove(deleteItems.get(index));
            }
        }
    }

    /**
     *
     * @param item
     * @param perspective
     */
    public void addItem(MenuCommand item, String perspective) {
        String key = MenuCommand.getMenuItemKey(perspective, item.getPath());
        synchronized (this) {
            // ensures new command is moved to the back of the list
            menuRegistry.remove(key);
            menuRegistry.put(key, item);
        }
    }

    // Removes any user interface that may be associated with any of the registered menu items,
    // by calling closeUI on each of them in the UI thread.
    public void closeUI(final IWorkbenchWindow workbenchWindow) {
        // Commands are copied under the lock so closeUI runs on the UI thread without holding this
        // monitor.
        final ArrayList<MenuCommand> cmds = new ArrayList<MenuCommand>();
        synchronized (this) {
            for (Iterator<?> i = menuRegistry.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, MenuCommand> registryEentry = (Map.Entry<String, MenuCommand>) i.next();
                String key = registryEentry.getKey();
                MenuCommand cmd = registryEentry.getValue();
                cmds.add(cmd);
            }
        }
        // An empty menu schedules no UI work.
        if (cmds.size() <= 0) {
            return;
        }
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cmds.size(); i++) {
                    cmds.get(i).closeUI(workbenchWindow);
                }
            }
        });
    }
}
