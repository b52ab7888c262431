/*
 * Adapts trace managers to Eclipse's column presentation factory, offering itself as the adapter.
 * For each manager it asks the trace presentation manager for a manager-specific presentation
 * factory. If there is one, its column presentation and id are wrapped in a
 * `TraceColumnPresentation`. Otherwise a wrapper with no delegate shows the manager's own columns,
 * under a default id. `getColumnPresentationId` and `createColumnPresentation` use the same
 * lookup, so both report the same id for a given manager.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * This class is a factory for <code>IColumnPresentation</code> instances.
 */
public class TraceColumnPresentationFactory implements IAdapterFactory,
        IColumnPresentationFactory {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     * java.lang.Class)
     */
    @SuppressWarnings ("unchecked")
    public Object getAdapter (Object adaptableObject, Class adapterType) {

        // Sanity check
        if (!(adaptableObject instanceof ITraceManager)) {
            // Only trace managers are adapted; any other object gets no adapter.
            return null;
        }

        // Return requested adapters
        if (IColumnPresentationFactory.class.isAssignableFrom (adapterType)) {
            // The factory is stateless, so one instance serves every manager.
            return this;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class<?>[] getAdapterList () {
        // Must list the same type `getAdapter` answers for, or the platform never asks this
        // factory.
        return new Class[] { IColumnPresentationFactory.class };
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.model.provisional.
     * IColumnPresentationFactory
     * #createColumnPresentation(org.eclipse.debug.internal.ui.viewers
     * .model.provisional.IPresentationContext, java.lang.Object)
     */
    public IColumnPresentation createColumnPresentation (
            IPresentationContext context, Object element) {

        // Sanity check
        ITraceManager mgr = (ITraceManager) element;

        // Create the column presentation
        ITracePresentationFactory factory = TraceUI.getDefault ()
                .getTracePresentationManager ().getFactory (mgr);
        // Without a specific factory, the wrapper gets a null delegate and shows all the manager's
        // columns in their defined order.
        if (factory == null) {
            return new TraceColumnPresentation (mgr, null,
                    getDefaultColumnPresentationId (mgr));
        }
        // The delegate and its id come from the same factory, so the id matches what
        // `getColumnPresentationId` reports.
        return new TraceColumnPresentation (mgr,
                factory.createColumnPresentation (mgr),
                factory.getColumnPresentationId (mgr));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.model.provisional.
     * IColumnPresentationFactory
     * #getColumnPresentationId(org.eclipse.debug.internal
     * .ui.viewers.model.provisional.IPresentationContext, java.lang.Object)
     */
    public String getColumnPresentationId (IPresentationContext context,
            Object element) {

        // Sanity check
        ITraceManager mgr = (ITraceManager) element;

        ITracePresentationFactory factory = TraceUI.getDefault ()
                .getTracePresentationManager ().getFactory (mgr);
        // Mirrors the branch in `createColumnPresentation` so the viewer can compare ids without
        // building a presentation.
        return factory == null ? getDefaultColumnPresentationId (mgr) : factory
                .getColumnPresentationId (mgr);
    }

    /**
     * Builds the default column presentation id for the given manager.
     * 
     * @param mgr
     * @return the default column presentation id
     */
    private static String getDefaultColumnPresentationId (ITraceManager mgr) {
        // Joins the wrapper's class name and the manager's `toString`. For a manager printing as
        // m1, this gives `com.ti.ccstudio.debug.internal.trace.ui.TraceColumnPresentation::m1`, so
        // managers with distinct strings get distinct ids.
        return TraceColumnPresentation.class.getName () + "::" + mgr; //$NON-NLS-1$
    }

}
