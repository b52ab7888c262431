/*
 * Sets the cache view plug-in's default preferences in its own preference store: the text editor
 * defaults, the hex data format and the annotation settings.
 */
package com.ti.ccstudio.debug.cacheview.preferences;

import com.ti.ccstudio.debug.cacheview.CacheViewPlugin;
import com.ti.ccstudio.debug.cacheview.CacheViewUIMessages;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditorPreferenceConstants;

public class CacheViewPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = CacheViewPlugin.getDefault()
                .getPreferenceStore();

        TextEditorPreferenceConstants.initializeDefaultValues(store);

        // The default is the TI-style label string itself, the same string the preference page's
        // combo offers.
        store.setDefault(ICtrvViewPreferences.CACHE_VIEW_HEX_DATA_FORMAT,
                CacheViewUIMessages.Ctrv_Preference_HexDataFormat_TIStyle);

        EditorsUI.useAnnotationsPreferencePage(store);
    }

}
