package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;
import com.ti.ccstudio.debug.trace.ui.ITraceLabelProvider;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Label adapter for row elements. This instance gets updates for the element
 * cells based on the column.
 */
@SuppressWarnings ("restriction")
class TraceDataLabelAdapter extends AsynchronousLabelAdapter {

    // Constants used as defaults
    private static String EmptyString = ""; //$NON-NLS-1$

    // Instance fields
    private final ITraceLabelProvider delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            The label provider to delegate to, or <code>null</code> to
     *            use the default labels.
     */
    TraceDataLabelAdapter (ITraceLabelProvider delegate) {
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter
     * #getLabels(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext
     * )
     */
    @Override
    protected String[] getLabels (Object element, IPresentationContext context)
            throws CoreException {
        // Elements that are not trace rows get one empty label for each column.
        if (element instanceof ITraceRow) {
            final ITraceRow entry = (ITraceRow) element;

            // If the label provider delegate is provided, let it do everything
            // for us.
            if (delegate != null) {
                // The delegate supplies every label; the default mapping below is skipped.
                return delegate.getLabels (entry, context);
            }

            // Setup the column information
            final int[] values = entry.getValues ();
            // Column values are keyed by descriptor name, so a column whose id matches no
            // descriptor name shows an empty label.
            final HashMap<String, Object> idToValue = new HashMap<String, Object> (
                    values.length);
            final ITraceManager manager = entry.getTraceManager ();
            final ITraceManager.IColumnDescriptor[] fields = manager.getColumnDescriptors ();
            // Values pair with descriptors by position; a row with fewer values than descriptors
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < fields.length; i++) {
                idToValue.put (fields[i].getName (), values[i]);
            }

            // Now, populate with the label values
            String[] columns = context.getColumns ();
            // Labels follow the viewer's visible column order, not the descriptor order; for
            // example columns {"B","A"} over values {1,2} for descriptors A,B give {"2","1"}.
            String[] labels = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object value = idToValue.get (columns[i]);
                labels[i] = value == null ? EmptyString : value.toString ();
            }
            return labels;
        }

        // Return default
        String[] columns = context.getColumns ();
        String[] labels = new String[columns.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = EmptyString;
        }
        return labels;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter
     * #getBackgrounds(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext
     * )
     */
    @Override
    protected RGB[] getBackgrounds (Object element, IPresentationContext context)
            throws CoreException {
        // Null leaves backgrounds, fonts, foregrounds and images at the viewer defaults.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter
     * #getFontDatas(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext
     * )
     */
    @Override
    protected FontData[] getFontDatas (Object element,
            IPresentationContext context) throws CoreException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter
     * #getForegrounds(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext
     * )
     */
    @Override
    protected RGB[] getForegrounds (Object element, IPresentationContext context)
            throws CoreException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter
     * #getImageDescriptors(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers
     * .model.provisional.IPresentationContext)
     */
    @Override
    protected ImageDescriptor[] getImageDescriptors (Object element,
            IPresentationContext context) throws CoreException {
        return null;
    }

}
