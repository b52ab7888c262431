/*
 * Shows the records of an input in a virtual SWT table, whose row count comes from the pane's
 * filter and whose cells TableContentBase fills as they show. setInput moves the data listener
 * from the old input to the new one, rebuilds the columns from the input's format and schedules
 * the filter job. The filter job's result and each data callback reach the table through
 * refreshLater, which posts the work to the display thread. The data provider must be set before
 * setInput, because listener registration uses the provider held at that moment.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TableContentBase;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;

/**
 * A table of the records of an input, one column a field, filled on demand as rows show.
 */
public class TablePane extends Pane implements IPane, IDataProvider.IDataListener
{
	private TableViewer tableViewer;
	private AbstractDataProvider dataProvider;
	private Object input;
	private final GridMeta gridMeta = new GridMeta();
	private IPaneViewPart viewPart;
	private String id;

	public void createControl(Composite parent)
	{
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new FillLayout());
		// VIRTUAL makes the table ask for row contents only as rows show, so the item count has to
		// be set explicitly after each change.
		tableViewer = new TableViewer(c, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setUseHashlookup(true);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setData("GridMeta", gridMeta);
		final TableContentBase content = new TableContentBase(this);
		tableViewer.setContentProvider(content);
		tableViewer.setLabelProvider(new RecordLabelProvider(content));
	}

	public AbstractDataProvider getDataProvider()
	{
		return dataProvider;
	}

	public void setDataProvider(AbstractDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
	}

	public Object getInput()
	{
		return input;
	}

	public void setInput(Object newInput)
	{
		// The old input is unregistered first, so it no longer calls back into this pane.
		if (dataProvider != null && input != null)
			dataProvider.unregisterListener(input, this);
		input = newInput;
		if (dataProvider != null && input != null)
			dataProvider.registerListener(input, this);
		rebuild();
		// The filter job runs after rebuild. Until it reports through filterApplied, the table
		// shows the row count taken at rebuild.
		getFilterSortJob().schedule(true, 0, true);
	}

	/**
	 * Makes the columns from the input's format and shows the records.
	 */
	private void rebuild()
	{
		// Before createControl, or after disposal, only the input field is kept and nothing is
		// drawn.
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		Table table = tableViewer.getTable();
		// Old columns are disposed, so a new format never leaves extra columns behind.
		for (TableColumn col : table.getColumns())
			col.dispose();
		TableContentBase content = (TableContentBase) tableViewer.getContentProvider();
		if (input != null && dataProvider != null)
		{
			// Each default column meta becomes a left-aligned, movable column 100 pixels wide.
			for (GridColumnMeta meta : content.getDefaultColumnMeta(input, gridMeta, 100))
			{
				TableColumn col = new TableColumn(table, SWT.LEFT);
				col.setText(meta.getDisplayName());
				col.setWidth(100);
				col.setMoveable(true);
			}
		}
		tableViewer.setInput(input);
		// The count is zero without an input or provider. Otherwise it is the filtered count, for
		// example 40 rows when the filter keeps 40 of 100 records.
		tableViewer.setItemCount(input != null && dataProvider != null ? getRowCount() : 0);
		tableViewer.refresh();
	}

	private void refreshLater(final boolean columns)
	{
		if (tableViewer == null)
			return;
		Display d = tableViewer.getTable().getDisplay();
		// asyncExec runs the work later on the display thread, so callbacks from any thread can
		// request it.
		d.asyncExec(new Runnable() {
			public void run()
			{
				// The table may have been disposed between posting and running.
				if (tableViewer.getTable().isDisposed())
					return;
				// A new format needs new columns, while other changes only need the row count and
				// labels refreshed.
				if (columns)
				{
					rebuild();
				}
				else
				{
					tableViewer.setItemCount(input != null && dataProvider != null ? getRowCount() : 0);
					tableViewer.refresh();
				}
			}
		});
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public IPaneViewPart getViewPart()
	{
		return viewPart;
	}

	public void setViewPart(IPaneViewPart viewPart)
	{
		this.viewPart = viewPart;
	}

	/**
	 * @return the table, or null before the control is made
	 */
	public Object getControl()
	{
		return tableViewer == null ? null : tableViewer.getTable();
	}

	@Override
	protected void filterApplied()
	{
		refreshLater(false);
	}

	public TableViewer getTableViewer()
	{
		return tableViewer;
	}

	/**
	 * @return null: the pane shows a flat table
	 */
	public TreeViewer getTreeViewer()
	{
		return null;
	}

	public ISelection getSelectedTableObject()
	{
		return tableViewer.getSelection();
	}

	public void setFocus()
	{
		if (tableViewer != null)
			tableViewer.getTable().setFocus();
	}

	public void dispose()
	{
		// Only the listener is removed; the provider and input fields stay set.
		if (dataProvider != null && input != null)
			dataProvider.unregisterListener(input, this);
	}

	/**
	 * Labels the cells of a record row.
	 */
	static class RecordLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		private final TableContentBase content;

		RecordLabelProvider(TableContentBase content)
		{
			this.content = content;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			// Rows that are not Object[] get empty cells.
			return element instanceof Object[] ? content.getFieldText((Object[]) element, columnIndex) : "";
		}
	}

	// IDataListener
	public void onNewFormat(IDataProvider.IFormat format)
	{
		refreshLater(true);
	}

	public void onUpdate(Object in, int index, int hint)
	{
		// Updates, discontinuities and resets keep the columns and only refresh the rows.
		refreshLater(false);
	}

	public void onDiscontinuity()
	{
		refreshLater(false);
	}

	public void onReset()
	{
		refreshLater(false);
	}
}
