// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.cview.IncludeRefContainer: the "Includes"
// node of a project in the C/C++ Projects view.
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.PlatformObject;

public class IncludeRefContainer extends PlatformObject {

	private final ICProject project;

	public IncludeRefContainer(ICProject project) {
		this.project = project;
	}

	public ICProject getCProject() {
		return project;
	}
}
