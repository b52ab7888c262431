package com.ti.ccstudio.debug.cacheview;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapt objects to other interfaces
 * 
 */
public class CtrvAdapterFactory implements IAdapterFactory
{
    /**
     * No Ctrv specific adapters defined at this time
     */
    public Object getAdapter( Object adaptableObject, Class adapterType )
    {
        // Returning null means no adapter, so every adaptation request through this factory fails.
        return null;
    }

    /**
     * No Ctrv specific adapters defined at this time
     */
    public Class[] getAdapterList( )
    {
        // A null list advertises no adapter types.
        return null;
    }
}
