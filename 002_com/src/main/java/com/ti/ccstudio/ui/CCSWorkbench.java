package com.ti.ccstudio.ui;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEApplication;

/**
 * This class represents the main application class for CCStudio.
 */
public class CCSWorkbench extends IDEApplication {
	/**
	 * Preference key for the active CCS version.
	 */
	private static final String VERSION_KEY = "ccs.version";

	/**
	 * Checks the workspace as the IDE application does, then runs the workbench with the CCS
	 * advisor.
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = createDisplay();
		try {
			Object instanceLocationCheck = checkInstanceLocation(null, context.getArguments());
			if (instanceLocationCheck != null) {
				return instanceLocationCheck;
			}
			int returnCode = PlatformUI.createAndRunWorkbench(display, new CCSWorkbenchAdvisor());
			return returnCode == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

}
