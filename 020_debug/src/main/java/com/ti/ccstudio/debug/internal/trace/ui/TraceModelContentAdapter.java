package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousContentAdapter;

/**
 * This class retrieves children elements for the content adapter. The
 * view content provided is:
 *	 root
 * 		traceManager
 * 			traces	
 */
@SuppressWarnings ("restriction")
class TraceModelContentAdapter extends AsynchronousContentAdapter {

    // Constants
    private final static Object[] NO_CHILDREN = new Object[0];

    /**
     * Returns whether this adapter supports the given part id.
     */
    protected boolean supportsPartId (String id) {
        return TraceView.VIEW_ID.equals (id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousContentAdapter
     * #getChildren(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model
     * .provisional.IPresentationContext)
     */
    @Override
    protected Object[] getChildren(Object parent, IPresentationContext context)
        throws CoreException
    {
        if (parent instanceof ITraceManager)
        {
            // Traces are the manager's children; every other element, the traces included, is a
            // leaf.
            return ((ITraceManager)parent).getTraces();
        }
        else
        {
            return NO_CHILDREN;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousContentAdapter
     * #hasChildren(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model
     * .provisional.IPresentationContext)
     */
    @Override
    protected boolean hasChildren(Object element, IPresentationContext context)
        throws CoreException
    {
        // Not supported by this adapter.
        throw new UnsupportedOperationException();
    }
}
