package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.DebugPropertiesStore;

/**
 * The properties viewer used on launch tab.
 *
 */
public class LaunchTabPropertiesViewer extends PropertiesViewer {

    CPUSelectionHelper cpuSelectionHelper;
    public LaunchTabPropertiesViewer(final AbstractFieldPropertiesPage page, CPUSelectionHelper cpuSelectionHelper) {
        super(page);
        this.cpuSelectionHelper = cpuSelectionHelper;
    }
    /**
     * Get the ISA of the currently selected target.
     * 
     * @return the ISA string of the currently selected target.
     */
    @Override
    protected String getSelectedTargetISA()
    {
        String isa = null;
        // The page's store is cast without a check, so it must be a DebugPropertiesStore.
        DebugPropertiesStore store = (DebugPropertiesStore)page.getPreferenceStore();		
        if (cpuSelectionHelper != null) {
            try {
                isa = cpuSelectionHelper.getISAofSelectedCPUorGroup();
                String kn = cpuSelectionHelper.getSelectedCPUorGroup();
                // A null ISA leaves the store unchanged and yields null.
                if (isa != null)
                {
                    store.setPersistKeyName(kn);
                    store.setInput(cpuSelectionHelper.getTargetDBPath(), kn, isa);	
                }
                else
                    return null;
            } catch (Exception e) {// do not care
            }
        }
        return isa;
    }
}
