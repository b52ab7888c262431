package com.ti.common.core.utils.local;

import com.ti.common.core.BaseTIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plugin class which controls this plugin's lifecycle and keeps its bundle context.
 */
public class Activator extends BaseTIPlugin
{
	/**
	 * The bundle context while the plug-in is started
	 */
	private static BundleContext context;

	/**
	 * @return the bundle context of this plug-in, <code>null</code> when it is not started
	 */
	static BundleContext getContext()
	{
		// Null before singletonInit and after singletonDispose; callers in the package must allow
		// for that.
		return context;
	}

	/* (non-Javadoc)
	 * @see com.ti.common.core.BaseTIPlugin#singletonInit()
	 */
	protected void singletonInit()
	{
		// Kept in a static field so package code reaches the context without holding the plug-in
		// instance.
		context = getBundle().getBundleContext();
	}

	/* (non-Javadoc)
	 * @see com.ti.common.core.BaseTIPlugin#singletonDispose()
	 */
	protected void singletonDispose()
	{
		// Cleared so that, once the plug-in stops, nothing is handed a context that is no longer
		// valid.
		context = null;
	}
}
