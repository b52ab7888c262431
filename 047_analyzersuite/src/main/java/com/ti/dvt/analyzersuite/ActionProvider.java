/*
 * Implements IActionProvider with fixed values: an empty provider ID, a null action array, zero
 * for operation and menu type, and null insert-before, insert-after and submenu strings.
 */
package com.ti.dvt.analyzersuite;

import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.Action;

public class ActionProvider implements IActionProvider {

	public String getProviderID() {
		return "";
	}

	public Action[] getActions(IPane pane) {
		return null;
	}

	public int getOperation() {
		return 0;
	}

	public int getMenuType() {
		return 0;
	}

	public String getInsertBefore() {
		return null;
	}

	public String getInsertAfter() {
		return null;
	}

	public String getSubMenu() {
		return null;
	}

}
