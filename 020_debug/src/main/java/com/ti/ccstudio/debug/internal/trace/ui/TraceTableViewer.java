package com.ti.ccstudio.debug.internal.trace.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.internal.ui.viewers.AsynchronousTableViewer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;

/**
 * The table of the Trace view. Its columns come from the column presentation of its input (a
 * trace manager adapts to a column presentation factory); the width of each column is kept in
 * the view's memento by column id.
 */
@SuppressWarnings ("restriction")
class TraceTableViewer extends AsynchronousTableViewer {

    private static final String TAG_COLUMN = "traceColumn"; //$NON-NLS-1$
    private static final String TAG_ID = "id"; //$NON-NLS-1$
    private static final String TAG_WIDTH = "width"; //$NON-NLS-1$

    /** Column widths by column id, read from the memento or the table. */
    private final Map<String, Integer> columnWidths = new HashMap<String, Integer>();

    /** The column ids shown, in table order. */
    private String[] columnIds = new String[0];

    TraceTableViewer(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Shows the columns of the new input's column presentation, then the input.
     */
    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // Columns are rebuilt before the viewer takes the new input, so its rows are filled under
        // the new column ids.
        updateColumns(input);
        super.inputChanged(input, oldInput);
    }

    private void updateColumns(Object input) {
        // Must run before columnIds is replaced. Otherwise the old columns' widths would be stored
        // under the new ids.
        rememberWidths();
        IColumnPresentation presentation = null;
        IColumnPresentationFactory factory = getColumnPresentationFactory(input);
        IPresentationContext context = getPresentationContext();
        if (factory != null && context != null) {
            presentation = factory.createColumnPresentation(context, input);
        }
        // No factory, no context or no presentation all leave the table with no columns.
        if (presentation == null) {
            columnIds = new String[0];
        } else {
            presentation.init(context);
            columnIds = presentation.getInitialColumns();
        }
        String[] headers = new String[columnIds.length];
        for (int i = 0; i < columnIds.length; i++) {
            // presentation is non-null here whenever the loop runs, because columnIds is empty
            // when it is null.
            headers[i] = presentation.getHeader(columnIds[i]);
        }
        if (context instanceof PresentationContext) {
            ((PresentationContext) context).setColumns(columnIds.length == 0 ? null : columnIds);
        }
        // the viewer's column headers are the editor's column properties only: the table's
        // columns are made here
        for (TableColumn column : getTable().getColumns()) {
            // All old columns are dropped. New ones are created in columnIds order, so index i of
            // the table matches columnIds[i].
            column.dispose();
        }
        for (String header : headers) {
            new TableColumn(getTable(), SWT.LEFT).setText(header);
        }
        // With no columns, the header row is hidden.
        getTable().setHeaderVisible(headers.length > 0);
        setColumnHeaders(headers);
        TableColumn[] columns = getTable().getColumns();
        // A remembered width wins. Otherwise the column is packed to its contents.
        for (int i = 0; i < columns.length && i < columnIds.length; i++) {
            Integer width = columnWidths.get(columnIds[i]);
            if (width != null) {
                columns[i].setWidth(width.intValue());
            } else {
                columns[i].pack();
            }
        }
        if (presentation != null) {
            // The presentation is used only to read ids and headers, and is not kept past this
            // method.
            presentation.dispose();
        }
    }

    // Lookup order: the input itself, then its own adapter, then the platform adapter manager. A
    // null input returns null before the adapter manager is asked.
    private static IColumnPresentationFactory getColumnPresentationFactory(Object input) {
        if (input instanceof IColumnPresentationFactory) {
            return (IColumnPresentationFactory) input;
        }
        if (input instanceof IAdaptable) {
            Object adapter = ((IAdaptable) input).getAdapter(IColumnPresentationFactory.class);
            if (adapter != null) {
                return (IColumnPresentationFactory) adapter;
            }
        }
        if (input == null) {
            return null;
        }
        return Platform.getAdapterManager().getAdapter(input,
                IColumnPresentationFactory.class);
    }

    private void rememberWidths() {
        // Called from updateColumns and saveState, possibly after the table is gone. In that case
        // nothing is recorded.
        if (getTable() == null || getTable().isDisposed()) {
            return;
        }
        TableColumn[] columns = getTable().getColumns();
        // Bounded by both lengths, since the table and columnIds can differ in size.
        for (int i = 0; i < columns.length && i < columnIds.length; i++) {
            columnWidths.put(columnIds[i], Integer.valueOf(columns[i].getWidth()));
        }
    }

    /**
     * Reads the column widths saved by {@link #saveState(IMemento)}.
     */
    void initState(IMemento memento) {
        for (IMemento child : memento.getChildren(TAG_COLUMN)) {
            String id = child.getString(TAG_ID);
            Integer width = child.getInteger(TAG_WIDTH);
            // A child lacking an id or a width is ignored.
            if (id != null && width != null) {
                columnWidths.put(id, width);
            }
        }
    }

    /**
     * Saves the width of each column by its id.
     */
    void saveState(IMemento memento) {
        rememberWidths();
        // Every remembered width is written, including those of columns not shown now. Widths for
        // other inputs' columns therefore survive a restart.
        for (Map.Entry<String, Integer> entry : columnWidths.entrySet()) {
            IMemento child = memento.createChild(TAG_COLUMN);
            child.putString(TAG_ID, entry.getKey());
            child.putInteger(TAG_WIDTH, entry.getValue().intValue());
        }
    }
}
