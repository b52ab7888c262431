/*
 * Builds the nine columns of a JFace cache-line table and turns each CtrvCacheLineHdlr row into
 * cell text. initCacheLineEntryHeaders must run first. It creates the SWT columns, and
 * setColumnParams attaches to each one a CtrvTableColumnTag holding its sort option, tooltip and
 * width, then records the column in listOfColumns. Later lookups (getSortOption, getColumn,
 * getColumnIndex) read those tags back. getColumnText maps the viewer's column index to a handler
 * getter through the col* index fields, and dispose releases the owned sort-order event.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvSortOrderChangedEvent;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CtrvTableLabelProvider extends LabelProvider implements ITableLabelProvider, IDisposable
{
    /**
     * Column indexes tested by getColumnText. Each must equal the position at which
     * initCacheLineEntryHeaders creates that column (cache name 0, line start 1, line end 2, set
     * 3, way 4, valid 5, dirty 6, LRU way 7, symbols 8), or cells show another column's data.
     */
    public short         colCacheName                 = 0;
    public short         colLineAdrs                  = 1;
    public short         colLineEndAdrs               = 2;
    public short         colSet                       = 3;
    public short         colWay                       = 4;
    public short         colValid                     = 5;
    public short         colDirty                     = 6;
    public short         colLruWay                    = 7;
    public short         colSymbols                   = 8;
    /**
     * Pixel widths passed to setColumnParams, where each acts as the column's minimum width after
     * pack(). The end-address column is created with colwidth_LineAdrs, while its tag stores
     * colwidth_LineEndAdrs; both are 125.
     */
    public short         colwidth_CacheName           = 75;
    public short         colwidth_LineAdrs            = 125;
    public short         colwidth_LineEndAdrs         = 125;
    public short         colwidth_Set                 = 40;
    public short         colwidth_Way                 = 40;
    public short         colwidth_Valid               = 40;
    public short         colwidth_Dirty               = 40;
    public short         colwidth_LruWay              = 56;
    public short         colwidth_Symbols             = 250;
    
    /**
     * Columns in creation order, appended only by setColumnParams. getNumColumns and getColumn see
     * nothing until initCacheLineEntryHeaders has run.
     */
    private ArrayList<TableColumn> listOfColumns = null;
    private TableColumn  gridcolCacheName;
    private TableColumn  gridcolSet;
    private TableColumn  gridcolWay;
    private TableColumn  gridcolValid;
    private TableColumn  gridcolDirty;
    private TableColumn  gridcolLruWay;
    private TableColumn  gridcolLineAdrs;
    private TableColumn  gridcolLineEndAdrs;
    private TableColumn  gridcolSymbols;

    /**
     * Sort-order event created with this provider as its source and released in dispose.
     */
    protected CtrvSortOrderChangedEvent onSortOrderChangedEvent = new CtrvSortOrderChangedEvent(this);
    
    public CtrvTableLabelProvider()
    {
        listOfColumns = new ArrayList<TableColumn>();
    }

    public int getNumColumns()
    {
        return listOfColumns.size();
    }
    
    /**
     * No column shows an icon.
     */
    public Image getColumnImage(Object element, int index)
    {
        return null;
    }

    /**
     * Works only for columns built by setColumnParams, whose data is a CtrvTableColumnTag; a
     * column with other data fails the cast.
     */
    public EnumSortOptions getSortOption(TableColumn selectedColumn)
    {
        CtrvTableColumnTag tag = (CtrvTableColumnTag)selectedColumn.getData();
        return tag.getSortOption();
    }

    /**
     * Creates the columns in the order the col* index fields expect, so reordering these blocks
     * means updating those fields too. Each block uses tooltip as the cell tooltip and, prefixed
     * with "Sort by: ", as the header tooltip.
     */
    public void initCacheLineEntryHeaders(TableViewer tableViewer)
    {
        Table table = tableViewer.getTable();
        String tooltip = "";

        gridcolCacheName = new TableColumn(table, SWT.NONE);
        tooltip = "Cache Name (identifies the cache that the cache line belongs to.)";
        setColumnParams(gridcolCacheName, colwidth_CacheName, EnumSortOptions.CACHE_NAME, "Cache", "Sort by: " + tooltip, tooltip, tableViewer);

        gridcolLineAdrs = new TableColumn(table, SWT.NONE);
        tooltip = "Line Start Address. (the first address in the line of memory that has been cached.)";
        setColumnParams(gridcolLineAdrs, colwidth_LineAdrs, EnumSortOptions.LINE_ADDRESS, "Line Start Adrs", "Sort by: " + tooltip, tooltip, tableViewer);
        // Replaces the tag set by setColumnParams with one holding the same values. Right
        // alignment then overrides the centring applied there.
        gridcolLineAdrs.setData(new CtrvTableColumnTag(tableViewer, EnumSortOptions.LINE_ADDRESS, tooltip, colwidth_LineAdrs));
        gridcolLineAdrs.setAlignment(SWT.RIGHT);

        gridcolLineEndAdrs = new TableColumn(table, SWT.NONE);
        tooltip = "Line End Address. (the last address in the line of memory that has been cached.)";
        setColumnParams(gridcolLineEndAdrs, colwidth_LineAdrs, EnumSortOptions.LINE_ADDRESS, "Line End Adrs", "Sort by: " + tooltip, tooltip, tableViewer);
        // Replaces the LINE_ADDRESS tag from setColumnParams, so getColumn(LINE_END_ADDRESS) and
        // getSortOption resolve to this column rather than to the start-address one.
        gridcolLineEndAdrs.setData(new CtrvTableColumnTag(tableViewer, EnumSortOptions.LINE_END_ADDRESS, tooltip, colwidth_LineEndAdrs));
        gridcolLineEndAdrs.setAlignment(SWT.RIGHT);

        gridcolSet = new TableColumn(table, SWT.NONE);
        tooltip = "Set ID (identifies the set of cache lines that the cache line belongs to.)";
        setColumnParams(gridcolSet, colwidth_Set, EnumSortOptions.SET_NUMBER, "Set", "Sort by: " + tooltip, tooltip, tableViewer);

        gridcolWay = new TableColumn(table, SWT.NONE);
        tooltip = "Way (for N-way set-associative caches, identifies the way the cache line occupies.  Blank for direct-mapped caches.)";
        setColumnParams(gridcolWay, colwidth_Way, EnumSortOptions.WAY_NUMBER, "Way", "Sort by: " + tooltip, tooltip, tableViewer);

        gridcolValid = new TableColumn(table, SWT.NONE);
        tooltip = "Valid (V if the cache line is valid, - if line is marked invalid, blank if not implemented by the cache.)";
        setColumnParams(gridcolValid, colwidth_Valid, EnumSortOptions.IS_VALID, "Valid", "Sort by: " + tooltip, tooltip, tableViewer);
        // Holds the same values as the tag setColumnParams attached, and the column stays centred.
        gridcolValid.setData(new CtrvTableColumnTag(tableViewer, EnumSortOptions.IS_VALID, tooltip, colwidth_Valid));

        gridcolDirty = new TableColumn(table, SWT.NONE);
        tooltip = "Dirty (D if the cache line is dirty, - if not dirty, blank if not implemented by the cache.)";
        setColumnParams(gridcolDirty, colwidth_Dirty, EnumSortOptions.IS_DIRTY, "Dirty", "Sort by: " + tooltip, tooltip, tableViewer);

        gridcolLruWay = new TableColumn(table, SWT.NONE);
        tooltip = "Least Recently Used Way (L for the least-recently used way in the set, - if not the least-recently used way, blank if not implemented by the cache.)";
        setColumnParams(gridcolLruWay, colwidth_LruWay, EnumSortOptions.LRU_WAY, "LRU Way", "Sort by: " + tooltip, tooltip, tableViewer);

        gridcolSymbols = new TableColumn(table, SWT.NONE);
        tooltip = "Symbol Name (shows the symbolic names defined for any of the addresses in the cached line of memory.)";
        setColumnParams(gridcolSymbols, colwidth_Symbols, EnumSortOptions.SYMBOL_NAME, "Symbols In Cache", "Sort by: " + tooltip, tooltip, tableViewer);
        // Symbol lists are left-aligned, unlike the centred flag and number columns.
        gridcolSymbols.setData(new CtrvTableColumnTag(tableViewer, EnumSortOptions.SYMBOL_NAME, tooltip, colwidth_Symbols));
        gridcolSymbols.setAlignment(SWT.LEFT);

        // Shows the header sort indicator on the line start address with a downward arrow. Setting
        // the indicator does not itself reorder the rows.
        table.setSortColumn(gridcolLineAdrs);
        table.setSortDirection(SWT.DOWN);
    }
    
    /**
     * Attaches the tag first, so lookups work as soon as the column is listed. pack() sizes the
     * column to its header and content, and the given width is then applied as a floor. For Set
     * (40), a packed width of 31 becomes 40, while 52 is kept.
     */
    public void setColumnParams(TableColumn col, int width, EnumSortOptions sortOption, String text, String headerTooltip, String cellTooltip, TableViewer tableViewer)
    {
        col.setData(new CtrvTableColumnTag(tableViewer, sortOption, cellTooltip, width));
        col.setWidth(width);
        col.setAlignment(SWT.CENTER);
        col.setText(text);
        col.setResizable(true);
        col.setMoveable(true);
        col.setToolTipText(headerTooltip);
        col.pack();
        if(col.getWidth() < width)
            col.setWidth(width);
        listOfColumns.add(col);
    }
    
    public void updateColumnTooltips()
    {
    }

    /**
     * Linear search of listOfColumns for the first column whose tag has the given sort option. It
     * returns null when none matches or before the columns exist.
     */
    public TableColumn getColumn(EnumSortOptions newSortOption)
    {
        TableColumn result = null;

        for (TableColumn col : listOfColumns)
        {
            CtrvTableColumnTag tag = (CtrvTableColumnTag)col.getData();
            if(tag.getSortOption() == newSortOption)
            {
                result = col;
                break;        
            }
        }
        
        return result;
    }
    
    @Override
    public String getColumnText(Object element, int colIndex)
    {
        // Viewer entry point; delegates with prependWithColumnTitle set to false.
        return getColumnText(element, colIndex, false);
    }

    /**
     * Returns the position of the column with the given sort option in the table,
     * or the number of columns if none matches.
     */
    public int getColumnIndex(Table table, EnumSortOptions sortOption)
    {
        int result = 0;
        // table.getColumns() lists columns in creation order, not the user's drag order. For
        // LINE_ADDRESS the loop stops at index 1 even if that column was moved. Every column must
        // carry a CtrvTableColumnTag.
        for (TableColumn col : table.getColumns())
        {
            CtrvTableColumnTag tag = (CtrvTableColumnTag)col.getData();
            if(tag.getSortOption() == sortOption)
                break;
                
            result++;
        }
        return result;
    }
    
    /**
     * This is called by the table viewer to update the cells in the cache details table.
     *
     * @param element the CtrvCacheLineHdlr that provides access to cell data.
     * @param colIndex the column within the element
     * @param prependWithColumnTitle currently not used.
     * @return the display text.
     */
    public String getColumnText(Object element, int colIndex, boolean prependWithColumnTitle)
    {
        String result = ""; //$NON-NLS-1$

        try
        {
            // instanceof already rejects null, and any other element type leaves the cell empty.
            if ((element != null) && (element instanceof CtrvCacheLineHdlr))
            {
                CtrvCacheLineHdlr cacheLineHdlr = (CtrvCacheLineHdlr)element;
                
                if(cacheLineHdlr != null)
                {
                    // Compares against the col* fields in turn; an index matching none leaves the
                    // empty string.
                    if(colIndex == colCacheName)
                    {
                        result += cacheLineHdlr.getDisplayText_CacheName();
                    }
                    else if(colIndex == colSet)
                    {
                        result += cacheLineHdlr.getDisplayText_SetId();
                    }
                    else if(colIndex == colWay)
                    {
                        result += cacheLineHdlr.getDisplayText_WayNum();
                    }
                    else if(colIndex == colValid)
                    {
                        result += cacheLineHdlr.getDisplayText_IsValid();
                    }
                    else if(colIndex == colDirty)
                    {
                        result += cacheLineHdlr.getDisplayText_IsDirty();
                    }
                    else if(colIndex == colLineAdrs)
                    {
                        result += cacheLineHdlr.getDisplayText_LineAdrs();
                    }
                    else if(colIndex == colLineEndAdrs)
                    {
                        result += cacheLineHdlr.getDisplayText_LineEndAdrs();
                    }
                    else if(colIndex == colLruWay)
                    {
                        result += cacheLineHdlr.getDisplayText_LruWay();
                    }
                    else if(colIndex == colSymbols)
                    {
                        // Joins the line's symbol names with commas.
                        result += cacheLineHdlr.getStrSymbols(","); //$NON-NLS-1$
                    }
                } 
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    private boolean isDisposed = false;
    public boolean isDisposed()
    {
        return isDisposed;
    }

    /**
     * Synchronized, so the check on the event and its disposal cannot interleave between two
     * calls. An event already disposed elsewhere is skipped.
     */
    public synchronized void dispose()
    {
        if (!isDisposed)
        {
            if (onSortOrderChangedEvent != null)
            {
                if (!onSortOrderChangedEvent.isDisposed())
                {
                    onSortOrderChangedEvent.dispose();
                }
            }
        }
    }
}
