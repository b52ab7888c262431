// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.projectconverter.UpdateManagedProjectManager: holds the query asked before a project's build files are converted.
package org.eclipse.cdt.managedbuilder.projectconverter;

import org.eclipse.ui.dialogs.IOverwriteQuery;

public class UpdateManagedProjectManager {
	private static IOverwriteQuery updateProjectQuery;

	public static void setUpdateProjectQuery(IOverwriteQuery query) {
		updateProjectQuery = query;
	}

	/** The query set by the importer, or null. */
	public static IOverwriteQuery getUpdateProjectQuery() {
		return updateProjectQuery;
	}
}
