// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.actions.BuildActiveConfigMenuAction: the toolbar
// pull-down that builds the selected projects, its menu choosing the configuration to make active first.
package org.eclipse.cdt.ui.actions;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.actions.BuildAction;

public class BuildActiveConfigMenuAction extends ChangeBuildConfigActionBase implements IWorkbenchWindowPulldownDelegate2 {
	private BuildAction buildaction;
	private Menu menu;

	public BuildActiveConfigMenuAction() {
	}

	public void init(IWorkbenchWindow window) {
		buildaction = new BuildAction(window, IncrementalProjectBuilder.INCREMENTAL_BUILD);
	}

	/** Builds the selected projects in their active configurations. */
	public void run(IAction action) {
		if (buildaction == null || fProjects.isEmpty()) {
			return;
		}
		buildaction.selectionChanged(new StructuredSelection(fProjects.toArray()));
		buildaction.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		onSelectionChanged(action, selection);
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

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}
}
