package com.ti.ccstudio.debug.ui.msp430;

/**
 * Contains constants related to the various debug commands and menus
 * 
 */
public interface ICCEMsp430DebugUIConstants {

	/** identifier equating to the target voltage refresh interval */
	public static final String REFRESH_INTERVAL_ID = "TargetVoltageRefreshInterval.REFRESH_INTERVAL"; //$NON-NLS-1$
};
