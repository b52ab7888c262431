// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.actions.ChangeConfigAction: a menu item that makes the
// named build configuration the active one of the given projects.
package org.eclipse.cdt.ui.actions;

import java.util.HashSet;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

public class ChangeConfigAction extends Action {
	protected HashSet<IProject> fProjects;
	private final String fConfigName;

	public ChangeConfigAction(HashSet<IProject> projects, String configName, String displayName, int accel) {
		super("&" + accel + " " + displayName); //$NON-NLS-1$ //$NON-NLS-2$
		fProjects = projects;
		fConfigName = configName;
	}

	@Override
	public void run() {
		for (IProject p : fProjects) {
			ICProjectDescription prjd = CoreModel.getDefault().getProjectDescription(p, true);
			if (prjd == null) {
				continue;
			}
			ICConfigurationDescription cfg = prjd.getConfigurationByName(fConfigName);
			if (cfg != null) {
				prjd.setActiveConfiguration(cfg);
				try {
					CoreModel.getDefault().setProjectDescription(p, prjd);
				} catch (CoreException e) {
					// the project keeps its active configuration
				}
			}
		}
	}
}
