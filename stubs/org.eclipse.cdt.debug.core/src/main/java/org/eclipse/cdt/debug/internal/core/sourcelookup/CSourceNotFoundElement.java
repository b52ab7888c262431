// Stand-in for CDT's CSourceNotFoundElement: the debug element whose source file could not be found.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CSourceNotFoundElement {

	private final IAdaptable fElement;
	private final ILaunchConfiguration fLaunchConfiguration;
	private final String fFile;

	public CSourceNotFoundElement(IAdaptable element, ILaunchConfiguration cfg, String file) {
		fElement = element;
		fLaunchConfiguration = cfg;
		fFile = file;
	}

	public IAdaptable getElement() {
		return fElement;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return fLaunchConfiguration;
	}

	public String getFile() {
		return fFile;
	}

	public String getDescription() {
		return fFile != null ? fFile : String.valueOf(fElement);
	}
}
