// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.actions.ChangeBuildConfigContextAction: the context-menu
// submenu that sets the active build configuration of the selected projects.
package org.eclipse.cdt.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ChangeBuildConfigContextAction extends ChangeBuildConfigActionBase implements IMenuCreator, IObjectActionDelegate {
	private Menu menu;

	public ChangeBuildConfigContextAction() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		action.setMenuCreator(this);
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		onSelectionChanged(action, selection);
	}

	public Menu getMenu(Control parent) {
		return null;
	}

	public Menu getMenu(Menu parent) {
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}
}
