/*
 * Sets the default for the user target configuration directory preference. It resolves the
 * platform user location to a local path and appends a configurations folder; if that folder is
 * missing or empty, it uses ti/CCSTargetConfigurations under the user home instead. The chosen
 * folder is created when absent, and its OS path becomes the default. The plugin's shared instance
 * must already be registered, since its preference store is read first.
 */
package com.ti.ccstudio.system.setup.ui.preferences;

import com.ti.ccstudio.system.setup.ui.internal.ISystemSetupUIPreferences;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes target configuration preferences to default values.
 */
public class SystemSetupUIPreferenceInitializer
extends AbstractPreferenceInitializer
{
    /**
     * Constructor
     */
    public SystemSetupUIPreferenceInitializer() {
    }

    /**
     * Initializes default preferences.
     */
    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();

        try {
            URL fileURL = null;
            // toFileURL turns the location into a file URL so getPath gives a local path; an
            // IOException here leaves the default unset.
            fileURL = FileLocator.toFileURL(Platform.getUserLocation().getURL());
            IPath targetCfgPath = new Path(fileURL.getPath()).append("CCSTargetConfigurations");
            File targetCfgDir = targetCfgPath.toFile();

            // use the folder under the user home if the user location folder is missing or empty
            try {
                // listFiles returns null for a missing folder or a non-directory, so both count as
                // empty.
                File existingFiles[] = targetCfgDir.listFiles();

                if ((existingFiles == null) || (existingFiles.length == 0)) {
                    targetCfgPath = new Path(System.getProperty("user.home")).append(
                                                     "ti").append("CCSTargetConfigurations");
                    targetCfgDir = targetCfgPath.toFile();
                }
            } catch (Exception e) {
                // On failure the user-location path is kept.
                SystemSetupUIPlugin.log("Failed to switch to new Target Configuration folder.", e);
            }

            if (!targetCfgDir.exists()) {
                // user target configuration directory
                targetCfgDir.mkdirs();
            }

            // toOSString stores the path with platform separators.
            store.setDefault(ISystemSetupUIPreferences.USER_TARGET_CFG_DIR,
                             targetCfgPath.toOSString());
        } catch (IOException e) {
            // do nothing
        }
    }

}
