package com.ti.ccstudio.system.setup.ui.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs an editor scenario (editing when the system property test.device names a device, a CPU's
 * property on the Advanced page when test.advanced is set, else Test Connection) as the platform's
 * application: the workbench needs one. Its result is
 * the saved configuration, or the failure's description.
 */
public class EditorApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		try {
			// test.device is checked first, so it wins when both properties are set.
			if (System.getProperty("test.device") != null) { //$NON-NLS-1$
				return EditorScenarios.openEditAndSave(System.getProperty("test.device")); //$NON-NLS-1$
			}
			if (System.getProperty("test.advanced") != null) { //$NON-NLS-1$
				return EditorScenarios.editAdvanced(System.getProperty("test.advanced")); //$NON-NLS-1$
			}
			return EditorScenarios.testConnection();
		} catch (Throwable t) {
			java.io.StringWriter w = new java.io.StringWriter();
			t.printStackTrace(new java.io.PrintWriter(w));
			return "failed: " + w; //$NON-NLS-1$
		}
	}

	public void stop() {
	}
}
