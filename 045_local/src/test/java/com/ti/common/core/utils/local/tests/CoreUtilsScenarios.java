package com.ti.common.core.utils.local.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

import com.ti.common.core.CoreUtils;

/**
 * Scenario run inside the platform: the common core's directories when this plug-in's provider
 * is the only one.
 */
public class CoreUtilsScenarios {

	/**
	 * @return the temporary, shared temporary and global folders CoreUtils gives, each a line,
	 *         then the errors logged meanwhile
	 */
	public static String directories() {
		final List<String> errors = new ArrayList<String>();
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				// Only errors are kept, so info or warning entries in the log leave the expected
				// string as it is.
				if (status.getSeverity() == IStatus.ERROR) {
					errors.add(status.getMessage());
				}
			}
		};
		// Added before CoreUtils.instance(), since that call is where the failure to make the
		// provider gets logged.
		Platform.addLogListener(listener);
		try {
			CoreUtils utils = CoreUtils.instance();
			// The errors are appended after the three getters have run, so anything they log is
			// included as well.
			return utils.getTemporaryFileDir().toOSString() + "\n" + utils.getSharedTemporaryFileDir().toOSString() + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ utils.getGlobalFileDir().toOSString() + "\n" + errors; //$NON-NLS-1$
		} finally {
			// Removed in finally, so the listener does not outlive the scenario even when a getter
			// throws.
			Platform.removeLogListener(listener);
		}
	}
}
