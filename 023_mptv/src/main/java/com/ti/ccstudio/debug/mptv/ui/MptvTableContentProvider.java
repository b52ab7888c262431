package com.ti.ccstudio.debug.mptv.ui;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMmuInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMmuInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlrCreator;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlrFactory;
import com.ti.ccstudio.debug.mptv.virtualgrid.MptvViewerFilter;
import com.ti.ccstudio.debug.mptv.virtualgrid.MptvViewerSorter;

import java.util.Collections;
import java.util.EventObject;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class MptvTableContentProvider implements 
    IStructuredContentProvider, 
    IMptvRefreshRequiredEventHandler, 
    IMptvMmuInfoReadyToDisplayEventHandler
{    
    
    
    /**
     *
     * @param viewer
     */
    public MptvTableContentProvider(TableViewer viewer)
    {
        // Remember the handler for the table viewer that uses this content provider.
        this.tableViewer = viewer;
        
        // Create local display lists
        localDisplayList = new Vector<MptvPteDisplayHdlr>();
        summaryDisplayList = new Vector<MptvPteDisplayHdlr>();
        
        listOfVisibleL1DisplayHdlrsThatPointToL2PageTables = new Vector<MptvPteDisplayHdlr>();

        
        // Create an event we can use so users of this object can be notified when the
        // initial debug context info is ready to display.
        onMmuInfoReadyToDisplayEvent = new MptvMmuInfoReadyToDisplayEvent(this);
        
        // Create the pte display hdlr factory for use by this object to manage
        // summary page table entry display hdlrs.
        pteDisplayHdlrCreator = new MptvPteDisplayHdlrCreator(true /* isTIStyleHexFormatEnabled */);
        
        pteDisplayHdlrFactory = 
            new MptvPteDisplayHdlrFactory("MptvTableContentProvider - Summary PteDisplayHdlr factory", pteDisplayHdlrCreator);
        
    } /* MptvTableContentProvider */  

    
    
    
    private boolean isTIFormatHex = true;

    public void setIsTIFormatHex(boolean isTIFormatHex)
    {
        // The creator's flag covers summary handlers made later, and both loops cover the handlers
        // already shown, so every row uses the same format.
        this.isTIFormatHex = isTIFormatHex;
        
        // Set the hex format enabled flag for all future page entries we create and set the flag for all of the entries we're currently displaying.
        this.pteDisplayHdlrCreator.setIsTIStyleHexFormatEnabled(this.isTIFormatHex);
        
        // Set the flag for all of the normal display list entries we're currently displaying.
        if (localDisplayList != null)
        {
            for (MptvPteDisplayHdlr hdlr : localDisplayList)
            {
                hdlr.setIsTIStyleHexFormatEnabled(this.isTIFormatHex);
            }
        }
        
        // Set the flag for all of the summary display list entries we're currently displaying.
        if (summaryDisplayList != null)
        {
            for (MptvPteDisplayHdlr hdlr : summaryDisplayList)
            {
                hdlr.setIsTIStyleHexFormatEnabled(this.isTIFormatHex);
            }
        }
        
        // Fire the on MMU info ready to display event to force of the table entries to be rebuilt.
        onMmuInfoReadyToDisplayEvent.raise();
        
    } /* setIsTIFormatHex */
    
    
    
    
    
    /* Property getter method that indicates whether or not table values use T.I. style hex format. */
    public boolean isTIFormatHex() { return (this.isTIFormatHex); }
    

    
    
    private Vector<MptvPteDisplayHdlr> localDisplayList;    
    public Vector<MptvPteDisplayHdlr> getDisplayList()
    {
        // The summary list wins over everything else; the local list is used when filtering has
        // been applied or when there is no debug context; otherwise the debug context list is
        // shown.
        Vector<MptvPteDisplayHdlr> result = localDisplayList;

        if (this.isShowSummaryEnabled)
        {
            result = summaryDisplayList;
        }
        else if (!this.useLocalDisplayList && debugContext != null)
        {
            result = debugContext.getDisplayList();
        }
        
        return (result);        
    
    } /* getDisplayList */

    private boolean useLocalDisplayList = false;

    

    
    private boolean isShowSummaryEnabled = false;
    
    public boolean isShowSummaryEnabled() { return (isShowSummaryEnabled); }
    public void setIsShowSummaryEnabled(boolean value)
    {
        this.isShowSummaryEnabled = value;
    }
    
    private Vector<MptvPteDisplayHdlr> summaryDisplayList;
    private MptvPteDisplayHdlrFactory pteDisplayHdlrFactory = null;
    private MptvPteDisplayHdlrCreator pteDisplayHdlrCreator = null;
    private TableViewer tableViewer;
    
    
    
    
    @Override
    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
        
        // Clear out the display lists.
        listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.clear();
        localDisplayList.clear();
        summaryDisplayList.clear();
        tableItemCount = 0;

        // Listeners are moved only when the new input is a debug context; other input keeps the
        // old context and its listeners, while the lists and the item count are still reset.
        if (newInput != null && newInput instanceof MptvDebugContext)
        {
            
            // remove the handlers from the old input if any                
            if ( debugContext != null )
            {
                debugContext.onRefreshRequiredEvent.removeListener(this);
                debugContext.onMmuInfoReadyToDisplayEvent.removeListener(this);
            }
            
            // set the new input 
            debugContext = ((MptvDebugContext)newInput);
            
            // register the listeners for refresh events
            // event handlers will be called each time the events are raised
            debugContext.onRefreshRequiredEvent.addListener(this);
            debugContext.onMmuInfoReadyToDisplayEvent.addListener(this);

            // calculate the number of items in the virtual table
            int numItemsToDisplay = getDisplayList().size();
            tableItemCount = numItemsToDisplay;
            
        }
        
        // Refresh table viewer 
        Display.getDefault().asyncExec(
            new Runnable()
            {
                @Override
                public void run()
                {
                    // The refresh runs later on the UI thread, so the provider may have been
                    // disposed in the meantime; the volatile flag lets that thread see the change.
                    if (!isDisposed) 
                    {
                        TableViewer viewer = tableViewer;
                        if (viewer != null) {
                            // The item count is read when the runnable runs, not when it was
                            // queued, so a later input change can overwrite it first.
                            viewer.setItemCount(tableItemCount);    
                        }
                    }
                }
            });
    
    } /* inputChanged */
    
    
    
    
    
    private int tableItemCount = 0;
    
    
    
    
    public void refreshMmuPageTables()
    {
        // clear the display lists
        listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.clear();
        // The lists are cleared before the debug context refreshes, so no stale handlers are shown
        // while new page tables are read.
        localDisplayList.clear();
        summaryDisplayList.clear();
        
        // tell the debug context to refresh the mmu table list
        debugContext.refreshMmuPageTables();
        
    } /* refreshMmuPageTables */
    
    
    
    
    
    public MptvMmuInfoReadyToDisplayEvent onMmuInfoReadyToDisplayEvent = null;
    
    
    
    
    private MptvDebugContext debugContext = null;
    
    
    
    
    private Vector<MptvPteDisplayHdlr> listOfVisibleL1DisplayHdlrsThatPointToL2PageTables;
    
    
    
    
    @Override
    public Object[] getElements(Object element)
    {
        Object[] result = getDisplayList().toArray();
        
        return (result);
        
    } /* getElements */

    
    
    
    
    @Override
    public void handleRefreshRequiredEvent( java.util.EventObject eo )
    {
        // clear the display lists
        listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.clear();
        localDisplayList.clear();
        summaryDisplayList.clear();
        
    } /* handleRefreshRequiredEvent */

    
    
    
    @Override
    public void handleMmuInfoReadyToDisplayEvent( java.util.EventObject eo )
    {

        // Re-raise the event we received from the debug context so others who are 
        // depending on this fact can be notified as well.            
        if (onMmuInfoReadyToDisplayEvent != null)
        {
            // The event is forwarded only while it exists; dispose sets it to null.
            onMmuInfoReadyToDisplayEvent.raise();
        }
        
    } /* handleMmuInfoReadyToDisplayEvent */

    
    
    
    
    /**
     * apply the filter
     */
    public void filter( MptvViewerFilter viewFilter )
    {

        // Clear out our local display lists.
        this.localDisplayList.clear();
        this.summaryDisplayList.clear();
    
        // Indicate our local display list is the one the get display list method
        // should return. 
        useLocalDisplayList = true;       
                
        // for each item in the display list, apply the filter
        {
            int index = 0;            
            // The loop reads the debug context list on every pass, so it follows its current size;
            // entries are tested by the filter with a null parent element.
            while ( index < debugContext.getDisplayList().size() )
            {                
                MptvPteDisplayHdlr hdlr = debugContext.getDisplayList().get(index ++);
            
                // check if we can add this entry to the filter list? 
                if ( viewFilter.select(this.tableViewer, null, hdlr) )
                {
                    localDisplayList.add(hdlr);
                }
            }
            
            if (MptvTrace.IsTraceInfoEnabled && debugContext != null)
            {
                int numFiltered = debugContext.getDisplayList().size() - localDisplayList.size();
                MptvTrace.logInfo
                (
                    "Removed " + numFiltered + " page table entries from display list (was " + debugContext.getDisplayList().size() + ")", 
                    "MptvTableContentProvider.filter", 
                    debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo()
                );
            }
            
            // Summarize the display hdlrs if required.
            if ( localDisplayList.size() > 0 && this.isShowSummaryEnabled )
            {
                summarize(localDisplayList);
            }
        }
        
    } /* filter */
   
    
    
    

    
    private void summarize(Vector<MptvPteDisplayHdlr> displayList)
    {
        
        // sort the underlying list so we can combine continuous entries
        {
            // Every handler must be set to sort by ascending virtual start address before
            // Collections.sort, since compareTo follows each handler's own sort settings.
            int index = 0;
            while ( index < displayList.size() )
            {
                // sort by ascending virtual start address
                MptvPteDisplayHdlr hdlr = displayList.get(index++);
                hdlr.setSortBy(EnumSortOptions.VIRTUAL_START_ADRS);
                hdlr.setIsSortDescending(false);
            }
    
            // call collections.sort. it calls compareTo on each display hdlr.
            Collections.sort(displayList);                    
        }
                
        // create summary display list
        {            
            int index = 0;

            // Delete any existing summary display hdlrs handler we may have.
            while (index < summaryDisplayList.size())
            {
                MptvPteDisplayHdlr oldHdlr = summaryDisplayList.get(index++);
                oldHdlr.release();
            }
            summaryDisplayList.clear();            
            
            // Walk the list of entries and create summary entries for continuous blocks.      
            MptvPteDisplayHdlr hdlr = null;
            MptvPteDisplayHdlr summaryHdlr = null;
            int numStaleDisplayHdlrs = 0;
            // The index counter is reused from the release loop above, which leaves it at the old
            // summary list size; the summary list is cleared first, but the walk starts at that
            // index, so any entries below it are skipped.
            while ( index < displayList.size() )
            {
                hdlr = displayList.get(index);
                
                // All entries must be displayed as individual entries before we can 
                // determine whether a summary is appropriate, therefore clear the is-a-summary 
                // flag in all entries.
                hdlr.setIsASummary(false);
                        
                // A display handler is current only while its page table entry still points back
                // to it; any other entry is dropped here and released, and index is not advanced
                // because remove shifts the next entry into this slot.
                if (hdlr.getPageTableEntryHdlr() != null && hdlr.getPageTableEntryHdlr().getPteDisplayHdlr() == hdlr)
                {
                    // Can we add this entry to the summary list?
                    if (hdlr.isDisplayable())
                    {
                        // The list is sorted by ascending virtual start address, so a continuous
                        // block is a run of neighbouring entries; the first entry that does not
                        // continue the current summary starts a new one.
                        if (summaryHdlr == null || !hdlr.isContinuationOf(summaryHdlr))
                        {
                            // We need to create a new summary - we don't have one or this one must start a new continuous chain.
                            summaryHdlr = (MptvPteDisplayHdlr) pteDisplayHdlrFactory.createInstance();
                            summaryHdlr.config(hdlr);
                            summaryHdlr.setIsASummary(true);
                            summaryDisplayList.add(summaryHdlr);
                        }
                        else
                        {
                            // We should add this entry to the last summary we created
                            summaryHdlr.addContributionsFrom(hdlr);
                            
                        }
                    } 
            
                   index++;
                }
                else
                {
                    // This entry is stale so remove it.
                    displayList.remove(index);
                    hdlr.release();
                    numStaleDisplayHdlrs++;
                }
                
            }
            
            if (MptvTrace.IsTraceInfoEnabled && debugContext != null)
            {
                if( numStaleDisplayHdlrs > 0 )
                {    
                    MptvTrace.logInfo
                    (
                        "Removed " + numStaleDisplayHdlrs + " stale page table display hdlr entries", 
                        "MptvTableContentProvider.sort", 
                        debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo() 
                    );
                }
                
                // This count is taken after stale entries were removed from the list, so it counts
                // only rows folded into summaries; for example, 10 remaining rows that form 3
                // continuous blocks report 7 rows removed.
                int numFiltered = localDisplayList.size() - summaryDisplayList.size();
                MptvTrace.logInfo
                (
                    "Summarized display list length = " + summaryDisplayList.size() + " (" + Long.toString(numFiltered) + " rows removed by summarizing" + ")", 
                    "MptvTableContentProvider.summarize", 
                    debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo() 
                );
            }
            
        }
        
    } /* summarize */

    
    
    
    

    
    
    
    /**
     * sort the display list contents
     */
    public void sort( MptvViewerSorter viewSorter )
    {
        
        // determine which column was selected and whether the sort should be asc or desc
        MptvViewerSorter.MptvSortInfo sortInfo = viewSorter.getActiveSortInfo();
        
        // activate the sort option selected in the table header for the item being sorted
        int index = 0;
        int numStaleDisplayHdlrs = 0;
        while ( index < getDisplayList().size() )
        {
            MptvPteDisplayHdlr displayHdlr = getDisplayList().get(index);
            
            // Summary handlers are never stale by this rule because they are built by the factory
            // and are not the display handler of any page table entry; only non-summary entries
            // whose entry no longer points back to them are removed.
            if ( !displayHdlr.isASummary() && ( displayHdlr.getPageTableEntryHdlr()==null || displayHdlr.getPageTableEntryHdlr().getPteDisplayHdlr() != displayHdlr ) )
            {
                // This removes from whichever list getDisplayList returns, which may be the debug
                // context's own list, so stale entries are dropped there as well; index is not
                // advanced after a removal.
                getDisplayList().remove(index);
                numStaleDisplayHdlrs++;
            }
            else
            {
                displayHdlr.setSortBy(sortInfo.tag.getSortOption());
                displayHdlr.setIsSortDescending(sortInfo.descending);                
                index++;
            }
        }

        // call collections.sort. it will sort each item in depending on the table header
        // selection user made. it calls compareTo on each display hdlr.
        Collections.sort(getDisplayList());
        
        if (MptvTrace.IsTraceInfoEnabled && debugContext != null)
        {
            int numSorted = getDisplayList().size();
            
            if( numStaleDisplayHdlrs > 0 )
            {    
                MptvTrace.logInfo
                (
                    "Removed " + numStaleDisplayHdlrs + " stale page table display hdlr entries", 
                    "MptvTableContentProvider.sort", 
                    debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo() 
                );
            }
            
            MptvTrace.logInfo
            (
                "Sorted " + numSorted + " page table entries [" + sortInfo.tag.getSortOption().toString() + "]", 
                "MptvTableContentProvider.sort", 
                debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo() 
            );
        }
        
    } /* sort */

    
    
    
    
    public int getIndex(long virtualStartAdrs)
    {
        boolean found = false;
        int index = 0;
        MptvPteDisplayHdlr hdlr = null;
            
        // find the index of the item that contains the specified virtual address.
        // we start with the item at index 0. while the index is smaller than the
        // size of the display list, continue...
        while (index < getDisplayList().size() && !found )
        {
            hdlr = getDisplayList().get(index);

            // check if the specified virtual address is mapped in by this entry.
            if ( hdlr.isVirtualAdrsInPage(virtualStartAdrs) )
            {
                found = true;
                break;
            }
                
            // increment the index counter
            index++;
        }
        
        // if we didn't find it, set the return value to indicate the
        // address was not found
        if ( !found )
        {
            index = -1;
        }
            
        // return the index
        return (index);
    }

    
    
    
    
    public long getPhysicalAdrs( long virtualStartAdrs )
    {
        long result = -1;

        // return invalid address if the specified address is invalid
        int index = getIndex(virtualStartAdrs);
        // A negative index means no entry maps the address, and the result then stays at -1.
        MptvPteDisplayHdlr hdlr = (index >= 0) ? getDisplayList().get(index) : null;
    
        if ( hdlr != null && !hdlr.isPageFault() )
        {
        	if ( hdlr != null && hdlr.isVirtualAdrsInPage(virtualStartAdrs) )
        	{
                // The physical address keeps the same offset into the page as the virtual address;
                // for example a page at virtual 0x1000 mapped to physical 0x8000 turns 0x1010 into
                // 0x8010.
                long offset = virtualStartAdrs - hdlr.getLogicalStartAdrs();
                result = hdlr.getPhysicalStartAdrs() + offset;
        	}
        }

        // return the result
        return (result);
    
    } /* getPhysicalAdrs */

    
    
    
    
    /**
     * Read any required L2 page tables
     */
    public void readAnyRequiredL2PageTables()
    {
        
        // Get the start address in the table viewer
        long logicalStartAdrs = debugContext.getProperties().getLogicalStartAdrs();
        int tableStartIndex = getIndex( logicalStartAdrs );

        // check if there are any non master page tables!
        if ( !debugContext.getProperties().isShowOnlyMasterPageTableEnabled() )
        {
            // get the number of rows visible in the table viewer
            int numVisibleRows = getNumNonHeaderRowsVisible();   

            // clear the list of L1 entries we will keep track of
            listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.clear();
                
            // get the index and hence the table item from the display list 
            int index = tableStartIndex;
            MptvPteDisplayHdlr pteHdlr = null;
            // A start index of -1, meaning the start address is not in any listed page, stops the
            // loop at once and leaves the list of L1 entries empty.
            while ( index >= 0 && index < ( tableStartIndex+numVisibleRows ) && index < getDisplayList().size() )
            {
                pteHdlr = getDisplayList().get(index);
        
                // Add the L1 PTE to our internal list.
                if ( pteHdlr.isL1PageTableEntry() && pteHdlr.isPageTablePointer() && pteHdlr.isPageTablePointerValid() )
                {
                    listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.add(pteHdlr);
                }
        
                // continue with the next item
                index++;
            }

            
            if (MptvTrace.IsTraceInfoEnabled && debugContext != null)
            {
                MptvTrace.logInfo
                (
                    "Num visible L1 ptes that point to L2 page tables = " + listOfVisibleL1DisplayHdlrsThatPointToL2PageTables.size(), 
                    "MptvTableContentProvider.sort", 
                    debugContext.getDspTaskItem().getMemoryServer().getTargetHdlr().getInfo() 
                );
            }
        }
    }

    
    
    
    /**
     * Number of rows visible in the table, rounded up, minus one.
     */
    private int getNumNonHeaderRowsVisible()
    {
        Table table = tableViewer.getTable();
        
        int displayAreaHeightInPixels = table.getClientArea().height - (tableViewer.getTable().getBorderWidth() * 2);
        int eachTableRowHeightInPixels = table.getItemHeight();
        // The row count is rounded up, so a partly visible last row still counts, and one row is
        // then taken away for the header; for example a client area of 205 pixels at 20 pixels per
        // item gives 10.25, rounded to 11, returned as 10.
        double numberOfRows = (double) displayAreaHeightInPixels / eachTableRowHeightInPixels;
        int result = (int) numberOfRows;
        // The cast truncates, so any fractional part means one more partly visible row.
        if (result < numberOfRows)
        {
            result++;
        }

        result--;
                                        
        return (result);
    } /* getNumNonHeaderRowsVisible */
        
    
    
    
    /* This diposed flag is a safe-guard to prevent us from touching freed resources once
     * the table viewer has been disposed.
     */    
    public boolean isDisposed() { return (isDisposed); }
    private volatile boolean isDisposed = false;

    
    
    
    public synchronized void dispose()
    {
        if (!isDisposed)
        {
            if ( debugContext != null )
            {
                debugContext.onRefreshRequiredEvent.removeListener(this);
                debugContext.onMmuInfoReadyToDisplayEvent.removeListener(this);
            }

            // The event is disposed at most once and then set to null, so a later handler call
            // does not raise it.
            if (onMmuInfoReadyToDisplayEvent != null && !onMmuInfoReadyToDisplayEvent.isDisposed())
            {
                onMmuInfoReadyToDisplayEvent.dispose();
            }
            onMmuInfoReadyToDisplayEvent = null;
        
            // The flag is set last, and the synchronized method makes a second dispose call do
            // nothing.
            isDisposed = true;
        
        }
        
    } /* dispose */
        
    

    
} /* MptvTableContentProvider */
