/*
 * Builds the pulldown menu of a workbench toolbar action, listing the subroutines of the active
 * solution's user action; choosing an item runs that subroutine by its name. The menu is cached
 * and rebuilt on first use, when it has no items, or when the active solution or its user action
 * has changed since the last fill. A replaced menu is disposed first, and dispose() releases the
 * current one.
 */
package com.ti.dvt.datamodel.solution;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class UserActionUI implements IWorkbenchWindowPulldownDelegate2 {
	private Menu controlMenu;

	private boolean rebuildControlMenu = true;
	private Solution solution = null;
	private SolutionUserAction userAction = null;
	
	@Override
	public Menu getMenu(Menu parent) {
		// No menu is offered for a Menu parent; only the Control variant builds one.
		return null;
	}

	@Override
	public Menu getMenu(Control parent) {

		// An empty menu, for example one filled while no solution was active, is rebuilt on every
		// opening, so a solution activated later shows up.
		if (rebuildControlMenu || controlMenu == null || controlMenu.getItemCount() == 0
				|| solution != SolutionManager.getDefault().getActiveSolution()
				|| (solution != null && userAction != solution.getUserAction())) {

			setControlMenu(new Menu(parent));

			// Create all items of the menu.
			fillMenu(controlMenu);

			rebuildControlMenu = false;
		}

		return controlMenu;
	}
	/**
	 * Passing null disposes the current menu and leaves none cached.
	 */
	private void setControlMenu(Menu newMenu) {
		if (controlMenu != null) {
			controlMenu.dispose();
		}

		controlMenu = newMenu;
	}

	@Override
	public void dispose() {
		setControlMenu(null);
	}

	private void fillMenu(Menu menu) {
		// The solution and user action are stored here so getMenu can detect later changes.
		solution = SolutionManager.getDefault().getActiveSolution();
		if (solution == null)
			return;
		userAction = solution.getUserAction();
		if (userAction == null)
			return;
		ArrayList<SolutionUserAction.Subroutine> subroutines = userAction.getSubroutines();
		for (int i = 0; i < subroutines.size();i++) {
			SolutionUserAction.Subroutine item = subroutines.get(i);

			// Add actions.
			Action action = new Action(item.getName()) {
				@Override
				public void run() {
					// The id is the subroutine name set below.
					userAction.execute(this.getId());
				}
			};
			action.setId(item.getName());
			// Numbering starts at 1, so the third subroutine becomes "&3  name"; from the tenth
			// onward no mnemonic prefix is added.
			addToMenu(menu, action, i+1);
		}
	}
	private void addToMenu(Menu menu, IAction action, int accelerator) {
		StringBuffer label = new StringBuffer();

		if (accelerator >= 0 && accelerator < 10) {
			label.append('&');
			label.append(accelerator);
			label.append("  ");
		}

		label.append(action.getText());

		action.setText(label.toString());

		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(menu, -1);
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
