/*
 * Stand-in for CDT UI's formatter ProfileVersioner: profiles carry the version of the formatter
 * settings; this stand-in knows one version, so updating a profile only stamps it.
 */
package org.eclipse.cdt.internal.ui.preferences.formatter;

public class ProfileVersioner {

	/** The version of the formatter settings */
	public static final int CURRENT_VERSION = 1;

	public int getCurrentVersion() {
		return CURRENT_VERSION;
	}

	/**
	 * Brings the profile's settings to the current version.
	 */
	public void update(ProfileManager.CustomProfile profile) {
		profile.setVersion(CURRENT_VERSION);
	}
}
