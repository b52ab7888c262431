/*
 * The engine is a lazily created singleton. It creates each provider class contributed to the
 * extension point and keeps a list of the ones that implement IActivityProvider. The instance is
 * published before loading starts, outside the class lock, so other callers can get it mid-load.
 * numProvidersLoading then reports how many contributions remain. The counter rises by the number
 * of elements and falls once per element in a finally block, so it reaches zero even when creation
 * fails.
 */
package com.ti.dvt.control.engine.core;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import com.ti.dvt.control.engine.activities.IActivityProvider;

/**
 * The control engine: it creates the activity providers contributed to the extension point
 * com.ti.dvt.control.activityProviders (element "provider", attribute "class") and holds them.
 */
public class ControlEngine
{
	public static final String EXTENSION_POINT_ID = "com.ti.dvt.control.activityProviders";

	private static ControlEngine instance;

	/** The providers created. */
	public ArrayList<IActivityProvider> m_activityProviders = new ArrayList<IActivityProvider>();

	/**
	 * This counts the contributed elements not yet processed. It is read and written under this
	 * object's lock.
	 */
	private int loading;

	public static ControlEngine get()
	{
		ControlEngine e;
		synchronized (ControlEngine.class)
		{
			if (instance != null)
				return instance;
			// Only the thread that creates the instance loads providers, so loading happens once.
			// A provider that calls get() while it is being built receives this instance instead
			// of starting another load.
			instance = e = new ControlEngine();
		}
		e.loadProviders();
		return e;
	}

	private void loadProviders()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without an extension registry, for example outside the platform runtime, the engine
		// stays empty.
		if (registry == null)
			return;
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		synchronized (this)
		{
			// Worked example: with 3 elements the counter goes to 3 here and back to 0 after the
			// loop.
			loading += elements.length;
		}
		for (IConfigurationElement element : elements)
		{
			try
			{
				Object p = element.createExecutableExtension("class");
				if (p instanceof IActivityProvider)
					addActivityProvider((IActivityProvider) p);
			}
			catch (CoreException e)
			{
				// A failing contribution is printed and skipped, and the rest still load.
				e.printStackTrace();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			finally
			{
				synchronized (this)
				{
					loading--;
				}
			}
		}
	}

	/** Registers a provider. */
	public synchronized void addActivityProvider(IActivityProvider provider)
	{
		// A provider registered twice appears once.
		if (!m_activityProviders.contains(provider))
			m_activityProviders.add(provider);
	}

	public synchronized void removeActivityProvider(IActivityProvider provider)
	{
		m_activityProviders.remove(provider);
	}

	public synchronized ArrayList<IActivityProvider> getActivityProviders()
	{
		return new ArrayList<IActivityProvider>(m_activityProviders);
	}

	/** @return the number of contributed providers not created yet */
	public synchronized int numProvidersLoading()
	{
		return loading;
	}
}
