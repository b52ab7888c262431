/*
 * Finds the launch configuration for a property page opened on a target configuration node.
 * getConfigNode keeps the page element only when it is a TCConfigNode that reports itself as a
 * configuration node, and returns null otherwise. The overload then asks
 * LaunchConfigurationFactory for configurations matching that file's name and location.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.system.setup.ui.views.internal.TCConfigNode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;

public class ConfigDebugPropertyPage extends BaseDebugPropertyPage
{
    protected ILaunchConfiguration getLaunchConfig(
            LaunchValidationException[] exceptionHolder)
    {
        return getLaunchConfig(getConfigNode(), exceptionHolder);
    }

    private TCConfigNode getConfigNode()
    {
        TCConfigNode aNode = null;
        IAdaptable page = getElement();

        if ((page instanceof TCConfigNode))
        {
            TCConfigNode node = (TCConfigNode) page;
            if (node.isConfigurationNode())
            {
                aNode = node;
            }
        }

        return aNode;
    }

    ILaunchConfiguration getLaunchConfig(ITargetConfigurationFile targetConfigFile,
            LaunchValidationException[] exceptionHolder)
    {
        // Without a configuration node there is nothing to look up, so the factory is never
        // called.
        if (targetConfigFile == null)
        {
            return null;
        }
        ILaunchConfiguration configs[] = null;

        // The exceptionHolder array is passed unchanged to the factory.
        configs = LaunchConfigurationFactory.INSTANCE
                .getLaunchConfiguration(targetConfigFile
                        .getName(), targetConfigFile.getLocation(),
                        true, exceptionHolder);

        // Only the first match is used; a null or empty result yields null.
        if ((configs != null) && (configs.length > 0))
        {
            return configs[0];
        }
        return null;
    }
}
