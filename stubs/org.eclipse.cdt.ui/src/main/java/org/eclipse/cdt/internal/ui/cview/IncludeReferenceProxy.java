// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy: an include
// folder shown below a project's "Includes" node in the C/C++ Projects view.
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.core.runtime.PlatformObject;

public class IncludeReferenceProxy extends PlatformObject {

	private final IncludeRefContainer container;

	public IncludeReferenceProxy(IncludeRefContainer container) {
		this.container = container;
	}

	public IncludeRefContainer getIncludeRefContainer() {
		return container;
	}
}
