/*
 * Helpers that address Eclipse property-source properties by a display-name path instead of by id,
 * plus a wildcard matcher and two UI helpers. Set, Get and Reset pass the path to findId, which
 * calls the recursive findPropertyId. That returns a {source, id} pair where source may be a
 * nested property source, and the action is then applied to that source. Match tries a pattern as
 * a regex and then as a comma list of simple wildcards. ShowMessage and Connect route their work
 * onto the SWT display thread.
 */
package com.ti.dvt.datamodel.ui.views;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class PropertyUtil {
	/**
	 * Does nothing when the path does not resolve.
	 */
	public static void Set(IPropertySource source, String propertyName, Object value) {
		Object [] descArray = findId(source, propertyName);
		if (descArray[1] != null) {
			((IPropertySource)descArray[0]).setPropertyValue(descArray[1], value);
		}
	}
	
	/**
	 * Returns null both for an unresolved path and for a property whose value is null.
	 */
	public static Object Get(IPropertySource source, String propertyName) {
		Object [] descArray = findId(source, propertyName);
		if (descArray[1] != null) {
			return ((IPropertySource)descArray[0]).getPropertyValue(descArray[1]);
		}
		return null;
	}
	
	public static void Reset(IPropertySource source, String propertyName) {
		Object [] descArray = findId(source, propertyName);
		if (descArray[1] != null) {
			((IPropertySource)descArray[0]).resetPropertyValue(descArray[1]);
		}
	}
	
	/**
	 * Always returns a two-element array, so callers test element 1 rather than the array for
	 * null.
	 */
	private static Object[] findId(IPropertySource propertySource, String propertyName) {
		Object [] id = new Object[2];
		id[0] = propertySource;
		id[1] = propertyName;
		
		Object [] propertyId = findPropertyId(propertySource, propertyName);
		if (propertyId != null) return propertyId;
		
		return new Object[] {propertySource, null};
	}
	
	// propertyString has the form "name", "name:sub" or "name:sub:rest"; returns {source, id} or null
	private static Object[] findPropertyId(IPropertySource propertySource, String propertyString) {
		// The limit of 3 keeps the tail whole: "a:b:c:d" gives ["a", "b", "c:d"], and "c:d" is
		// resolved by recursion.
		String[] property = propertyString.split(":", 3);
		IPropertyDescriptor[] descriptors = propertySource.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; ++i) {
			// A one-segment path matches on trimmed display names; the longer-path branches below
			// compare names untrimmed.
			if (descriptors[i].getDisplayName().trim().equals(property[0].trim()) &&
					property.length == 1) {
				return new Object[] {propertySource, descriptors[i].getId()};
			}
			else if (descriptors[i].getDisplayName().equals(property[0]) &&
					property.length > 1) {
				// A trailing number in the second segment picks a child by 1-based position. For
				// example, "Item 2" gives 2 and selects propertyDescriptors[1], whose display name
				// must still equal "Item 2".
				int element = isCollection(property[1]);
				if (element > 0) {
					Object value = descriptors[i].getId();
					if (value instanceof IPropertySource) {
						IPropertyDescriptor[] propertyDescriptors = ((IPropertySource)value).getPropertyDescriptors();

						if (propertyDescriptors[element-1].getDisplayName().equals(property[1])) {
							IPropertySource propSource = (IPropertySource) propertyDescriptors[element-1].getId();
							// Only a non-empty third segment continues the search; otherwise the
							// loop goes on to later descriptors and may end in null.
							if (property.length == 3 && !property[2].equals("")) {
								return findPropertyId(propSource, property[2]);
							}

						}
					}
				} else {
					// Without a positive index, the descriptor's id is taken as a nested property
					// source and the rest of the path is resolved there. For three segments,
					// property[length-1] is property[2], so the tail is rebuilt as "b:c".
					if (property.length == 2)
						return findPropertyId((IPropertySource)descriptors[i].getId(), property[1]);
					else
						return findPropertyId((IPropertySource)descriptors[i].getId(), property[1] + ":" + property[property.length-1]);
				}
			}
			else if (descriptors[i].getCategory() != null &&
					descriptors[i].getCategory().equals(property[0]) && property.length > 1) {
				// A first segment naming a category is dropped, and the rest is searched in the
				// same source. For example, "Colors:Background" searches "Background".
				if (property.length == 3)
					return findPropertyId(propertySource, property[1] + ":" + property[2]);
				else
					return findPropertyId(propertySource, property[1]);
			}
		}

		return null;
	}
		
	/**
	 * Returns the last space-separated word as an int, or -1 if it is not a number. Zero also
	 * fails the caller's > 0 test.
	 */
	private static int isCollection(String property) {
		String [] element = property.split(" ");
		try {
			return Integer.parseInt(element[element.length-1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	public static boolean Match(String s, String pattern) {		// returns true if string s matches pattern
		// A null or empty pattern, "*" or ".*" matches every string.
		if ((pattern == null) || (pattern.length() == 0)) return true;
		if (pattern.equals("*") || pattern.equals(".*")) return true;
		boolean matched = false;
		try {
			// The pattern is first tried as a full regex; an invalid regex is caught and treated
			// as no match.
			matched = s.matches(pattern);
		} catch (Exception e) {
			matched = false;
		}
		if (matched) return true;

		try {
			// Falls back to a comma-separated list in which each trimmed item matches exactly or
			// as a simple wildcard.
			String list [] = pattern.split(",");

			for (int i = 0; i < list.length; i++) {
				String item = list[i].trim();

				if (s.equals(item)) return true;

				StringBuffer sb = new StringBuffer(item.length());
				int begin = 0;
				for (int c = 0; c < item.length(); c++) {
					char ch = item.charAt(c);
					// Each *, + or ? gets a '.' in front, so "dev*" becomes "dev.*" and "a?b"
					// becomes "a.?b". Other regex characters in the item are left as they are.
					if (ch == '*' || ch == '+' || ch == '?') {
						sb.append(item.substring(begin, c)).append('.').append(ch);
						begin = c + 1;
					}
				}
				if (begin < item.length())
					sb.append(item.substring(begin));

				String temp = sb.toString();
				matched = s.matches(temp);
				if (matched) return true;
			}

			matched = s.matches(pattern);
			return matched;
		} catch (Exception e) {
			return false;
		}
	}

    // Convenience method that opens an information message box
	public static void ShowMessage(final String title, final String text) {
		// Make sure that we executing in the SWT UI Thread
	    if(Display.getDefault().getThread()==Thread.currentThread())
	    {
	        // Already on the UI thread, so the dialog opens directly and blocks until closed.
	        MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, text);
	    }
	    else
	    {
	        // From any other thread, the dialog is queued with asyncExec, so the caller returns at
	        // once.
	        Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	            	MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, text);
	            }
	        });
	    }
	}
	
	public static void Connect() {
		// Make sure that we executing in the SWT UI Thread
		Display.getDefault().syncExec(new Runnable() {
			public void run() {	     
				try { 
					// syncExec blocks the caller until this finishes. It opens and activates the
					// view with this id, finds its toolbar item with id "connect" and runs that
					// action; PartInitException is only printed.
					IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ti.uia.sessionmgr.view.ui.SmvView", null, IWorkbenchPage.VIEW_ACTIVATE);
					ActionContributionItem c = (ActionContributionItem)view.getViewSite().getActionBars().getToolBarManager().find("connect");
					c.getAction().isChecked();
					c.getAction().run();
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
