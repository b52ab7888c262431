/*
 * Builds the sixteen columns of a page table entry table viewer and supplies the text for each of
 * its cells. initPageTableEntryHeaders creates the columns in a fixed order, and each one goes
 * through setColumnParams, which stores a MptvTableColumnTag holding the column's sort option,
 * cell tooltip and width, and appends the column to listOfColumns. getColumnText maps an SWT
 * column index to a getter of MptvPteDisplayHdlr by comparing it with the col* index fields.
 * getSortOption and getColumn convert between columns and sort options through the stored tags.
 * The Attributes tooltip depends on the core handler's MMU handler, so setCoreHdlr rebuilds it
 * through updateColumnTooltips, which needs the columns to exist already.
 */
package com.ti.ccstudio.debug.mptv.ui;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvSortOrderChangedEvent;
import com.ti.ccstudio.debug.mptv.model.MptvCoreHdlr;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Serves as both the label provider that the viewer asks for cell text and the builder of the
 * viewer's columns, so the column order and the index fields below must agree.
 */
public class MptvTableLabelProvider extends LabelProvider implements ITableLabelProvider, IDisposable
{
  /**
   * May be null, both here and after setCoreHdlr; both tooltip builders check it and its MMU
   * handler before using them.
   */
  private MptvCoreHdlr coreHdlr = null;
  /**
   * Holds the columns in creation order and is filled only by setColumnParams; getNumColumns and
   * getColumn read it.
   */
  private ArrayList<TableColumn> listOfColumns;

  /**
   * These indexes must match the order in which initPageTableEntryHeaders creates the columns,
   * because getColumnText receives the SWT creation index; for example index 2 is the third column
   * created, the one headed "Virtual Start".
   */
  public short  colRowNumber            = 0;
  public short  colProcessID            = 1;
  public short  colLogicalStartAdrs     = 2;
  public short  colLogicalEndAdrs       = 3;
  public short  colPhysicalStartAdrs    = 4;
  public short  colPhysicalEndAdrs      = 5;
  public short  colSize                 = 6;
  public short  colDomain               = 7;
  public short  colAccessPermission     = 8;
  public short  colUser                 = 9;
  public short  colSystem               = 10;
  public short  colAttributes           = 11;
  public short  colTableType            = 12;
  public short  colEntryType            = 13;
  public short  colL1TableAdrs          = 14;
  public short  colL2TableAdrs          = 15;

  /**
   * These are minimum widths: setColumnParams packs each column to its content and then widens it
   * back to this value if packing made it narrower.
   */
  public short colwidth_RowNumber           = 70;
  public short colwidth_ProcessID           = 70;
  public short colwidth_VirtualStartAdrs    = 95;
  public short colwidth_VirtualEndAdrs      = 95;
  public short colwidth_PhysicalStartAdrs   = 105;
  public short colwidth_PhysicalEndAdrs     = 95;
  public short colwidth_Size                = 60;
  public short colwidth_Domain              = 70;
  public short colwidth_AccessPermission    = 80;
  public short colwidth_User                = 60;
  public short colwidth_System              = 60;
  public short colwidth_Attributes          = 70;
  public short colwidth_TableType           = 80;
  public short colwidth_EntryType           = 80;
  public short colwidth_L1TableAdrs         = 95;
  public short colwidth_L2TableAdrs         = 95;

  /**
   * Kept as fields so that updateColumnTooltips can reach the Attributes column and
   * initPageTableEntryHeaders can mark the Virtual Start column as the sort column.
   */
  private TableColumn gridcolRowHeader;
  private TableColumn gridcolProcessId;
  private TableColumn gridcolVirtualStartAdrs;
  private TableColumn gridcolVirtualEndAdrs;
  private TableColumn gridcolPhysicalStartAdrs;
  private TableColumn gridcolPhysicalEndAdrs;
  private TableColumn gridcolSize;
  private TableColumn gridcolDomain;
  private TableColumn gridcolAP;
  private TableColumn gridcolUser;
  private TableColumn gridcolSystem;
  private TableColumn gridcolAttributes;
  private TableColumn gridcolTableType;
  private TableColumn gridcolEntryType;
  private TableColumn gridcolL1TableAdrs;
  private TableColumn gridcolL2TableAdrs;

  /**
   * Created in the constructor with this provider as its argument, and disposed in dispose.
   */
  protected MptvSortOrderChangedEvent onSortOrderChangedEvent;

  /**
   * Only records the handler and creates the event and an empty column list; no columns exist
   * until initPageTableEntryHeaders runs, so getNumColumns returns 0 before that.
   */
  public MptvTableLabelProvider(MptvCoreHdlr coreHdlr)
  {
    this.coreHdlr = coreHdlr;

    //Create the sort order changed event handler
    onSortOrderChangedEvent = new MptvSortOrderChangedEvent(this);
    listOfColumns           = new ArrayList<TableColumn>();
  }

  /**
   * Counts only the columns registered through setColumnParams.
   */
  public int getNumColumns()
  {
    return listOfColumns.size();
  }

  /**
   * Returning null tells JFace to draw no image in any cell.
   */
  public Image getColumnImage(Object element, int index)
  {
    // No column images
    return null;
  }

  /**
   * The column must have been set up by setColumnParams, since its data is cast to
   * MptvTableColumnTag; for the row header column this returns EnumSortOptions.NONE.
   */
  public EnumSortOptions getSortOption(TableColumn selectedColumn)
  {
    MptvTableColumnTag   tag    = (MptvTableColumnTag)selectedColumn.getData();
    EnumSortOptions result = tag.getSortOption();

    return result;
  }

  /**
   * Column creation order fixes each column's SWT index, which getColumnText relies on through the
   * col* fields, so a new column or a reordering must update those fields as well.
   */
  public void initPageTableEntryHeaders(TableViewer tableViewer)
  {
    Table table = tableViewer.getTable();
    String tooltip;

    gridcolRowHeader = new TableColumn(table,SWT.NONE);
    tooltip =" Level 1 (Master) page table index : Level 2 page table index (if L1 points to an L2 page table)";
    // The row header has no sort option, so its header tooltip carries no "Sort by: " prefix,
    // unlike every other column.
    setColumnParams( gridcolRowHeader,
                     colwidth_RowNumber,
                     EnumSortOptions.NONE,
                     "L1 : L2",
                     tooltip,
                     tooltip,
                     tableViewer
    );
    // This has to come after setColumnParams, because setColumnParams makes every column moveable
    // and would undo it.
    gridcolRowHeader.setMoveable(false); // Prevent this column from being moved

    gridcolProcessId = new TableColumn (table,SWT.NONE);
    tooltip =" Process ID:\n  Identifies the process that is associated with each page table entry.";
    setColumnParams( gridcolProcessId,
                     colwidth_ProcessID,
                     EnumSortOptions.PROCESS_ID,
                     "Process ID",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolVirtualStartAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" Virtual Start Address:\n  Identifies the first logical CPU-view adrs mapped by a page table entry.";
    setColumnParams( gridcolVirtualStartAdrs,
                     colwidth_VirtualStartAdrs,
                     EnumSortOptions.VIRTUAL_START_ADRS,
                     "Virtual Start",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    // Address columns are right-aligned after setColumnParams has centered every column, so this
    // call must stay after it.
    gridcolVirtualStartAdrs.setAlignment(SWT.RIGHT);

    gridcolVirtualEndAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" Virtual End Address:\n  Identifies the last logical CPU-view adrs mapped by a page table entry.";
    setColumnParams( gridcolVirtualEndAdrs,
                     colwidth_VirtualEndAdrs,
                     EnumSortOptions.VIRTUAL_END_ADRS,
                     "Virtual End",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    gridcolVirtualEndAdrs.setAlignment(SWT.RIGHT);

    gridcolPhysicalStartAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" Physical Start Address:\n.  Identifies the first memory space adrs mapped by a page table entry.";
    setColumnParams( gridcolPhysicalStartAdrs,
                     colwidth_PhysicalStartAdrs,
                     EnumSortOptions.PHYSICAL_START_ADRS,
                     "Physical Start",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    // This replaces the tag that setColumnParams just stored with one built from the same values,
    // and this later tag is the one that getSortOption and getColumn read for this column.
    gridcolPhysicalStartAdrs.setData(new MptvTableColumnTag( tableViewer,
                                                                EnumSortOptions.PHYSICAL_START_ADRS,
                                                                tooltip,
                                                                colwidth_PhysicalStartAdrs
                                     )
    );
    gridcolPhysicalStartAdrs.setAlignment(SWT.RIGHT);

    gridcolPhysicalEndAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" Physical End Address:\n  Identifies the last memory space adrs mapped a page table entry.";
    setColumnParams( gridcolPhysicalEndAdrs,
                     colwidth_PhysicalEndAdrs,
                     EnumSortOptions.PHYSICAL_END_ADRS,
                     "Physical End",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    gridcolPhysicalEndAdrs.setData(new MptvTableColumnTag( tableViewer,
                                                              EnumSortOptions.PHYSICAL_END_ADRS,
                                                              tooltip,
                                                              colwidth_PhysicalEndAdrs
                                   )
    );
    gridcolPhysicalEndAdrs.setAlignment(SWT.RIGHT);

    gridcolSize = new TableColumn(table, SWT.NONE);
    tooltip =" Size:\n  Identifies the sub-page frame size for the adrs region represented by the row in the table.";
    setColumnParams( gridcolSize,
                     colwidth_Size,
                     EnumSortOptions.PAGE_SIZE,
                     "Size",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolDomain = new TableColumn(table, SWT.NONE);
    tooltip ="Domain:\n  Identifies which domain the page table entry has been assigned to.";
    setColumnParams( gridcolDomain,
                      colwidth_Domain,
                      EnumSortOptions.DOMAIN_ID,
                      "Domain",
                      "Sort by: " + tooltip,
                      tooltip,
                      tableViewer
    );

    gridcolAP = new TableColumn(table, SWT.NONE);
    tooltip =" Access Permissions:\n  AP identifies the access permissions for the sub page represented by the row in the table.";
    setColumnParams( gridcolAP,
                     colwidth_AccessPermission,
                     EnumSortOptions.ACCESS_PERMISSION,
                     "AP",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolUser = new TableColumn(table, SWT.NONE);
    tooltip =" User Access Permission:\n   R=Read,\n  W=Write,\n  --=PageFault";
    setColumnParams( gridcolUser,
                     colwidth_User,
                     EnumSortOptions.USER_PERMISSION,
                     "User",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolSystem = new TableColumn(table, SWT.NONE);
     tooltip =" System Access Permission:\n  Privileged Mode access permissions:\n  R=Read,\n  W=Write,\n  --=PageFault";
    setColumnParams( gridcolSystem,
                     colwidth_System,
                     EnumSortOptions.SYSTEM_PERMISSION,
                     "System",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolAttributes   = new TableColumn(table, SWT.NONE);
    // The Attributes tooltip starts as a bare title and is only extended when a core handler with
    // an MMU handler is present.
    tooltip ="Attributes:";

    // Update the column tooltip with CPU specific information
    if( coreHdlr != null &&
        coreHdlr.getMmuHdlr() != null
      )
    {
      // Appends the CPU-specific attribute description on a new indented line, for example giving
      // "Attributes:\n  " followed by the MMU handler's text.
      tooltip = tooltip + "\n  " + coreHdlr.getMmuHdlr().getStrAttributesToolTip();
    }

    setColumnParams( gridcolAttributes,
                     colwidth_Attributes,
                     EnumSortOptions.ATTRIBUTES,
                     "Attributes",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolTableType = new TableColumn(table, SWT.NONE);
    tooltip =" Page Table Type:\n  Type of page table that the entry is in.";
    setColumnParams( gridcolTableType,
                     colwidth_TableType,
                     EnumSortOptions.TABLE_TYPE,
                     "Table Type",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolEntryType = new TableColumn(table, SWT.NONE);
    tooltip =" Page Table Entry Type:\n  Type of page table entry";
    setColumnParams( gridcolEntryType,
                     colwidth_EntryType,
                     EnumSortOptions.ENTRY_TYPE,
                     "Entry Type",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );

    gridcolL1TableAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" L1 Page Table Entry Address:\n  Physical address the Master page table entry is stored at";
    setColumnParams( gridcolL1TableAdrs,
                     colwidth_L1TableAdrs,
                     EnumSortOptions.L1_TABLE_ADRS,
                     "L1 TableAdrs",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    gridcolL1TableAdrs.setAlignment(SWT.RIGHT);

    gridcolL2TableAdrs = new TableColumn(table, SWT.NONE);
    tooltip =" L2 Page Table Entry Address:\n  Physical address the Level 2 page table entry is stored at)";
    setColumnParams( gridcolL2TableAdrs,
                     colwidth_L2TableAdrs,
                     EnumSortOptions.L2_TABLE_ADRS,
                     "L2 TableAdrs",
                     "Sort by: " + tooltip,
                     tooltip,
                     tableViewer
    );
    gridcolL2TableAdrs.setAlignment(SWT.RIGHT);

    // Only sets the sort indicator in the header, downward on Virtual Start; the rows themselves
    // are not sorted by this call.
    table.setSortColumn(gridcolVirtualStartAdrs);
    table.setSortDirection(SWT.DOWN);
  }

  /**
   * The tag stores the cell tooltip rather than the header tooltip, so cell tooltips come without
   * the "Sort by: " prefix that callers put on headerTooltip.
   */
  public void setColumnParams(
    TableColumn     col,
    int             width,
    EnumSortOptions sortOption,
    String          text,
    String          headerTooltip,
    String          cellTooltip,
    TableViewer     tableViewer
  )
  {
    //Store column tooltip and associated sort option
    col.setData(new MptvTableColumnTag( tableViewer,
                                           sortOption,
                                           cellTooltip,
                                           width
                )
    );

    // Every column is centered and made resizable and moveable here, so callers that want other
    // settings must apply them after this call.
    col.setWidth(width);
    col.setAlignment(SWT.CENTER);
    col.setText(text);
    col.setResizable(true);
    col.setMoveable(true);
    col.setToolTipText(headerTooltip);
    // pack sizes the column to its header text. For example, a Size column packed to 40 pixels is
    // widened back to its minimum of 60, while a column packed to 120 keeps 120.
    col.pack();
    if(col.getWidth() < width)
    {
      col.setWidth(width);
    }

    // Add the column to the column list
    listOfColumns.add(col);
  }

  /********************************************************************
   * Updates the tooltip column headers
   ********************************************************************/
  public void updateColumnTooltips()
  {
    // The leading space and trailing space differ from the text built in
    // initPageTableEntryHeaders, so the tooltip changes slightly after the first update. Only the
    // Attributes column is rebuilt, since it is the only column with CPU-specific text.
    String                newToolTipText  = " Attributes:";
    MptvTableColumnTag tag             = null;
    // gridcolAttributes is null until initPageTableEntryHeaders has run, so this method and
    // setCoreHdlr must not be called before the columns are built.
    TableColumn         col             = gridcolAttributes;

    // Update the column tooltip with CPU specific information
    if( coreHdlr != null &&
        coreHdlr.getMmuHdlr() != null
      )
    {
      newToolTipText = newToolTipText + "\n  " + coreHdlr.getMmuHdlr().getStrAttributesToolTip() + " ";
    }

    // Update the column tooltip (for use with update cell tooltips)
    tag = (MptvTableColumnTag)col.getData();
    // The tag keeps the text for cell tooltips, while the header tooltip set next gets the "Sort
    // by: " prefix, matching what setColumnParams stores.
    tag.setColumnCellTooltip(newToolTipText);

    // Update the column header tooltip
    col.setToolTipText("Sort by: " + newToolTipText);
  }

  /**
   * Searches the columns in creation order and returns the first whose tag carries the given sort
   * option, or null when none does or when no columns have been built yet. Passing NONE yields the
   * row header column.
   */
  public TableColumn getColumn(EnumSortOptions newSortOption)
  {
    TableColumn result = null;

    for(TableColumn col : listOfColumns)
    {
      MptvTableColumnTag tag = (MptvTableColumnTag)col.getData();
      if (tag.getSortOption() == newSortOption)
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
    // The viewer calls this two-argument form, which never adds a column title.
    return getColumnText(element,colIndex, false);
  }

  /**
   * Returns an empty string when the element is not a MptvPteDisplayHdlr or the index matches no
   * column. Each branch appends a single getter result to the empty string, so an exception from a
   * getter also leaves the result empty.
   */
  public String getColumnText(Object element, int colIndex, boolean prependWithColumnTitle )
  {
    String       result            = "";

    // instanceof is already false for null, so the element check alone decides whether any text is
    // produced.
    if(element != null && element instanceof MptvPteDisplayHdlr)
    {
      try
      {
        // Get the table entry to display text for
        MptvPteDisplayHdlr pteDisplayHdlr = (MptvPteDisplayHdlr) element;
        if( pteDisplayHdlr != null )
        {

          /*************** Column 0 - Row Header - Level 1 Table Index : Level 2 Table Index ***************/
          if ( colIndex == colRowNumber )
          {
            result += pteDisplayHdlr.getGridRowHeader();
          }
          /*************** Column 1 - Process ID Display Text ***************/
          else if ( colIndex == colProcessID )
          {
            result += pteDisplayHdlr.getDisplayText_ProcessId();
          }
          /*************** Column 2 - Logical Start Address Display Text ***************/
          else if ( colIndex == colLogicalStartAdrs )
          {
            result += pteDisplayHdlr.getDisplayText_LogicalStartAdrs();
          }
          /*************** Column 3 - Logical End Address Display Text ***************/
          else if ( colIndex == colLogicalEndAdrs )
          {
            result += pteDisplayHdlr.getDisplayText_LogicalEndAdrs();
          }
          /*************** Column 4 - Physical Start Address  Display Text ***************/
          else if ( colIndex == colPhysicalStartAdrs )
          {
            result += pteDisplayHdlr.getDisplayText_PhysicalStartAdrs();
          }
          /*************** Column 5 - Physical End Address Display Text ***************/
          else if ( colIndex == colPhysicalEndAdrs )
          {
            result += pteDisplayHdlr.getDisplayText_PhysicalEndAdrs();
          }
          /*************** Column 7 - Domain Display Text ***************/
          else if ( colIndex == colDomain )
          {
            // Domain is tested before Size, which is harmless because every col* index is
            // distinct, so at most one branch can match.
            result += pteDisplayHdlr.getDisplayText_DomainId();
          }
          /*************** Column 6 - Page Size Display Text ***************/
          else if ( colIndex == colSize )
          {
            result += pteDisplayHdlr.getDisplayText_Size();
          }
          /*************** Column 8 - Access Permission (AP) Display Text ***************/
          else if ( colIndex == colAccessPermission )
          {
            result += pteDisplayHdlr.getDisplayText_AccessPermission();
          }
          /*************** Column 9 - User Permissions Access Permission Display Text ***************/
          else if ( colIndex == colUser )
          {
            result += pteDisplayHdlr.getDisplayText_UserAccessPermissions();
          }
          /*************** Column 10 - System Permissions Access Permission Display Text ***************/
          else if ( colIndex == colSystem )
          {
            result += pteDisplayHdlr.getDisplayText_SystemAccessPermissions();
          }
          /*************** Column 11 - Attributes Display Text ***************/
          else if ( colIndex == colAttributes )
          {
            result += pteDisplayHdlr.getDisplayText_Attributes();
          }
          /*************** Column 12 - Table Type Display Text ***************/
          else if ( colIndex == colTableType )
          {
            result += pteDisplayHdlr.getDisplayText_TableType();
          }
          /*************** Column 13 - Entry Type Display Text ***************/
          else if ( colIndex == colEntryType )
          {
            result += pteDisplayHdlr.getDisplayText_EntryType();
          }
          /*************** Column 14 - L1 Table Adrs Display Text ***************/
          else if ( colIndex == colL1TableAdrs )
          {
            // Both table address columns use the same getter pattern as the other branches and
            // take their text as given, with no formatting added here.
            result += pteDisplayHdlr.getDisplayText_L1TableAdrs();

          }
          /*************** Column 15 - L2 Table Adrs Display Text ***************/
          else if ( colIndex == colL2TableAdrs )
          {
            result += pteDisplayHdlr.getDisplayText_L2TableAdrs();

          }
        }
      }
      catch( Exception ex)
      {

      }
    }
    // The result is never null, so the viewer always gets a string, at worst an empty one.
    return result;
  }

  /*************************************************************************
   * Sets the core handler object that the memory page table view is
   * associated with.
   *
   * Also re-initializes the column tooltips to display correct CPU-specific
   * information.
   *
   * param  coreHdlr    [in] The core handler object.
   *************************************************************************/
  public void setCoreHdlr(MptvCoreHdlr coreHdlr)
  {
    // The handler is replaced first so that updateColumnTooltips reads the new handler's MMU
    // description, and passing null resets the Attributes tooltip to its bare title.
    this.coreHdlr = coreHdlr;

    // Re-initialize the column tooltips to display correct CPU-specific information
    updateColumnTooltips();
  }

  /*************************************************************************
   * Implement the IDisposable interface
   *************************************************************************/
  public void acquire()
  {
    // Not implemented
  }
  
  /**
   * Reported by isDisposed() and tested at the start of dispose.
   */
  private boolean isDisposed = false;

  public boolean isDisposed()
  {
    return isDisposed;
  }

  /**
   * Synchronized so that concurrent callers do not both run the disposal steps at the same time.
   * The sort-order event is disposed only when it exists and reports that it is not yet disposed.
   */
  public synchronized void dispose()
  {
    if(isDisposed == false)
    {
      if( onSortOrderChangedEvent != null &&
          onSortOrderChangedEvent.isDisposed() == false
        )
      {
        onSortOrderChangedEvent.dispose();
      }
    }
  }
}
