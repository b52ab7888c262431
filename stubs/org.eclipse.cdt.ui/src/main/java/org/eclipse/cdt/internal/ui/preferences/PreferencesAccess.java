/*
 * Stand-in for CDT UI's org.eclipse.cdt.internal.ui.preferences.PreferencesAccess: the scopes the
 * formatter profiles are kept in, working on the original preference nodes.
 */
package org.eclipse.cdt.internal.ui.preferences;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PreferencesAccess {

	private static final PreferencesAccess ORIGINAL = new PreferencesAccess();

	private PreferencesAccess() {
	}

	/**
	 * @return access to the original preference nodes (changes are written at once on flush)
	 */
	public static PreferencesAccess getOriginalPreferences() {
		return ORIGINAL;
	}

	public IScopeContext getInstanceScope() {
		return InstanceScope.INSTANCE;
	}
}
