package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.DebugPropertiesStore;
import com.ti.ccstudio.debug.launch.LaunchConfigurationStore;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * DebugPropertiesStoreUI
 * Provides no-op versions of IPreferenceStore unused methods  
 * 
 */
public class DebugPropertiesStoreUI extends DebugPropertiesStore implements IPersistentPreferenceStore
{
    
    /**
     * The backend store receives the values that are written through this store.
     */
    public DebugPropertiesStoreUI(LaunchConfigurationStore backendStore)
    {
        super(backendStore);
    }

    /*
     * Property change listeners are not supported; the listener is ignored.
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener)
    {       
    }

    /*
     * Property change listeners are not supported; the listener is ignored.
     */
    public void removePropertyChangeListener(IPropertyChangeListener listener)
    {   
    }
}
