// Stand-in for CDT DSF's DsfLaunch: a launch whose debug model lives in a DSF session.
package org.eclipse.cdt.dsf.debug.model;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

public class DsfLaunch extends Launch {

	public DsfLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}
}
