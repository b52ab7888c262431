/*
 * Adapter factory that supplies no adapters: each lookup returns null, and so does its adapter
 * type list.
 */
package com.ti.ccstudio.debug.mptv;

import org.eclipse.core.runtime.IAdapterFactory;

public class MptvAdapterFactory implements IAdapterFactory
{
    public Object getAdapter(final Object adaptable, final Class adapterType)
    {
        return null;
    }

    public Class[] getAdapterList()
    {
        return null;
    }
}
