/*
 * Sets the debug plugin's default-scope preferences: the target configuration creation mode is set
 * to auto, and non-debuggable devices are hidden.
 */
package com.ti.ccstudio.debug.preference;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public final class Initializer extends AbstractPreferenceInitializer
{
    // Preference id used to persist target configuration creation mode
    public static final String  ProjectCreateTargetConfig      = "projectCreateTargetConfiguration"; //$NON-NLS-1$

    // Valid constants for ProjectCreateTargetConfig
    public static final String  ProjectCreateTargetConfig_auto = "auto"; //$NON-NLS-1$

    @Override
    public final void initializeDefaultPreferences()
    {
        // The default preference node is keyed by the bundle's symbolic name, so when that name is
        // null no defaults are written.
        String pluginId = CCSDebugPlugin.getDefault().getBundle().getSymbolicName();
        if (pluginId == null)
        {
            return;
        }

        IEclipsePreferences defaultPrefs = DefaultScope.INSTANCE.getNode(pluginId);
        if (defaultPrefs != null)
        {
            // Only the default scope is written, so values set in other scopes are left as they
            // are.
            defaultPrefs.put(ProjectCreateTargetConfig, ProjectCreateTargetConfig_auto);

            defaultPrefs.putBoolean("SHOW_NON_DEBUGABBLE_DEVICES", false); //$NON-NLS-1$
        }
    }
}
