package com.ti.ccstudio.debug.mptv.ui;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;

import org.eclipse.jface.viewers.TableViewer;

public class MptvTableColumnTag
{
	/* ------------------------------------------------------------------------------------------ *\
	 *  Variable Declarations
	\* ------------------------------------------------------------------------------------------ */

	private TableViewer  viewer; 
	private EnumSortOptions sortOption; 
	
    /**
     * Constructor
     *
     * @param viewer
     * @param sortOption
     */
	public MptvTableColumnTag(TableViewer viewer, EnumSortOptions sortOption, String tooltipText, int minWidth)
    {
		this.viewer = viewer;
		this.sortOption = sortOption;
		// The field initializer to empty runs before this constructor body, so the passed tooltip
		// replaces it.
		this.columnCellTooltip = tooltipText;
		this.minWidth = minWidth;
	}

    /**
     * Get the column Viewer
     */
    public TableViewer getViewer() { return this.viewer; }
    
    /**
     * Get the sorting check box selection state.
     */
    public EnumSortOptions getSortOption() { return this.sortOption; }

    /**
     * The tooltip text to be displayed for a table column heading.
     */
    public String getColumnCellTooltip() { return columnCellTooltip; }
    public void setColumnCellTooltip(String value) { columnCellTooltip = value; }
    private String columnCellTooltip = "";

    /**
     * The minimum column width in pixels for auto fitting.
     */
    public int getMinWidth() { return minWidth; }
    public void setMinWidth(int value) { minWidth = value; }
    private int minWidth = 60;

}
