/*
 * Lets the CDT managed build ask whether a tool-chain is supported. The answer depends only on the
 * id of the tool-chain's parent configuration.
 */
package com.ti.ccstudio.buildmodel;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.osgi.framework.Version;

public class IsToolchainSupported
implements IManagedIsToolChainSupported
{
    public boolean isSupported(IToolChain toolChain, Version version, String instance)
    {
        // A tool-chain whose parent configuration id ends with ".Default"
        // is unsupported.
        IConfiguration configuration = toolChain.getParent();
        // The version and instance arguments play no part in the result.
        return !configuration.getId().endsWith(".Default");
    }
}
