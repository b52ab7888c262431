/*
 * Gives core code the application data directory by reading it from the debug engine runtime
 * singleton on each call and wrapping that string as an Eclipse path.
 */
package com.ti.ccstudio.debug.server.internal;

import com.ti.ccstudio.core.internal.IXPCOMRuntimeAdapter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class XPCOMRuntimeAdapter implements IXPCOMRuntimeAdapter
{
	@Override
	public IPath getApplicationDataDir()
	{
		return new Path(com.ti.debug.engine.xpcom.Runtime.getInstance().getAppDataDir());
	}
}
