/*
 * Holds one table column's settings (its viewer, the sort option it maps to, a base cell tooltip
 * and a minimum width) and builds each cell's tooltip by adding the line's previous state to the
 * base text, but only for the start address, end address and symbol sort options.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;

import org.eclipse.jface.viewers.TableViewer;

public class CtrvTableColumnTag
{
    private TableViewer viewer;
    private EnumSortOptions sortOption;
    private String columnCellTooltip = "";
    /**
     * The constructor always replaces these initial values, so the defaults here are only
     * placeholders.
     */
    private int minWidth = 60; 

    public CtrvTableColumnTag(TableViewer viewer, 
                              EnumSortOptions sortOption, 
                              String tooltipText,
                              int minWidth)
    {
        this.viewer = viewer;
        this.sortOption = sortOption;
        this.columnCellTooltip = tooltipText;
        this.minWidth = minWidth;
    }

    /**
     * Getter for property 'viewer'.
     *
     * @return Value for property 'viewer'.
     */
    public TableViewer getViewer()
    {
        return this.viewer;
    }

    /**
     * Getter for property 'sortOption'.
     *
     * @return Value for property 'sortOption'.
     */
    public EnumSortOptions getSortOption()
    {
        return this.sortOption;
    }

    /**
     * Getter for property 'columnCellTooltip'.
     *
     * @return Value for property 'columnCellTooltip'.
     */
    public String getColumnCellTooltip()
    {
        return this.columnCellTooltip;
    }
    
    public void setColumnCellTooltip(String value)
    {
        this.columnCellTooltip = value;
    }
    
    /**
     * Property setter for minWidth.
     *
     * @param value New value for minWidth.
     */
    public void setMinWidth(int value)
    {
        this.minWidth = value;
    }
    
    /**
     * Property getter for minWidth.
     *
     * @return minWidth Value of minWidth.
     */
    public int getMinWidth()
    {
        return this.minWidth;
    }
    
    /**
     * Starts from the column tooltip and appends text chosen by this column's sort option; any
     * other option returns the base text unchanged. For example, with tooltip "Start" on a
     * LINE_ADDRESS column and a valid previous state, the result is "Start [previous Line Start
     * Adrs: " plus the handler's previous-address text and "]".
     */
    public String getToolTipText(CtrvCacheLineHdlr hdlr)
    {
        String result = this.columnCellTooltip;

        if (hdlr.getPreviousIsValid())
        {
            switch (this.sortOption)
            {
            case LINE_ADDRESS:
                result +=
                    " [previous Line Start Adrs: " +
                    hdlr.getDisplayText_PreviousLineAdrs() + 
                    "]";
                break;

            case LINE_END_ADDRESS:
                result +=
                    " [previous Line End Adrs: " +
                    hdlr.getDisplayText_PreviousLineEndAdrs() + 
                    "]";
                break;

            case SYMBOL_NAME:
                // The previous symbols go on their own lines between newlines, so a long symbol
                // list does not share the first tooltip line.
                result +=
                    "\n[previous Symbols:\n" +
                    hdlr.getTooltipText_PreviousSymbols() +
                    "\n]";
                break;
            }
        }
        else
        {
            // When the previous state is not valid, the same three options share one note, because
            // there is no previous address or symbol to show.
            switch (this.sortOption)
            {
              case LINE_ADDRESS:
              case LINE_END_ADDRESS:
              case SYMBOL_NAME:
                  result += " [Line was previously invalid.]";
              break;
            }
        }
        return result;
    }
}
