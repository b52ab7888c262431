package com.ti.ccstudio.debug.cacheview.preferences;

import com.ti.ccstudio.debug.cacheview.CacheViewPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditorPreferenceConstants;

/**
 * Constant definitions for plug-in preferences
 *
 */
public class CtrvPreferenceConstants
{
    /**
     * Key for the hex data format. It differs from
     * ICtrvViewPreferences.CACHE_VIEW_HEX_DATA_FORMAT, so the two do not share a stored value.
     */
    public static final String HEX_DATA_FORMAT = "hexDataFormat"; //$NON-NLS-1$

    /**
     * Initializes default values in preference store.
     *
     * @param store
     *            The store where the default values should be stored.
     */
    public static void initializeDefaults(IPreferenceStore store)
    {
        TextEditorPreferenceConstants.initializeDefaultValues(store);
        // Stored as a boolean here, while CacheViewPreferenceInitializer stores a message string
        // under a different key.
        store.setDefault(HEX_DATA_FORMAT, true);
    }

    /**
     * Initializes default values in the preference store.
     */
    public static class Initializer extends AbstractPreferenceInitializer
    {
        /**
         * Uses the same plug-in store as CacheViewPreferenceInitializer, so both write text editor
         * defaults into it.
         */
        @Override
        public void initializeDefaultPreferences()
        {
            IPreferenceStore store = CacheViewPlugin.getDefault()
                    .getPreferenceStore();
            CtrvPreferenceConstants.initializeDefaults(store);
            EditorsUI.useAnnotationsPreferencePage(store);
        }
    }

}
