/*
 * Sorts page table rows in a table viewer by column and keeps the selected row in view after a
 * column header is clicked. sortInfos holds one entry per column and is reordered so that index 0
 * is always the active sort key. compare reads that entry's option and direction and passes the
 * option to each handler before calling compareTo. A header click moves the clicked column to the
 * front or flips its direction, then updates the header arrow and copies the settings into each
 * handler in the display list. It then raises both events, sorts the backing list and reselects
 * the row by its start address.
 */
package com.ti.ccstudio.debug.mptv.virtualgrid;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvRefreshRequiredEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvSortOrderChangedEvent;
import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.ccstudio.debug.mptv.ui.MptvTableColumnTag;
import com.ti.ccstudio.debug.mptv.ui.MptvTableContentProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 *
 * This class sorts table items based on table column sorting.
 *
 */

public class MptvViewerSorter extends ViewerComparator implements Comparator, IElementComparer
{

    /**
     * Sort state for one column. descending is reset to false when the column becomes active and
     * flipped each time the already active column is selected again.
     */
    public class MptvSortInfo
    {
        public int columnIndex;
        public boolean descending;
        public MptvTableColumnTag tag;
    }

    /**
     * Each column's data must already be a MptvTableColumnTag. sortInfos starts in column order,
     * so the first column is the initial sort key.
     */
    public MptvViewerSorter(TableViewer viewer, TableColumn[] columns)
    {
        this.viewer = viewer;
        sortInfos = new MptvSortInfo[columns.length];

        for(int i = 0; i < columns.length; i++)
        {
            sortInfos[i] = new MptvSortInfo();
            sortInfos[i].columnIndex = i;
            sortInfos[i].descending = false;

            sortInfos[i].tag = (MptvTableColumnTag)columns[i].getData();

            createSelectionListener(columns[i], sortInfos[i]);
        }

        onRefreshRequiredEvent = new MptvRefreshRequiredEvent(this);
        onSortOrderChangedEvent = new MptvSortOrderChangedEvent(this);

    }

    /**
     * Public so that owners can subscribe; the header handler checks each one for null before
     * raising it.
     */
    public MptvRefreshRequiredEvent onRefreshRequiredEvent = null;
    public MptvSortOrderChangedEvent onSortOrderChangedEvent = null;

    private TableViewer viewer = null;
    /**
     * Most recently selected first: index 0 is the active sort, and the other entries keep their
     * previous relative order.
     */
    protected MptvSortInfo[] sortInfos = null;

    /**
     * Find the sort option...
     *
     * @param sortOption
     *            - the option
     * @return null if not found is returned.
     */
    public MptvSortInfo findSortInfo(EnumSortOptions sortOption)
    {
        MptvSortInfo result = null;

        // Linear search that returns the first column whose tag carries the option.
        for(int index = 0; index < sortInfos.length; index++)
        {
            MptvSortInfo info = sortInfos[index];
            if(info.tag.getSortOption() == sortOption)
            {
                result = info;
                break;
            }
        }
        return result;
    }

    /**
     * get the sort info that is currently active...
     *
     * @return the info...
     */
    public MptvSortInfo getActiveSortInfo()
    {
        return sortInfos[0];
    }

    /**
     * Selects the sort option and it's the table items are sorted and re-displayed.
     *
     *
     * @param sortOption
     *            - Sort options...
     */
    public void setActiveSortInfo(EnumSortOptions sortOption)
    {
        // An option that matches no column gives null, which sortUsing treats as no change and
        // only refreshes the viewer.
        sortUsing(findSortInfo(sortOption));
    }

    private void createSelectionListener(final TableColumn column, final MptvSortInfo info)
    {
        column.addSelectionListener(new SelectionAdapter()
        {
            /*
             * (non-Javadoc)
             *
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {

                if(e.getSource() instanceof TableColumn)
                {
                    TableColumn selectedCol = (TableColumn)e.getSource();

                    // May be null when no sort column has been set yet; the pack call below then
                    // skips it.
                    TableColumn previouslySelectedCol = viewer.getTable().getSortColumn();

                    // get the info matching tag...

                    MptvTableColumnTag tag = (MptvTableColumnTag)selectedCol.getData();
                    EnumSortOptions sortOption = tag.getSortOption();

                    // Looked up by the clicked column's tag, so if two columns share a sort
                    // option, the first matching column wins.
                    MptvSortInfo info = findSortInfo(sortOption);

                    // first - try and save the location of the table item that's selected...

                    Table mptvTable = viewer.getTable();
                    // Only the first selected row's start address is remembered; it stays 0 when
                    // nothing is selected.
                    mptvTable.setSortColumn(selectedCol);
                    TableItem[] items = mptvTable.getSelection();
                    long startAdrs = 0; // default
                    if(items != null && items.length > 0)
                    {
                        TableItem item = items[0];
                        MptvPteDisplayHdlr hdlr = (MptvPteDisplayHdlr)item.getData();
                        if(hdlr != null)
                        {
                            startAdrs = hdlr.getLogicalStartAdrs();
                        }
                    }

                    // Must run before the direction is chosen, because it sets or flips the
                    // info.descending value read below.
                    sortUsing(info); // this will refresh the viewer...
                    int dir = SWT.DOWN;

                    // Same column again: descending true shows SWT.UP and false shows SWT.DOWN.
                    // New column: sortUsing has reset it to ascending, so SWT.DOWN is shown and
                    // both columns are repacked.
                    if(selectedCol == previouslySelectedCol)
                    {
                        if(info.descending == true)
                            dir = SWT.UP;
                        viewer.getTable().setSortDirection(dir);
                    }
                    else
                    {
                        viewer.getTable().setSortDirection(dir);
                        selectedCol.pack();
                        if(previouslySelectedCol != null)
                            previouslySelectedCol.pack();
                    }

                    if(onSortOrderChangedEvent != null)
                        onSortOrderChangedEvent.raise(sortOption, dir);

                    // Set the sort information in the data
                    @SuppressWarnings("unchecked")
                    MptvDebugContext dbgContext = (MptvDebugContext)viewer.getInput();
                    // The handlers receive the option and direction so that their own compareTo,
                    // used by Collections.sort below, gives the same order as the viewer.
                    // dbgContext must not be null here.
                    for(MptvPteDisplayHdlr hdlr : dbgContext.getDisplayList())
                    {
                        hdlr.setSortBy(info.tag.getSortOption());
                        hdlr.setIsSortDescending(info.descending);
                    }

                    // call the viewer to refresh...
                    if(onRefreshRequiredEvent != null)
                        onRefreshRequiredEvent.raise();
                    // sort the list of items...
                    Collections.sort(dbgContext.getDisplayList());
                    // Refreshes after the backing list is sorted, so the content provider's index
                    // lookup below sees the new order.
                    viewer.refresh();

                    // get the new row number based on the start address of the item and set this item into view.
                    MptvTableContentProvider prov = (MptvTableContentProvider)viewer.getContentProvider();
                    // A negative index means the saved address was not found, and the scroll
                    // position and selection are left unchanged.
                    int newTopIndex = prov.getIndex(startAdrs);
                    if(newTopIndex >= 0)
                    {
                        mptvTable.setTopIndex(newTopIndex);
                        mptvTable.select(newTopIndex);
                    }
                }
            }
        });
    }

    protected void sortUsing(MptvSortInfo info)
    {
        // Moves the chosen entry to the front. For [A,B,C] with C chosen (i=2), arraycopy shifts A
        // and B into slots 1–2, giving [C,A,B], set to ascending. Choosing the front entry again
        // only toggles its direction.
        if(info != sortInfos[0])
            for(int i = 0; i < sortInfos.length; i++)
            {
                if(info == sortInfos[i])
                {
                    System.arraycopy(sortInfos, 0, sortInfos, 1, i);
                    sortInfos[0] = info;
                    info.descending = false;
                    break;
                }
            }
        else
        {
            info.descending = !info.descending;
        }

        viewer.refresh();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compare(Viewer viewer, Object e1, Object e2)

    {
        int result = 0;

        MptvPteDisplayHdlr hdlr1 = null;
        MptvPteDisplayHdlr hdlr2 = null;

        // Uses the front entry. Both handlers have their sort option overwritten on every
        // comparison, and descending order negates the result, so 1 becomes -1.
        EnumSortOptions sortOption = sortInfos[0].tag.getSortOption();

        if(e1 instanceof MptvPteDisplayHdlr && e2 instanceof MptvPteDisplayHdlr)
        {
            hdlr1 = (MptvPteDisplayHdlr)e1;
            hdlr2 = (MptvPteDisplayHdlr)e2;
            hdlr1.setSortBy(sortOption);
            hdlr2.setSortBy(sortOption);

            result = hdlr1.compareTo(hdlr2);
        }

        // check the direction of the sort.
        if(sortInfos[0].descending == true)
            result *= -1;

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ViewerComparator#sort(org.eclipse.jface.viewers.Viewer, java.lang.Object[])
     */
    @Override
    public void sort(final Viewer viewer, Object[] elements)
    {
        // Wraps each comparison so that an exception counts as 0 instead of aborting Arrays.sort;
        // pairs that throw keep an undefined order.
        Arrays.sort(elements, new Comparator()
        {

            @Override
            public int compare(Object a, Object b)
            {
                int result = 0;
                try
                {
                    result = MptvViewerSorter.this.compare(viewer, a, b);
                }
                catch(Exception ex)
                {
                    // a failed comparison is treated as equal.
                }
                return result;
            }

        });
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        // Lets the sorter act as a plain Comparator by using the viewer stored at construction.
        return compare(viewer, o1, o2);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IElementComparer#equals(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean equals(Object a, Object b)
    {
        boolean result = false;

        // Null or non-handler arguments are never equal, not even to themselves; pairs of handlers
        // use the handler's own equals.
        if(a != null && b != null)
        {
            if(a instanceof MptvPteDisplayHdlr && b instanceof MptvPteDisplayHdlr)
            {
                result = a.equals(b);
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IElementComparer#hashCode(java.lang.Object)
     */
    @Override
    public int hashCode(Object element)
    {
        // Delegates to the element's own hashCode, so the element must not be null.
        return element.hashCode();
    }
}
