package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreePath;

/**
 * Customization of the default label provider for breakpoint containers.
 */
public class BreakpointContainerLabelProvider extends org.eclipse.debug.internal.ui.model.elements.BreakpointContainerLabelProvider
{
    @Override
    /**
     * Overrides parent to handle column definitions for TI breakpoint viewer extension.
     */
    protected String getLabel( TreePath elementPath, IPresentationContext presentationContext, String columnId )
                    throws CoreException
    {
        // A null column id means the view has no column presentation, so the parent label is used;
        // any non-default column shows nothing for a container.
        if (columnId != null && !CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ))
        {
            return "";
        }
        return super.getLabel( elementPath, presentationContext, columnId );
    }

    /**
     * Overrides parent to handle column definitions for TI breakpoint viewer extension.
     */
    @Override
    protected ImageDescriptor getImageDescriptor( TreePath elementPath, IPresentationContext presentationContext, String columnId )
                    throws CoreException
    {
        // Containers carry an image only in the default column, so other columns return null and
        // show no icon.
        if (columnId != null && !CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ))
        {
            return null;
        }
        return super.getImageDescriptor( elementPath, presentationContext, columnId );
    }
}
