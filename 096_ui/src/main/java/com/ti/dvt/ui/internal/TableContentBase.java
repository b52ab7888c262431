package com.ti.dvt.ui.internal;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.core.TablePane;

/**
 * Content of a table pane: its rows on demand, each the formatted fields of a record, and its
 * columns from the input's format.
 */
public class TableContentBase implements ILazyContentProvider
{
	private final TablePane pane;
	private TableViewer viewer;

	public TableContentBase(TablePane pane)
	{
		this.pane = pane;
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		// The viewer must be a TableViewer or this cast fails.
		viewer = (TableViewer) v;
	}

	public void dispose()
	{
	}

	/**
	 * Gives the row of that index its record.
	 */
	public void updateElement(int index)
	{
		AbstractDataProvider dp = pane.getDataProvider();
		Object input = pane.getInput();
		// With no viewer, provider or input yet, the row is left unfilled.
		if (viewer == null || dp == null || input == null)
			return;
		IDataProvider.IFormat fmt = dp.getFormat(input);
		if (fmt == null)
			return;
		try
		{
			Object[] record = fmt.createRecord();
			// The row index goes through the pane's getRecordIndex before the record is read.
			dp.getDataRecord(input, pane.getRecordIndex(index), record);
			viewer.replace(record, index);
		}
		catch (IllegalAccessException | InstantiationException e)
		{
			// A record that cannot be made still gives the row an element: an empty one, whose
			// fields all show "".
			viewer.replace(new Object[0], index);
		}
	}

	/**
	 * @return the text of a field of a record as the input's format displays it
	 */
	public String getFieldText(Object[] record, int field)
	{
		AbstractDataProvider dp = pane.getDataProvider();
		Object input = pane.getInput();
		// A field past the end of the record shows empty, as for the empty record above.
		if (dp == null || input == null || field >= record.length)
			return "";
		IDataProvider.IFormat fmt = dp.getFormat(input);
		try
		{
			return dp.format(record[field], fmt == null ? null : fmt.getDisplayFormat(field));
		}
		catch (UnitConversion.ConversionException e)
		{
			// A value that fails to convert shows its raw text.
			return String.valueOf(record[field]);
		}
	}

	/**
	 * @return one column a field of the input's format, with its default display format
	 */
	public GridColumnMeta[] getDefaultColumnMeta(Object input, GridMeta gridMeta, int width)
	{
		// Empty when the pane has no provider or the input has no format.
		ArrayList<GridColumnMeta> cols = new ArrayList<GridColumnMeta>();
		AbstractDataProvider dp = pane.getDataProvider();
		IDataProvider.IFormat fmt = dp == null ? null : dp.getFormat(input);
		if (fmt != null)
		{
			for (int f = 0; f < fmt.getFieldCount(); f++)
			{
				GridColumnMeta c = new GridColumnMeta();
				c.setDisplayName(fmt.getFieldName(f));
				Object df = fmt.getDisplayFormat(f);
				c.setDisplayFormat(df == null ? null : df.toString());
				c.setType(fmt.getFieldType(f));
				c.setFieldIndex(f);
				c.setWidth(width);
				cols.add(c);
			}
		}
		return cols.toArray(new GridColumnMeta[0]);
	}

	/**
	 * @return the default columns with the settings the grid meta keeps for them
	 */
	public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int width)
	{
		GridColumnMeta[] cols = getDefaultColumnMeta(input, gridMeta, width);
		for (int i = 0; i < cols.length; i++)
		{
			// Settings found by display name replace the default column whole, field index
			// included; they are not merged.
			GridColumnMeta saved = gridMeta == null ? null : gridMeta.getColumn(cols[i].getDisplayName());
			if (saved != null)
				cols[i] = saved;
		}
		return cols;
	}
}
