// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.actions.ChangeBuildConfigMenuAction: the toolbar
// pull-down that sets the active build configuration of the selected projects.
package org.eclipse.cdt.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class ChangeBuildConfigMenuAction extends ChangeBuildConfigActionBase implements IWorkbenchWindowPulldownDelegate2 {
	private Menu menu;

	public ChangeBuildConfigMenuAction() {
	}

	public Menu getMenu(Control parent) {
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	public Menu getMenu(Menu parent) {
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		onSelectionChanged(action, selection);
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}
}
