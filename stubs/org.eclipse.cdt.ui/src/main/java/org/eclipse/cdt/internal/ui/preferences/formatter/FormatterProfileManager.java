/*
 * Stand-in for CDT UI's FormatterProfileManager: the code formatter's profiles; the selected
 * profile's settings go to the CDT core preferences, where the formatter reads them.
 */
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.util.List;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class FormatterProfileManager extends ProfileManager {

	/** The key of the selected formatter profile */
	public static final String PROFILE_KEY = "formatter_profile"; //$NON-NLS-1$

	public FormatterProfileManager(List<Profile> profiles, IScopeContext context, PreferencesAccess preferencesAccess,
			ProfileVersioner profileVersioner) {
		// The versioner is ignored here; CDT's class passes it on and also adds the built-in
		// profiles.
		super(profiles, context, preferencesAccess, PROFILE_KEY, "org.eclipse.cdt.core"); //$NON-NLS-1$
	}
}
