/*
 * Stores column settings in a map keyed by display name; getColumn finds what putColumn stored, or
 * null.
 */
package com.ti.dvt.ui.internal;

import java.util.HashMap;

/**
 * The column settings of a table, by column name.
 */
public class GridMeta
{
	private HashMap<String, GridColumnMeta> columns = new HashMap<String, GridColumnMeta>();

	public HashMap<String, GridColumnMeta> getColumns()
	{
		return columns;
	}

	public void setColumns(HashMap<String, GridColumnMeta> columns)
	{
		this.columns = columns;
	}

	public GridColumnMeta getColumn(String name)
	{
		return columns.get(name);
	}

	public void putColumn(GridColumnMeta column)
	{
		// A column whose display name is already used replaces the earlier one.
		columns.put(column.getDisplayName(), column);
	}
}
