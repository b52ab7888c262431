/*
 * Drives an SWT TabFolder or CTabFolder for scripts: it reads the selected tab's text and selects
 * the next tab, the previous tab or a tab by name. Each method does its work in a SafeRunnable on
 * the workbench display through syncExec, and picks the folder kind with instanceof checks and a
 * separate cast for each. Tab texts are returned and compared with every '&' removed.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Default Tab folder implementation.
 * 
 */
public class TabFolder extends Control implements ITabFolder {

	/**
	 * The two constructors accept the two folder kinds that the methods below tell apart with
	 * instanceof.
	 */
	public TabFolder(org.eclipse.swt.widgets.TabFolder tabFolder, IActivatable parent) {
		super(tabFolder, parent);
	}

	public TabFolder(CTabFolder tabFolder, IActivatable parent) {
		super(tabFolder, parent);
	}

	public String getActiveTabText() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				Object[] os = null;

				org.eclipse.swt.widgets.Control control = getSWTControl();
				if (control instanceof org.eclipse.swt.widgets.TabFolder) {
					os = ((org.eclipse.swt.widgets.TabFolder) control).getItems();
				} else if (control instanceof CTabFolder) {
					os = ((CTabFolder) control).getItems();
				}

				// selectionIndex starts at 0 and is replaced by the folder's selected index; the
				// item at that index is then read from the same folder's items.
				int selectionIndex = 0;
				if (control instanceof org.eclipse.swt.widgets.TabFolder) {
					selectionIndex = ((org.eclipse.swt.widgets.TabFolder) getSWTControl()).getSelectionIndex();
					} else if (control instanceof CTabFolder) {
					selectionIndex = ((CTabFolder) getSWTControl()).getSelectionIndex();
				}

				// Removes every '&', which SWT uses for mnemonic markers, so "&General" becomes
				// "General".
				result = ((Item)os[selectionIndex]).getText().replaceAll("&", "");
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		return (String) r.result;
	}

	/**
	 * Activates the next tab.
	 */
	public void activateNextTab() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				Item[] items = null;

				org.eclipse.swt.widgets.Control control = getSWTControl();
				int selectionIndex = 0;
				if (control instanceof org.eclipse.swt.widgets.TabFolder) {
					TabItem[] tabItems = ((org.eclipse.swt.widgets.TabFolder) control).getItems();
					selectionIndex = ((org.eclipse.swt.widgets.TabFolder) control).getSelectionIndex();
					// Does not wrap past the last tab: with 3 tabs and index 2 selected it throws,
					// and with index 0 selected it selects 1.
					if (selectionIndex == tabItems.length - 1) {
						throw new Exception("Unable to activate next tab.");
					}
					
					/* Activate tab */
					((org.eclipse.swt.widgets.TabFolder) getSWTControl()).setSelection(selectionIndex + 1);
				} else if (control instanceof CTabFolder) {
					CTabItem[] tabItems = ((CTabFolder) control).getItems();
					selectionIndex = ((CTabFolder) control).getSelectionIndex();
					if (selectionIndex == tabItems.length - 1) {
						throw new Exception("Unable to activate next tab.");
					}
					
					/* Activate tab */
					((CTabFolder) getSWTControl()).setSelection(selectionIndex + 1);
				}
				
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);

	}

	/**
	 * Activates the previous tab.
	 */
	public void activatePreviousTab() throws ScriptingException {
		UIScripting.log();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {

				org.eclipse.swt.widgets.Control control = getSWTControl();
				int selectionIndex = 0;
				if (control instanceof org.eclipse.swt.widgets.TabFolder) {
					
					selectionIndex = ((org.eclipse.swt.widgets.TabFolder) control).getSelectionIndex();
					// At index 0 there is no previous tab, so it throws instead of wrapping around
					// to the last tab.
					if (selectionIndex == 0) {
						throw new Exception("Unable to activate previous tab.");
					}
					
					/* Activate tab */
					((org.eclipse.swt.widgets.TabFolder) getSWTControl()).setSelection(selectionIndex - 1);
				} else if (control instanceof CTabFolder) {
					selectionIndex = ((CTabFolder) control).getSelectionIndex();
					if (selectionIndex == 0) {
						throw new Exception("Unable to activate previous tab.");
					}
					/* Activate tab */
					((CTabFolder) getSWTControl()).setSelection(selectionIndex - 1);
				}

			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);

	}

	/**
	 * Activate the tab for the given name.
	 */
	public void activateTab(final String tab) throws ScriptingException {
		UIScripting.log();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				Object[] os = null;
				org.eclipse.swt.widgets.Control control = getSWTControl();
				if (control instanceof org.eclipse.swt.widgets.TabFolder)
					os = ((org.eclipse.swt.widgets.TabFolder) control).getItems();
				else if (control instanceof CTabFolder)
					os = ((CTabFolder) control).getItems();

				// Selects the first tab whose text, with '&' removed, matches according to
				// StringUtils.match.
				for (int i = 0; i < os.length; i++) {
					if (StringUtils.match(((Item) os[i]).getText().replaceAll("&", ""), tab)) {
						if (control instanceof org.eclipse.swt.widgets.TabFolder){
							((org.eclipse.swt.widgets.TabFolder) getSWTControl()).setSelection(i);
							// Besides setSelection, a Selection event carrying the chosen item is
							// sent to the folder's listeners, so code that reacts to tab changes
							// runs.
							Event event = new Event();
							event.item = (Widget) os[i];
							event.type = 2;
							((org.eclipse.swt.widgets.TabFolder) getSWTControl())
							.notifyListeners(SWT.Selection, event);
						} else if (control instanceof CTabFolder){
							((CTabFolder) getSWTControl()).setSelection(i);
							Event event = new Event();
							event.item = (Widget) os[i];
							event.type = 2;
							((CTabFolder) getSWTControl()).notifyListeners(SWT.Selection, event);
						}

						// Returning here skips the not-found exception after the loop.
						return;
					}
				}
				UIScripting.throwException("Tab '" + tab + "' not found!");
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		// A failure is rethrown to the caller only when it is a ScriptingException.
		if (r.failure instanceof ScriptingException)
			throw (ScriptingException) r.failure;
	}

}
