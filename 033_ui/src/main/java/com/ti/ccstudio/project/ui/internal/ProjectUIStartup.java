/*
 * Runs four initializations in a fixed order when the workbench starts: the import wizard
 * validator, the dynamic properties page manager, the device model with argument true, then the
 * build model.
 */
package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.devicemodel.DeviceModelLoader;
import com.ti.ccstudio.project.ui.internal.properties.DynamicPropertiesPageManager;
import com.ti.ccstudio.project.ui.internal.wizards.importexport.GeneralProjectImportWizardValidator;

import org.eclipse.ui.IStartup;

/**
 * This class implements the {@link IStartup} interface to run code when the workbench starts.
 */
public class ProjectUIStartup implements IStartup {

    /**
     * The workbench calls this on a background thread, so nothing here may touch UI widgets
     * directly.
     */
    @Override
    public void earlyStartup() {
        GeneralProjectImportWizardValidator.INSTANCE.initialize();
        DynamicPropertiesPageManager.INSTANCE.initialize();
        DeviceModelLoader.INSTANCE.initialize(true);
        BuildModelLoader.initialize();
    }
}
