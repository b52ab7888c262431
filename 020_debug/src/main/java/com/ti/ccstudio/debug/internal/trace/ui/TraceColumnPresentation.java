package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITraceColumnPresentation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractColumnPresentation;

/**
 * This class is a wrapper for <code>ITraceColumnPresentation</code> instances.
 * If the delegate is not provided, the all of the columns defined by the
 * trace manager are shown in their default order.
 */
class TraceColumnPresentation extends AbstractColumnPresentation {

    private static final String[] NO_COLUMNS = new String[0];

    // Instance fields
    private final ITraceManager model;
    private final ITraceColumnPresentation delegate;
    private final String presentationId;

    /**
     * Constructor
     * 
     * @param mgr
     *            The trace manager associated with this column.
     * @param colPres
     *            The actual implementation of the column
     *            presentation.
     * @param id
     *            The specific trace model ID defining a column
     *            presentation.
     */
    TraceColumnPresentation (ITraceManager mgr,
            ITraceColumnPresentation colPres, String id) {
        this.model = mgr;
        this.delegate = colPres;
        this.presentationId = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.
     * AbstractColumnPresentation#getAvailableColumns()
     */
    public String[] getAvailableColumns () {
        // Get the column names.
        if (delegate != null) {
            // A delegate fully decides the columns; the manager's descriptors are consulted only
            // without one.
            return delegate.getColumnIds ();
        }
        try {
            final ITraceManager.IColumnDescriptor[] fields = model.getColumnDescriptors ();
            String[] columns = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                columns[i] = fields[i].getName ();
            }
            return columns;
        }
        catch (CoreException e) {
            // If the manager cannot supply descriptors, the view shows no columns instead of
            // failing.
            return NO_COLUMNS;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.
     * AbstractColumnPresentation #getHeader(java.lang.String)
     */
    public String getHeader (String id) {
        if (delegate != null) {
            return delegate.getHeader (id);
        }
        // Without a delegate the column id doubles as its header text.
        return id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.
     * AbstractColumnPresentation #getId()
     */
    public String getId () {
        return presentationId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.internal.ui.viewers.provisional.
     * AbstractColumnPresentation #getInitialColumns()
     */
    public String[] getInitialColumns () {
        // All available columns are shown initially, in the same order.
        return getAvailableColumns ();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AbstractColumnPresentation
     * #isOptional()
     */
    public boolean isOptional () {
        // Columns are always shown; the user cannot switch them off.
        return false;
    }
}
