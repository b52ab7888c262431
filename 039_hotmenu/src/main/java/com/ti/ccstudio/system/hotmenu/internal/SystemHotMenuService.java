/*
 * Forwards every removal and addition request to the static methods of UserScriptManager and keeps
 * no state of its own. The shorter overloads fill in defaults and call the fullest overload of the
 * same operation, which makes the single manager call. The defaults are store = false and, for
 * remove and the add methods, a null perspective.
 */
package com.ti.ccstudio.system.hotmenu.internal;

import com.ti.ccstudio.system.hotmenu.UserScriptManager;

/**
 * SystemHotMenu Service implementation. This service allows removing HotMenu
 * items and adding new ones.
 */
public class SystemHotMenuService {

	public void remove(String path) {
		remove(null, path, false);
	}

	public void remove(String path, boolean store) {
		remove(null, path, store);
	}

	public void removeAll() {
		removeAll(false);
	}

	/**
	 * Calls the one-argument manager overload rather than passing a null perspective, so removal
	 * without a perspective goes through a separate manager method.
	 */
	public void removeAll(boolean store) {
		UserScriptManager.removeAll(store);
	}

	public void removeAll(String perspective) {
		removeAll(perspective, false);
	}

	public void removeAll(String perspective, boolean store) {
		UserScriptManager.removeAll(perspective, store);
	}

	public void remove(String perspective, String path) {
		remove(perspective, path, false);
	}

	/**
	 * The other remove overloads reach this method, passing null for the perspective when the
	 * caller gave none.
	 */
	public void remove(String perspective, String path, boolean store) {
		UserScriptManager.remove(perspective, path, store);
	}

	/**
	 * The second argument is named command here but is passed on in the scriptName position.
	 */
	public void addGEL(String path, String command) {
		addGEL(path, command, false);
	}

	public void addGEL(String path, String command, boolean store) {
		addGEL(null, path, command, store);
	}

	public void addGEL(String perspective, String path, String scriptName) {
		addGEL(perspective, path, scriptName, false);
	}

	public void addGEL(String perspective, String path, String scriptName,
			boolean store) {
		UserScriptManager.addGEL(perspective, path, scriptName, store);
	}

	public void addScript(String path, String scriptName) {
		addScript(null, path, scriptName, false);
	}

	public void addScript(String path, String scriptName, boolean store) {
		addScript(null, path, scriptName, store);
	}

	public void addScript(String perspective, String path, String scriptName) {
		addScript(perspective, path, scriptName, false);
	}

	/**
	 * The store flag is passed to the manager unchanged.
	 */
	public void addScript(String perspective, String path, String scriptName,
			boolean store) {
		UserScriptManager.addScript(perspective, path, scriptName, store);
	}

	public void addJSFunction(String path, String scriptName) {
		addJSFunction(null, path, scriptName, false);
	}

	public void addJSFunction(String path, String scriptName, boolean store) {
		addJSFunction(null, path, scriptName, store);
	}

	public void addJSFunction(String perspective, String path, String scriptName) {
		addJSFunction(perspective, path, scriptName, false);
	}

	public void addJSFunction(String perspective, String path, String scriptName,
			boolean store) {
		UserScriptManager.addJSFunction(perspective, path, scriptName, store);
	}

}
