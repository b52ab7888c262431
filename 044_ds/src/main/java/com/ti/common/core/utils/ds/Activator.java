package com.ti.common.core.utils.ds;

import com.ti.common.core.BaseTIPlugin;

/**
 * Plugin class which controls this plugin's lifecycle.
 */
public class Activator extends BaseTIPlugin
{	
	/* (non-Javadoc)
	 * @see com.ti.common.core.BaseTIPlugin#singletonInit()
	 */
	protected void singletonInit()
	{
		// Runs once when the singleton is initialised, so the environment variable is set before
		// any other code of this plugin asks for it.
		setDSEnvironmentVariable();		
	}
	
	/* (non-Javadoc)
	 * @see com.ti.common.core.BaseTIPlugin#singletonDispose()
	 */
	protected void singletonDispose()
	{
		// do nothing.		
	}	
}
