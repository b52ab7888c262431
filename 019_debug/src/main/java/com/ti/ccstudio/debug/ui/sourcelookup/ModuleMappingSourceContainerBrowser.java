/*
 * Plugs the module mapping dialog into the debug platform's source container browser. Adding opens
 * the dialog on a new container and returns one clone of the result when the user presses OK, or
 * an empty array when the dialog is cancelled. Editing is allowed only for exactly one container
 * whose type id is the module mapping type. The edit method opens the dialog on that container,
 * and on OK disposes it and returns a clone.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.sourcelookup.ModuleMappingSourceContainer;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * A source location browser for a module mapping source container
 * 
 */
@SuppressWarnings("restriction")
public class ModuleMappingSourceContainerBrowser extends AbstractSourceContainerBrowser
{
    /**
     * @see org.eclipse.debug.ui.sourcelookup.ISourceContainerBrowser#addSourceContainers(org.eclipse.swt.widgets.Shell,
     *      org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
     */
    @Override
    public ISourceContainer[] addSourceContainers(Shell shell, ISourceLookupDirector director)
    {

        ModuleMappingDialog dialog = new ModuleMappingDialog(shell, director);
        if (dialog.open() == Window.OK)
        {
            // Cloned again so the returned container is separate from the dialog's working copy.
            return new ISourceContainer[] { dialog.getContainer().clone() };
        }
        return new ISourceContainer[0];
    }

    /**
     * @see org.eclipse.debug.ui.sourcelookup.ISourceContainerBrowser#canEditSourceContainers(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector,
     *      org.eclipse.debug.core.sourcelookup.ISourceContainer[])
     */
    @Override
    public boolean canEditSourceContainers(ISourceLookupDirector director,
        ISourceContainer[] containers)
    {
        // Exactly one container with the module mapping type id; editSourceContainers repeats this
        // check before casting to ModuleMappingSourceContainer.
        if (containers.length == 1
            && "com.ti.ccstudio.debug.containerType.module.mapping".equals(containers[0].getType().getId())) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.debug.ui.sourcelookup.ISourceContainerBrowser#editSourceContainers(org.eclipse.swt.widgets.Shell,
     *      org.eclipse.debug.core.sourcelookup.ISourceLookupDirector,
     *      org.eclipse.debug.core.sourcelookup.ISourceContainer[])
     */
    @Override
    public ISourceContainer[] editSourceContainers(Shell shell, ISourceLookupDirector director,
        ISourceContainer[] containers)
    {
        if (containers.length == 1
            && "com.ti.ccstudio.debug.containerType.module.mapping".equals(containers[0].getType().getId())) //$NON-NLS-1$
        {
            ModuleMappingSourceContainer c = (ModuleMappingSourceContainer)containers[0];
            ModuleMappingDialog dialog = new ModuleMappingDialog(shell, director, c);
            if (dialog.open() == Window.OK)
            {
                // On OK the old container is disposed and replaced by a clone of the edited one;
                // on cancel or unsupported input the same array comes back unchanged.
                containers[0].dispose();
                return new ISourceContainer[] { dialog.getContainer().clone() };
            }
        }
        return containers;
    }

}
