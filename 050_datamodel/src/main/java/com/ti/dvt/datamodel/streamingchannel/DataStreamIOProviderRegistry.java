package com.ti.dvt.datamodel.streamingchannel;

import java.util.ArrayList;

/**
 * DataStreamIOProviderRegistry.java
 * 
 * This class is a registry to hold all of the IDataStreamIOProvider which
 * have registered.  For now this registry is pretty basic, searching by
 * the name of the IDataStreamIOProvider requested.
 *
 */
public class DataStreamIOProviderRegistry 
{
	/**
	 * Created lazily by getInstance(); the registry itself holds no lock, so register, unregister
	 * and lookups are not synchronized with each other.
	 */
	private static DataStreamIOProviderRegistry singleInstance;

	public static synchronized DataStreamIOProviderRegistry getInstance()
	{
		if (null == singleInstance)
		{
			singleInstance = new DataStreamIOProviderRegistry();
		}
		return singleInstance;
	}

	private ArrayList<IDataStreamIOProvider> providerList = new ArrayList<IDataStreamIOProvider>();

	///////////////////////////////////////////////////////////////////////
	/**
	 * Register a Data Streaming IO Provider.
	 * @param provider Data Streaming IO Provider
	 * @return true if successfully added
	 */
	///////////////////////////////////////////////////////////////////////
	public boolean register(IDataStreamIOProvider provider)
	{
		// Duplicates are not rejected; registering the same provider twice adds it twice and one
		// unregister removes only the first entry.
		return providerList.add(provider);
	}


	///////////////////////////////////////////////////////////////////////
	/**
	 * Unregister a Data Streaming IO Provider.
	 * @param provider Data Streaming IO Provider
	 * @return true if successfully removed
	 */
	///////////////////////////////////////////////////////////////////////
	public boolean unregister(IDataStreamIOProvider provider)
	{
		return providerList.remove(provider);
	}

	///////////////////////////////////////////////////////////////////////
	/**
	 * Get a Data Streaming IO Provider by the Provider's name.
	 * @return IDataStreamIOProvider the provider matching the name or null
	 */
	///////////////////////////////////////////////////////////////////////
	public IDataStreamIOProvider getProviderByName(String name)
	{
		// The first registered provider with a matching name wins. A provider whose
		// getProviderName() returns null throws here; a null name argument matches nothing and
		// returns null.
		for (IDataStreamIOProvider provider : providerList)
		{
			if (provider.getProviderName().equals(name))
			{
				return provider;
			}
		}
		return null;
	}
}
