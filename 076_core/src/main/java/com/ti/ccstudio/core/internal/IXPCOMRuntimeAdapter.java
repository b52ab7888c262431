package com.ti.ccstudio.core.internal;

import org.eclipse.core.runtime.IPath;

/**
 * Access to the XPCOM runtime of the debug server, implemented by the debug server plug-in.
 */
public interface IXPCOMRuntimeAdapter {

	/**
	 * @return the application data folder of the runtime
	 */
	IPath getApplicationDataDir();
}
