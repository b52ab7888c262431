package com.ti.ccstudio.system.hotmenu;

import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * MenuCommand is the base class for all types of context menu items.
 */
public abstract class MenuCommand {

    public static final String PATH_SEPARATOR = "/";
    public static final String ALL_PERSPECTIVES = "*";
    // "#@separator#@" is used as MENU_ITEM_ID_SEPARATOR because it is
    // unlikely that it will also be used as part of a menu item name.
    public static final String MENU_ITEM_ID_SEPARATOR = "#@separator#@";

    /* path to a menu item, ie: "/menu '&item' subitem 'item'" */
    String menuPath;
    /* name of the menu item, ie: "item" in the above example, may be calculated from menuPath */
    String label;
    /* command to pass to scripting to execute */
    String command;
    // full path of the menu item, including its label
    String commandPath;
    /*
     * If a menu item is excluded from a perspective then when queried it will return true.
     * An example scenario would be to have an item added to a menu that already existed
     * for a particular perspective. One of the two items should not show when that perspective
     * was active.
     */
    HashSet<String> excludePerspectives = new HashSet<String>();

    /**
     *
     * @param menuItem to convert
     * @return fixed menuItem string
     */
    static public String preprocessPath(String menuItem) {
        // Should be a leading root
        String ret = menuItem.trim();
        // Trimming and adding a leading separator make " menu/item" and "/menu/item" map to the
        // same path and key.
        if (!ret.startsWith(PATH_SEPARATOR)) {
            ret = PATH_SEPARATOR + ret;
        }
        return ret;
    }

    /**
     * Generates unique id for Menu Item using perspective and path
     *
     * @param perspective
     *            perspective ID when in menu
     * @param menuItem
     *            path to menu item
     *
     * @return generated command id.
     */
    static public String getMenuItemKey(String perspective, String menuItem) {
        // Keys have the form path + separator + perspective, e.g. "/a/b#@separator#@*" when
        // perspective is null, so prefix and suffix matching in UserScriptMenu depends on this
        // layout.
        menuItem = preprocessPath(menuItem);
        // if one menu item is registered for this path with no perspective
        // then that menu item is shown for all perspectives.
        String key = menuItem + MENU_ITEM_ID_SEPARATOR;
        if (perspective == null) {
            key += ALL_PERSPECTIVES;
        } else {
            key += perspective;
        }
        return key;
    }

    /**
     *
     * @param menuItem
     *            path to menu item in format of <code>/menu item command</code>
     * @param command
     *            script command to run when item is selected
     */
    public MenuCommand(String menuItem, String command) {
        // For "/menu/item" lastIndexOf gives 5, so menuPath is "/menu" and label is "item"; for
        // "/item" the index is 0 and menuPath stays "/" with label "item".
        commandPath = preprocessPath(menuItem);
        // Default is the full path
        label = commandPath.substring(1);

        // If path is not just a single element the location of the last PATH_SEPARATOR
        // separates the menuPath of this commandPath from the ultimate label.
        menuPath = PATH_SEPARATOR;
        int index = commandPath.lastIndexOf(PATH_SEPARATOR);
        // An index of 0 is the leading root separator, so single-element paths keep the default
        // label.
        if (index > 0) {
            menuPath = commandPath.substring(0, index);
            label = commandPath.substring(index + 1);
        }

        this.command = command;
    }

    /**
     * @return the full menu path and label, ie: "/menu '&item' subitem &item"
     */
    public String getPath() {
        return commandPath;
    }

    /**
     * @return label portion on menuPath Ie: in Menu path of "/menu 'item' subitem &item"
     *         then label == "&item"
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the script command to execute.
     */
    public String getCommand() {
        return command;
    }

    /**
     *
     * @param perspective
     *            to exclude if already contributed by another menu item
     */
    public void addExcludePerspective(String perspective) {
        // The contains check is redundant with HashSet semantics; add alone gives the same result.
        if (!excludePerspectives.contains(perspective)) {
            excludePerspectives.add(perspective);
        }
    }

    /**
     *
     * @param perspective
     *            to check
     * @return true if item is excluded for given perspective.
     */
    public boolean excludePerspective(String perspective) {
        return excludePerspectives.contains(perspective);
    }

    /**
     * Create the Action object to provide the SWT menu item for this menu item object.
     *
     * @return the action for this menu item
     */
    public abstract Action createMenuAction();

    /**
     * Method for closing any UI resources that may have been created by the menu item by needed to release prior to
     * shutdown. This method may be overridden by menu items that have UI and this is called. This base class does not
     * have any UI.
     *
     * @param workbenchWindow
     */
    public void closeUI(IWorkbenchWindow workbenchWindow) {
    }

}
