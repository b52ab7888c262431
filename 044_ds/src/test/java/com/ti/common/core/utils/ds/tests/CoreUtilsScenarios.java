package com.ti.common.core.utils.ds.tests;

import java.io.File;

import org.eclipse.core.runtime.Platform;

import com.ti.common.core.CoreUtils;

/**
 * Scenario run inside the platform: the common core's directories, in an install whose debug
 * server lies next to the Eclipse folder.
 */
public class CoreUtilsScenarios {

	/**
	 * @return the temporary, shared temporary and global folders CoreUtils gives, then the debug
	 *         server folder set at the plug-in's start, each a line
	 */
	public static String directories() throws Exception {
		// The install location's URL path gives the Eclipse folder; the debug server folder is
		// looked for beside it, under its parent.
		File eclipse = new File(Platform.getInstallLocation().getURL().getPath());
		// Made before CoreUtils is first asked, so the folder exists when it is looked up; mkdirs
		// leaves a folder that is already there as it is.
		new File(eclipse.getParentFile(), "ccs_base/DebugServer").mkdirs(); //$NON-NLS-1$
		CoreUtils utils = CoreUtils.instance();
		// ccs.debugServerDir is read last, after CoreUtils has been used, so it holds what the
		// plug-in's start set.
		return utils.getTemporaryFileDir().toOSString() + "\n" + utils.getSharedTemporaryFileDir().toOSString() + "\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ utils.getGlobalFileDir().toOSString() + "\n" + System.getProperty("ccs.debugServerDir"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
