// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.actions.ChangeBuildConfigActionBase: finds the C/C++
// projects of a selection and fills a menu with one item per configuration name they share.
package org.eclipse.cdt.ui.actions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ChangeBuildConfigActionBase {
	protected HashSet<IProject> fProjects = new HashSet<IProject>();

	/** Makes the menu item for one configuration name. */
	protected IAction makeAction(String sName, StringBuffer builder, int accel) {
		return new ChangeConfigAction(fProjects, sName, builder.toString(), accel + 1);
	}

	/** Fills the menu with the configuration names of the selected projects, the active one checked. */
	protected void fillMenu(Menu menu) {
		if (menu == null) {
			return;
		}
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		SortedSet<String> names = new TreeSet<String>();
		String active = null;
		for (IProject p : fProjects) {
			ICProjectDescription prjd = CoreModel.getDefault().getProjectDescription(p, false);
			if (prjd == null) {
				continue;
			}
			for (ICConfigurationDescription cfg : prjd.getConfigurations()) {
				names.add(cfg.getName());
			}
			active = prjd.getActiveConfiguration() != null ? prjd.getActiveConfiguration().getName() : null;
		}
		int accel = 0;
		for (String name : names) {
			IAction action = makeAction(name, new StringBuffer(name), accel++);
			action.setChecked(fProjects.size() == 1 && name.equals(active));
			new ActionContributionItem(action).fill(menu, -1);
		}
	}

	/** Keeps the C/C++ projects of the selection; the action is enabled when there are some. */
	protected void onSelectionChanged(IAction action, ISelection selection) {
		fProjects.clear();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object o = it.next();
				IResource res = o instanceof IResource ? (IResource) o
						: o instanceof IAdaptable ? ((IAdaptable) o).getAdapter(IResource.class) : null;
				if (res != null && res.getProject() != null && CoreModel.getDefault().getProjectDescription(res.getProject(), false) != null) {
					fProjects.add(res.getProject());
				}
			}
		}
		if (action != null) {
			action.setEnabled(!fProjects.isEmpty());
		}
	}
}
