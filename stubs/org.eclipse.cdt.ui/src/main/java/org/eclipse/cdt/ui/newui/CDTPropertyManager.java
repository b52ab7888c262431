// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.newui.CDTPropertyManager: the one writable project
// description that all property pages open on a project share until the last of them saves or goes.
package org.eclipse.cdt.ui.newui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CDTPropertyManager {
	private static final List<Object> pages = new ArrayList<Object>();
	private static ICProjectDescription prjd;
	private static IProject project;
	private static boolean saveDone;

	private CDTPropertyManager() {
	}

	/** The shared writable description of the project; registers the page as one of its users. */
	public static ICProjectDescription getProjectDescription(Object page, IProject prj) {
		if (prj == null) {
			return null;
		}
		if (project != null && !project.equals(prj)) {
			// another project: start over
			pages.clear();
			prjd = null;
		}
		if (prjd == null) {
			project = prj;
			saveDone = false;
			prjd = CoreModel.getDefault().getProjectDescription(prj, true);
		}
		if (page != null && !pages.contains(page)) {
			pages.add(page);
		}
		return prjd;
	}

	/**
	 * Saves the shared description once, for the first page that is told OK; also when the
	 * description itself is unchanged, since storing it stores the managed build settings that the
	 * pages changed, which are kept outside of it.
	 */
	static boolean performOk(Object page) {
		if (prjd != null && !saveDone && pages.contains(page)) {
			try {
				CoreModel.getDefault().setProjectDescription(project, prjd, true, null);
			} catch (CoreException e) {
				return false;
			}
			saveDone = true;
		}
		return true;
	}

	static void performCancel(Object page) {
		saveDone = true;
	}

	/** Drops the page; the description is forgotten with the last page. */
	public static void remove(Object page) {
		pages.remove(page);
		if (pages.isEmpty()) {
			prjd = null;
			project = null;
		}
	}
}
