package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourcePathComputerDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * Source path computer delegate for CCS launches. It calls the cdt computer
 * delegate in order to get all the containers and does not specify any CPU
 * affiliation.
 * 
 * @see com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector
 * @see com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector
 */
@SuppressWarnings("restriction")
public class CCSSourcePathComputerDelegate extends CSourcePathComputerDelegate
{
    /**
     * Specifies all source containers using this source lookup policy.
     */
    @Override
    public ISourceContainer[] computeSourceContainers( ILaunchConfiguration configuration, IProgressMonitor monitor ) throws CoreException
    {
        ISourceContainer[] cdtContainers = super.computeSourceContainers(configuration, monitor);

        return cdtContainers;
    }
}
