package com.ti.ccstudio.p2.actions;

import org.eclipse.equinox.internal.p2.touchpoint.natives.actions.ActionConstants;

/**
 * Constants used to reference CCS actions.
 *
 */
public class CCStudioTouchpointActionConstants extends ActionConstants {
	/**
	 * The write parameter specifying the buildfile
	 */
	public static final String PARM_BUILDFILE = "buildfile"; //$NON-NLS-1$

	/**
	 * The write parameter specifying the log file
	 */
	public static final String PARM_LOG = "logFile"; //$NON-NLS-1$
}
