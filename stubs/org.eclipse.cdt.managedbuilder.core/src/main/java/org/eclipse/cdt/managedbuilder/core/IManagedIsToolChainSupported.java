// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported: tells whether a tool-chain can be used here.
package org.eclipse.cdt.managedbuilder.core;

import org.osgi.framework.Version;

public interface IManagedIsToolChainSupported {
	boolean isSupported(IToolChain toolChain, Version version, String instance);
}
