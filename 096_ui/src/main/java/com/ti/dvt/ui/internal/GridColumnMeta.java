/*
 * Mutable settings of one table column: its heading, display format, value type, visibility,
 * width, and the index of the data field it shows.
 */
package com.ti.dvt.ui.internal;

/**
 * A column of a table: the field it shows, its heading, display format and visibility.
 */
public class GridColumnMeta
{
	private String displayName;
	private String displayFormat;
	private Class<?> type;
	/**
	 * New columns start shown.
	 */
	private boolean visible = true;
	/**
	 * -1 until a field is assigned, which is never a valid index.
	 */
	private int fieldIndex = -1;
	/**
	 * The initial width, used until the column is resized or a saved width is set.
	 */
	private int width = 100;

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayFormat()
	{
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat)
	{
		this.displayFormat = displayFormat;
	}

	public Class<?> getType()
	{
		return type;
	}

	public void setType(Class<?> type)
	{
		this.type = type;
	}

	public boolean getVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex)
	{
		this.fieldIndex = fieldIndex;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
}
