/*
 * Keeps the user hot-menu entries on two levels and turns them into SWT menus. The first level is
 * a system menu whose entries can be saved in plugin preferences as one delimited string. The
 * second is one menu per ThreadDMContext, rebuilt from that target's GEL menu. The static
 * add/remove helpers act on the shared INSTANCE, which needs initialize() first so that the system
 * menu exists. fillMenu creates a TargetContext per window and keeps only entries valid for the
 * current perspective and context, system entries first. Every change notifies the property
 * listeners asynchronously on the display thread.
 */
package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.debug.engine.IGelMenu;
import com.ti.debug.engine.IGelMenuDialogItem;
import com.ti.debug.engine.IGelMenuItem;
import com.ti.debug.engine.IGelMenuSliderItem;
import com.ti.xpcom.XPCOMException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Singleton that listens for workbench window closes, to drop per-window state, and for DSF thread
 * termination, to drop per-thread menus.
 */
public class UserScriptManager implements IWindowListener, ICCSDsfSessionListener {

	static public UserScriptManager INSTANCE = new UserScriptManager();

	/**
	 * Saved store layout: items are joined by MENU_ITEM_SEPARATOR, and each item holds type,
	 * perspective, path, command and excluded perspectives, joined by INFO_TOKEN_SEPARATOR. None
	 * of these markers contain regex metacharacters, so String.split treats them literally.
	 */
	static final String MENU_ITEM_SEPARATOR = "#@menu_sep@#";
	static final String INFO_TOKEN_SEPARATOR = "#@token_sep@#";
	/**
	 * Joins the names in the excluded-perspective field, and each name is followed by one
	 * separator.
	 */
	static final String SEPARATOR = "#@sep@#";

	static final String JAVA_SCRIPT_STORE = "HOTMENU_JAVA_SCRIPT_STORE";

	/**
	 * Stored in the perspective field when an entry has no perspective, and read back as a null
	 * perspective by initialize.
	 */
	static final String ALL_PERSPECTIVE = "#@all@#";
	/**
	 * Stored in the exclusion field when no perspective is excluded.
	 */
	static final String EMPTY_TOKEN = "#@empty@#";

	static final String GEL_TYPE = "GEL";
	static final String SCRIPT_TYPE = "SCRIPT";

	/**
	 * One TargetContext per workbench window, created by fillMenu and disposed when the window
	 * closes.
	 */
	private HashMap<IWorkbenchWindow, TargetContext> activeContextContainer = new HashMap<IWorkbenchWindow, TargetContext>();
	private IWorkbench workbench;

	boolean debugEventListenerCreated = false;
	private ArrayList<IPropertyListener> propertyChangeListeners = new ArrayList<IPropertyListener>();

	private UserScriptMenu systemLevelHotMenu = null;

	private CCSSessionListener fCCSSessionListener = null;

	/**
	 * Per-thread menus built lazily by getMenu and removed when the thread terminates.
	 */
	HashMap<ThreadDMContext, UserScriptMenu> hotMenuContainer = new HashMap<ThreadDMContext, UserScriptMenu>();

	public void initialize(IWorkbench workbench) {
		this.workbench = workbench;
		this.workbench.addWindowListener(this);

		systemLevelHotMenu = new UserScriptMenu();

		Preferences preferences = SystemHotMenuPlugin.getDefault().getPluginPreferences();
		String js_store = preferences.getString(JAVA_SCRIPT_STORE);
		if (js_store != null && js_store.length() > 0) {
			String[] items = js_store.split(MENU_ITEM_SEPARATOR);
			for (int i=0; i<items.length; i++) {
				String[] tokens = items[i].split(INFO_TOKEN_SEPARATOR);
				String perspective = null;
				String type = tokens[0];
				if (!tokens[1].equals(ALL_PERSPECTIVE)) perspective = tokens[1];
				String path = tokens[2];
				String command = tokens[3];
				String[] perspectives = tokens[4].split(SEPARATOR);

				MenuCommand menuCommand = null;
				if (type.equals(SCRIPT_TYPE)) {
					menuCommand = new ScriptMenuCommand(path, MessageFormat.format(SystemHotMenuMessages.runJSFile, command));
				} else if (type.equals(GEL_TYPE)) {
					menuCommand = new GELMenuCommand(path, command);
				}
				// Items of any type other than GEL or SCRIPT are skipped silently.
				if (menuCommand != null) {
					for (int j=0; j<perspectives.length; j++) {
						menuCommand.addExcludePerspective(perspectives[j]);
					}
					addItem(perspective, menuCommand);
				}
			}
		}

		// The session listener is created only after the saved entries are loaded, and it receives
		// this object as its listener.
		fCCSSessionListener = new CCSSessionListener(this);
		fCCSSessionListener.init();

	    debugEventListenerCreated = true;
	}

	/**
	 * Needs a prior initialize, because fCCSSessionListener and workbench are set only there.
	 */
	public void dispose() {
		propertyChangeListeners.clear();
		fCCSSessionListener.shutdown();
		workbench.removeWindowListener(this);

	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		// Disposes the closed window's TargetContext, so the map keeps no entries for closed
		// windows.
		if (window != null)
			removeContext(window);
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
	}

	/**
	 * Adds this object as a service-event listener on the session's own executor. The second
	 * isActive check covers a session that ends between submit and run. A rejected submit, such as
	 * from an executor that has shut down, is ignored.
	 */
	public void connectToSession(final DsfSession session) {
		if (session == null || !session.isActive()) {
			return;
		}
		try {
			session.getExecutor().execute(new Runnable() {

				public void run() {
					if(session.isActive())
					{
						session.addServiceEventListener(UserScriptManager.this, null);						
					}
				}});
		} catch (RejectedExecutionException e) {}
	}

	/**
	 * Mirror of connectToSession: removes the listener on the session executor, again ignoring
	 * rejected submits.
	 */
	public void disconnectFromSession(final DsfSession session) {
		if (session == null || !session.isActive()) {
			return;
		}
		try {
			session.getExecutor().execute(new Runnable() {
				public void run() {
					if(session.isActive())
					{
						session.removeServiceEventListener(UserScriptManager.this);						
					}
				}});
		} catch (RejectedExecutionException e) {}
	}

	/**
	 * When a thread ends, its menu leaves the map. The new-symbols listener that getMenu attached
	 * is detached, so the ended context no longer holds it, and the menu's UI is closed.
	 */
	@DsfServiceEventHandler
	public void eventDispatched(ThreadTerminatedEvent event) {
		IRunControl.IExecutionDMContext context = event.getDMContext();
		if (context instanceof ThreadDMContext) {
			UserScriptMenu menu = hotMenuContainer.remove((ThreadDMContext)context);
			if (menu != null) {
				if (menu.eventHandler != null) {
					((ThreadDMContext)context).getUser().onNewSymbols().removeIBooleanEventListener(menu.eventHandler);
					menu.eventHandler = null; 
				}
				menu.closeUI(null);
			}
		}
	}
	
	// public static Methods
	
	public static void remove(String path, boolean store) {
		// A null perspective makes removePref drop every saved item with this path, whatever its
		// perspective.
		remove(null, path, store);
	}
	
	/**
	 * Removes the entry from memory, and from the saved store too when store is true.
	 */
	public static void remove(String perspective, String path, boolean store) {
		INSTANCE.removeItem(perspective, path);
		if (store)
			INSTANCE.removePref(perspective, path);
	}

	/**
	 * Clears the system menu and each per-thread menu. With store set, it also wipes the whole
	 * saved string.
	 */
	public static void removeAll(boolean store) {
		INSTANCE.removeAllItems();
		if (store)
			INSTANCE.clearPref();
	}

	public static void removeAll(String perspective, boolean store) {
		INSTANCE.removeAllItemsFromPerspective(perspective);
		if (store)
			INSTANCE.removePref(perspective);
	}

	/**
	 * Per-thread entries are never saved, so this has no store flag.
	 */
	public static void removeAll(ThreadDMContext dmc) {
		INSTANCE.removeAllItems(dmc);
	}

	/**
	 * Adds a GEL entry to the system menu and can save it under GEL_TYPE, so initialize restores
	 * it after a restart.
	 */
	public static void addGEL(String perspective, String path, String scriptName, boolean store) {
		INSTANCE.addItem(perspective, new GELMenuCommand(path, scriptName));
		if (store)
			INSTANCE.addPref(GEL_TYPE, perspective, path, scriptName);
	}

	/**
	 * Per-thread GEL entry, which lives only while that thread's menu exists.
	 */
	public static void addGEL(ThreadDMContext dmc, String perspective, String path, String scriptName) {
		INSTANCE.addItem(dmc, perspective, new GELMenuCommand(path, scriptName));
	}

	public static void addDialog(ThreadDMContext dmc, String perspective, String path, String scriptName, String[] args) {
		INSTANCE.addItem(dmc, perspective, new GELDialogCommand(path, scriptName, args));
	}

	public static void addSlider(ThreadDMContext dmc, String perspective, String path, String scriptName, 
									String name, int min, int max, int increment, int pageIncrement) {
		INSTANCE.addItem(dmc, perspective, new GELSliderCommand(path, scriptName, name, min, max, increment, pageIncrement));
	}

	/**
	 * The menu gets the command wrapped by runJSFile, but the saved item keeps the raw command,
	 * and initialize wraps it again on load.
	 */
	public static void addScript(String perspective, String path, String command, boolean store) {
		INSTANCE.addItem(perspective, new ScriptMenuCommand(path, MessageFormat.format(SystemHotMenuMessages.runJSFile, command)));
		if (store)
			INSTANCE.addPref(SCRIPT_TYPE, perspective, path, command);
	}

	public static void addJSFunction(String perspective, String path, String command, boolean store) {
		INSTANCE.addItem(perspective, new ScriptMenuCommand(path, command));
		if (store)
			INSTANCE.addPref(SCRIPT_TYPE, perspective, path, command);
	}

	/**
	 * Ignores duplicates, so each listener is called at most once per event.
	 */
	public void addPropertyChangeListener(IPropertyListener listener) {
		if (!propertyChangeListeners.contains(listener)) {
			propertyChangeListeners.add(listener);
		}
	}

	public void removePropertyChangeListener(IPropertyListener listener) {
		propertyChangeListeners.remove(listener);
	}

	/**
	 * Each callback is posted with asyncExec, so callers on DSF or other threads do not block and
	 * listeners run on the UI thread. Every caller in this class passes 1.
	 */
	private void firePropertyChangeEvent(final int type) {
		for (int i=0; i<propertyChangeListeners.size(); i++) {
			final IPropertyListener listener = propertyChangeListeners.get(i);
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					listener.propertyChanged(type);					
				}});
		}
	}

	/**
	 * Collects entries valid for the perspective and context, one per command path. Before storing
	 * a key, any entry already collected for the same path under the specific-perspective or
	 * null-perspective key is dropped. Removing and then re-putting the key moves it to the end of
	 * the LinkedHashMap order, so a later registry entry replaces an earlier one for the same
	 * path. The registry is iterated while holding the menu's monitor.
	 */
	private MenuCommand[] getVisibleMenuItems(UserScriptMenu srcMenu, String perspective, boolean isValidContext) {
		if(srcMenu == null) {
			return new MenuCommand[0];
		}
		LinkedHashMap<String, MenuCommand> menuItems = new LinkedHashMap<String, MenuCommand>();
		synchronized (srcMenu) {
			Iterator i = srcMenu.menuRegistry.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, MenuCommand> registryEentry = (Map.Entry<String, MenuCommand>) i.next();
				String key = registryEentry.getKey();
				MenuCommand cmd = registryEentry.getValue();
				if (isValidCommand(key, cmd, perspective, isValidContext)) {
					if (key.endsWith(menuItemKeySuffix("*"))) { //$NON-NLS-1$
						menuItems.remove(MenuCommand.getMenuItemKey(perspective, cmd.commandPath));					
					} else {
						menuItems.remove(MenuCommand.getMenuItemKey(null, cmd.commandPath));					
					}
					menuItems.remove(key);
					menuItems.put(key, registryEentry.getValue());
				}
			}
		}
		return menuItems.values().toArray(new MenuCommand[menuItems.size()]);
	}

	/**
	 * Returns the visible system entries followed by the visible per-thread entries of the
	 * window's TargetContext. isValidContext is true only if that context's menu has a non-null
	 * context, and without it only ScriptMenuCommand entries survive. A null window or no active
	 * page gives null, which fillMenu treats as nothing to add.
	 */
	private MenuCommand[] getHotMenuRegistry(IWorkbenchWindow workbenchWindow) {
		if (workbenchWindow == null)
			return null;

		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null)
			return null;

		// Perspectives are matched by label, which is the same text stored in preferences and
		// registry keys.
		String perspective = page.getPerspective().getLabel();

		boolean isValidContext = false;
		UserScriptMenu hotmenu = null;
		TargetContext activeContext = activeContextContainer.get(workbenchWindow);
		if (activeContext != null) {
			hotmenu = activeContext.getMenu();
			if (hotmenu != null && hotmenu.getContext() != null) {
				isValidContext = true;
			}
		}

		MenuCommand[] systemLevelMenu = getVisibleMenuItems(systemLevelHotMenu, perspective, isValidContext);
		int size = systemLevelMenu.length;
		MenuCommand[] contextLevelMenu = null;

		if (hotmenu != null) {		
			contextLevelMenu = getVisibleMenuItems(hotmenu, perspective, isValidContext);
			size += contextLevelMenu.length;
		}

		MenuCommand[] result = new MenuCommand[size];
		System.arraycopy(systemLevelMenu, 0, result, 0, systemLevelMenu.length);
		if (contextLevelMenu != null && contextLevelMenu.length > 0)
			System.arraycopy(contextLevelMenu, 0, result, systemLevelMenu.length, contextLevelMenu.length);

		return result;
	}

	/**
	 * Creates the window's TargetContext first, so getHotMenuRegistry and later lookups find it,
	 * then fills from the root path "/".
	 */
	public void fillMenu(Menu parent, IWorkbenchWindow workbenchWindow) {
		createContext(workbenchWindow);
		fillMenu(parent, "/", getHotMenuRegistry(workbenchWindow)); //$NON-NLS-1$
	}

	/**
	 * Applies the same visibility rules as getHotMenuRegistry but stops at the first match, so no
	 * arrays are built.
	 */
	public boolean hasMenuItem(IWorkbenchWindow workbenchWindow, IPerspectiveDescriptor perspectiveDescriptor) {
		if (workbenchWindow == null || perspectiveDescriptor == null)
			return false;
		String perspective = perspectiveDescriptor.getLabel();

		boolean isValidContext = false;
		UserScriptMenu menu = null;
		TargetContext activeContext = activeContextContainer.get(workbenchWindow);
		if (activeContext != null) {
			menu = activeContext.getMenu();
			if (menu != null && menu.getContext() != null) {
				isValidContext = true;
			}
		}
		if (hasVisibleMenuItem(systemLevelHotMenu, perspective, isValidContext))
			return true;

		if (menu != null && hasVisibleMenuItem(menu, perspective, isValidContext))
			return true;

		return false;
	}

	/**
	 * The menu must be non-null, since synchronized on null throws, and both callers make sure of
	 * that.
	 */
	private boolean hasVisibleMenuItem(UserScriptMenu menu, String perspective, boolean isValidContext) {
		synchronized (menu) {
			Iterator i = menu.menuRegistry.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, MenuCommand> registryEentry = (Map.Entry<String, MenuCommand>) i.next();
				String key = registryEentry.getKey();
				MenuCommand cmd = registryEentry.getValue();
				if (isValidCommand(key, cmd, perspective, isValidContext)) {
					return true;
				}				
			}
		}

		return false;
	}

	private boolean isValidCommand(String menuKey, MenuCommand cmd, String currentPerspective, boolean isValidContext) {
		if (((menuKey.endsWith(menuItemKeySuffix("*")) && !cmd.excludePerspective(currentPerspective)) || //$NON-NLS-1$
				menuKey.endsWith(menuItemKeySuffix(currentPerspective))) &&
				(isValidContext || cmd instanceof ScriptMenuCommand)) {
			return true;
		}		
		return false;

	}

	// private methods

	private void removeItem(String perspective, String path) {
		systemLevelHotMenu.removeItem(perspective, path);
		firePropertyChangeEvent(1);
	}

	/**
	 * The keys come from hotMenuContainer, so getMenu returns the existing menus here and creates
	 * none. One event fires per cleared menu.
	 */
	private void removeAllItems() {
		removeAllItems(systemLevelHotMenu);

		Set<ThreadDMContext> keys = hotMenuContainer.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			ThreadDMContext key = (ThreadDMContext)itr.next();
			removeAllItems(getMenu(key));
		}		

	}

	private void removeAllItems(ThreadDMContext dmc) {
		removeAllItems(getMenu(dmc));
	}

	private void removeAllItems(UserScriptMenu menu) {
		if (menu != null) {
			menu.removeAllItems();
			firePropertyChangeEvent(1);			
		}
	}
	
	private void removeAllItemsFromPerspective(String perspective) {
		systemLevelHotMenu.removeAllItemsFromPerspective(perspective);
		firePropertyChangeEvent(1);
	}

	private void removeAllItems(String path) {
		systemLevelHotMenu.removeAllItems(path);
		firePropertyChangeEvent(1);		
	}

	private void addItem(String perspective, MenuCommand item) {
		addItem(systemLevelHotMenu, item, perspective);
	}

	private void addItem(ThreadDMContext dmc, String perspective, MenuCommand item) {
		addItem(getMenu(dmc), item, perspective);
	}

	/**
	 * A null menu, as from getMenu after an XPCOMException, makes this a no-op and fires no event.
	 */
	private void addItem(UserScriptMenu menu, MenuCommand item, String perspective) {
		if (menu != null) {
			menu.addItem(item, perspective);
			firePropertyChangeEvent(1);			
		}
	}

	/**
	 * Saves or replaces one item, matched on perspective field and preprocessed path. A blank or
	 * null perspective is saved as ALL_PERSPECTIVE. A match is overwritten in place, and its
	 * exclusion list is reset to EMPTY_TOKEN. The string is then rejoined. With no match, the item
	 * is appended with its trailing MENU_ITEM_SEPARATOR.
	 */
	private void addPref(String type, String perspective, String path, String command) {
		String pref_perspective = ALL_PERSPECTIVE;
		if (perspective != null && perspective.trim().length() > 0)
			pref_perspective = perspective;
		String pref_excludePerspective = EMPTY_TOKEN;
		String pref_opath = MenuCommand.preprocessPath(path);

		Preferences preferences = SystemHotMenuPlugin.getDefault().getPluginPreferences();
		String js_store = preferences.getString(JAVA_SCRIPT_STORE);
		if (js_store == null || js_store.length() == 0) {
			js_store = type + INFO_TOKEN_SEPARATOR +
					pref_perspective + INFO_TOKEN_SEPARATOR +
					pref_opath + INFO_TOKEN_SEPARATOR +
					command +
					INFO_TOKEN_SEPARATOR + pref_excludePerspective +
					MENU_ITEM_SEPARATOR;
		} else {
			boolean replace = false;

			String[] items = js_store.split(MENU_ITEM_SEPARATOR);
			for (int i=0; i<items.length; i++) {
				String[] tokens = items[i].split(INFO_TOKEN_SEPARATOR);
				// The type is not compared, so a GEL item can replace a SCRIPT item at the same
				// perspective and path.
				if (tokens[1].equals(pref_perspective) && tokens[2].equals(pref_opath)) {
					items[i] = type + INFO_TOKEN_SEPARATOR + 
							pref_perspective + INFO_TOKEN_SEPARATOR + 
							pref_opath + INFO_TOKEN_SEPARATOR + 
							command +
							INFO_TOKEN_SEPARATOR + pref_excludePerspective;
					replace = true;
					break;
				}
			}

			if (!replace) { // append
				js_store = js_store + type + INFO_TOKEN_SEPARATOR +
						pref_perspective + INFO_TOKEN_SEPARATOR +
						pref_opath + INFO_TOKEN_SEPARATOR +
						command +
						INFO_TOKEN_SEPARATOR + pref_excludePerspective +
						MENU_ITEM_SEPARATOR;
			} else {
				js_store = "";
				for (int i=0; i<items.length; i++) {
					js_store = js_store + items[i] + MENU_ITEM_SEPARATOR;
				}
			}			
		}

		preferences.setValue(JAVA_SCRIPT_STORE, js_store);		
	}

	/**
	 * Writing an empty string makes initialize, addPref and removePref all treat the store as
	 * holding no items.
	 */
	private void clearPref() {
		Preferences preferences = SystemHotMenuPlugin.getDefault().getPluginPreferences();
		preferences.setValue(JAVA_SCRIPT_STORE, ""); //$NON-NLS-1$
	}

	private void removePref(String perspective) {
		Preferences preferences = SystemHotMenuPlugin.getDefault().getPluginPreferences();
		String js_store = preferences.getString(JAVA_SCRIPT_STORE);
		if (js_store == null || js_store.length() == 0) {
			return;
		}

		String[] items = js_store.split(MENU_ITEM_SEPARATOR);
		for (int i=0; i<items.length; i++) {
			String[] tokens = items[i].split(INFO_TOKEN_SEPARATOR);
			if (perspective == null || tokens[1].equals(perspective)) {
				items[i] = null;
			} else if (perspective != null && tokens[1].equals(ALL_PERSPECTIVE)) {
				if (!tokens[4].equals(EMPTY_TOKEN)) {
					boolean found = false;
					String[] perspectives = tokens[4].split(SEPARATOR);
					for (int j=0; j<perspectives.length; j++) {
						if (perspectives[j].equals(perspective)) {
							found = true;
							break;
						}
					}
					if (!found)
						tokens[4] += perspective + SEPARATOR;						
				} else {
					tokens[4] = perspective + SEPARATOR;
				}
				items[i] = tokens[0] + INFO_TOKEN_SEPARATOR + tokens[1] + INFO_TOKEN_SEPARATOR + tokens[2] + INFO_TOKEN_SEPARATOR + tokens[3] + INFO_TOKEN_SEPARATOR + tokens[4];
			}
		}

		// store it back
		js_store = "";
		// Items set to null were removed and are left out of the rejoined string.
		for (int i=0; i<items.length; i++) {
			if (items[i] != null)
				js_store = js_store + items[i] + MENU_ITEM_SEPARATOR;
		}

		preferences.setValue(JAVA_SCRIPT_STORE, js_store);
	}

	/**
	 * Same as removePref(String) but limited to items whose stored path equals the preprocessed
	 * path. All-perspective items at this path only gain an exclusion, so they remain for other
	 * perspectives.
	 */
	private void removePref(String perspective, String path) {
		String pref_path = MenuCommand.preprocessPath(path);

		Preferences preferences = SystemHotMenuPlugin.getDefault().getPluginPreferences();
		String js_store = preferences.getString(JAVA_SCRIPT_STORE);
		if (js_store == null || js_store.length() == 0)
			return;

		String[] items = js_store.split(MENU_ITEM_SEPARATOR);
		for (int i=0; i<items.length; i++) {
			String[] tokens = items[i].split(INFO_TOKEN_SEPARATOR);
			if ((perspective == null || tokens[1].equals(perspective)) && tokens[2].equals(pref_path)) {
				items[i] = null;
			} else if (perspective != null && tokens[1].equals(ALL_PERSPECTIVE) && tokens[2].equals(pref_path)){
				if (!tokens[4].equals(EMPTY_TOKEN)) {
					boolean found = false;
					String[] perspectives = tokens[4].split(SEPARATOR);
					for (int j=0; j<perspectives.length; j++) {
						if (perspectives[j].equals(perspective)) {
							found = true;
							break;
						}
					}
					if (!found) {
						tokens[4] += perspective + SEPARATOR;						
					}
				} else {
					tokens[4] = perspective + SEPARATOR;
				}
				items[i] = tokens[0] + INFO_TOKEN_SEPARATOR + tokens[1] + INFO_TOKEN_SEPARATOR + tokens[2] + INFO_TOKEN_SEPARATOR + tokens[3] + INFO_TOKEN_SEPARATOR + tokens[4];
			}
		}

		// store it back
		js_store = "";
		for (int i=0; i<items.length; i++) {
			if (items[i] != null)
				js_store = js_store + items[i] + MENU_ITEM_SEPARATOR;
		}

		preferences.setValue(JAVA_SCRIPT_STORE, js_store);
	}

	/**
	 * An item whose menuPath equals this level becomes an action here. A deeper item creates or
	 * reuses a submenu for the next path segment. For example, at "/" with item path "/Tools/Run",
	 * the next "/" is at index 6, which gives subMenuPath "/Tools" and label "Tools". Inside that
	 * submenu, tempMenuPath "/Tools/" finds no further "/", so the whole path "/Tools/Run" becomes
	 * the submenu with label "Run".
	 */
	private void fillMenu(Menu parent, String menuPath, MenuCommand[] menuItems) {
		if(menuItems == null) {
			return;
		}

		for (int i=0; i<menuItems.length; i++) {
			MenuCommand menuItem = menuItems[i];
			if (menuItem.menuPath.equals(menuPath)) {
				addToMenu(parent, menuItem);	
			} else if (menuItem.menuPath.startsWith(menuPath)) {
				String tempMenuPath  = menuPath;
				if (!menuPath.endsWith("/")) //$NON-NLS-1$
					tempMenuPath += "/"; //$NON-NLS-1$
				// The search starts after this level's prefix, so the result is -1 or at least 1,
				// and "index > 0" means a further segment exists.
				int index = menuItem.menuPath.indexOf("/", tempMenuPath.length()); //$NON-NLS-1$
				String subMenuPath = null;
				String subMenuLabel = null;
				if (index > 0) {
					subMenuPath = menuItem.menuPath.substring(0, index);
					subMenuLabel = menuItem.menuPath.substring(tempMenuPath.length(), index);
				} else {
					subMenuPath = menuItem.menuPath;
					subMenuLabel = menuItem.menuPath.substring(tempMenuPath.length());
				}
				createSubmenu(parent, subMenuLabel, subMenuPath, menuItems);
			}			
		}
	}

	/**
	 * Reuses an existing cascade item with the same label, so several items under one folder share
	 * a single submenu. A new submenu is emptied and refilled on each show from the menuItems
	 * array captured here, so it reflects the entries as they were when the parent was filled.
	 */
	private Menu createSubmenu(Menu parent, String label, final String subMenuPath, final MenuCommand[] menuItems) {
		MenuItem[] items = parent.getItems();
		for (int i=0; i<items.length; i++) {
			Menu submenu = items[i].getMenu();
			if (submenu != null && items[i].getText().equals(label)) {
				return submenu;
			}
		}

		MenuManager subMenu = new MenuManager(label);
		subMenu.setRemoveAllWhenShown(true);
		subMenu.fill(parent, -1);
		subMenu.getMenu().addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				Menu m = (Menu)e.widget;				
				fillMenu(m, subMenuPath, menuItems);
			}
		});

		return subMenu.getMenu();
	}

	/**
	 * Entries with a null command still show but are disabled.
	 */
	private void addToMenu(Menu menu, MenuCommand menuItem) {
		Action action = createHotMenuAction(menuItem);
		if (menuItem.command == null)
			action.setEnabled(false);

		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(menu, -1);
	}

	private Action createHotMenuAction(MenuCommand menuItem) {
		return menuItem.createMenuAction();
	}

	/**
	 * Registry keys end with this suffix, and "*" marks entries for all perspectives.
	 */
	private String menuItemKeySuffix(String perspective) {
		return "#@separator#@" + perspective; //$NON-NLS-1$
	}

	/**
	 * Lazy and idempotent per window. A null window gives null and stores nothing.
	 */
	private TargetContext createContext(IWorkbenchWindow window) {
		TargetContext instance = null;
		if (window != null) {
			instance = activeContextContainer.get(window);
			if (instance == null) {
				instance = new TargetContext(window);
				activeContextContainer.put(window, instance);				
			}
		}

		return instance;
	}

	private void removeContext(IWorkbenchWindow window) {
		TargetContext context = activeContextContainer.remove(window);
		if (context != null)
			context.dispose();
	}
	
	/**
	 * The menu goes into the map before updateMenu runs, because updateMenu calls getMenu again
	 * and would otherwise build a second menu. If the target's GEL menu cannot be read, the entry
	 * is removed and null is returned, so the add and remove helpers do nothing for this thread.
	 */
	public UserScriptMenu getMenu(ThreadDMContext context) {
		UserScriptMenu menu = hotMenuContainer.get(context);
		if (menu == null) {
			TargetEventHandler targetEventHandler = new TargetEventHandler(context);
			context.getUser().onNewSymbols().addIBooleanEventListener(targetEventHandler);
			menu = new UserScriptMenu(context, targetEventHandler);
			hotMenuContainer.put(context, menu);
			try {
				updateMenu(context, false);
			} catch (XPCOMException e) {
				hotMenuContainer.remove(context);
				menu = null;
			}
		}
		return menu;
	}

	/**
	 * Reads the context's hotmenu field directly, so it gives null for windows not yet passed to
	 * fillMenu.
	 */
	public UserScriptMenu getActiveWindowMenu(IWorkbenchWindow workbenchWindow) {
		if (workbenchWindow != null) {
			TargetContext context = activeContextContainer.get(workbenchWindow);
			if (context != null)
				return context.hotmenu;
		}
		return null;
	}
	
	public TargetContext getContext(IWorkbenchWindow workbenchWindow) {
		if (workbenchWindow != null) {
			return activeContextContainer.get(workbenchWindow);
		}
		return null;
	}	

	/**
	 * Rebuilds the thread's entries from the target's GEL menu: it can close the UI, clears the
	 * old entries, then adds one entry per GEL item with a null perspective. For example, sub-menu
	 * "Tools" with name "Reset" gives path "Tools/Reset" and command "Reset()". If no menu exists
	 * yet, getMenu builds one and runs this method once with closeUI false, and then this call
	 * clears and rebuilds again. XPCOMException reaches the caller.
	 */
	public void updateMenu(ThreadDMContext dmc, boolean closeUI) throws XPCOMException {
		if (dmc == null) {
			return;
		}	

		IGelMenu gelMenu = dmc.getTask().getGelMenu();

		int count = gelMenu.getCount();

		UserScriptMenu menu = getMenu(dmc);
		if (closeUI && menu != null) {
			menu.closeUI(null);
		}
		removeAll(dmc);
		for (int i=0; i<count; i++) {
			IGelMenuItem menuItem = gelMenu.getItem(i);
			String menuPath = menuItem.getSubMenuName();
			
			String command = menuItem.getName();
			menuPath += "/" + command; //$NON-NLS-1$
			command += "()"; //$NON-NLS-1$
			// Dialog items carry one label per argument. Slider items carry range, step and page
			// size. Every other item becomes a plain GEL call.
			if (menuItem instanceof IGelMenuDialogItem) {
				IGelMenuDialogItem dialogItem = (IGelMenuDialogItem)menuItem;
				int size = dialogItem.getLabelCount();
				String[] args = new String[size];
				for (int index=0; index<size; index++) {
					args[index] = dialogItem.getLabel(index);
				}				
				addDialog(dmc, null, menuPath, command, args);
			} else if (menuItem instanceof IGelMenuSliderItem) {
				IGelMenuSliderItem dialogItem = (IGelMenuSliderItem)menuItem;
				int max = dialogItem.getMaximun(); 
				int min = dialogItem.getMinimun();
				int increment = dialogItem.getIncrement();
				int pageIncrement = dialogItem.getPage();
				String name = dialogItem.getLabel();
				addSlider(dmc, null, menuPath, command, name, min, max, increment, pageIncrement);
			} else {
				addGEL(dmc, null, menuPath, command);				
			}
		}
	}
}
