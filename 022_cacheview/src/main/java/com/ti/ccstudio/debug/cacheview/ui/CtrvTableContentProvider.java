/*
 * Supplies rows to a virtual JFace table whose input is a CtrvDebugContext, and tells its own
 * listeners to refresh whenever that context reports new cache info. Rows come from one of three
 * lists: the context's list, a per-view local list built by updateDisplayList or filter, or a
 * summary list that summarize builds from the local list by merging valid lines that continue each
 * other. sort writes the active column's sort key and direction into each row of the current list
 * and then sorts it. inputChanged must first receive a context, because the rebuild methods read
 * the context and the two per-view lists that it creates. The row count reaches the table through
 * an asynchronous setItemCount on the UI thread.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumDisplayModes;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvCacheInfoReadyToDisplayEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.ICtrvCacheInfoReadyToDisplayEventHandler;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrCreator;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrFactory;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrList;
import com.ti.ccstudio.debug.cacheview.models.CtrvDebugContext;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolDisplayHdlr;
import com.ti.ccstudio.debug.cacheview.virtualgrid.CtrvViewerFilter;
import com.ti.ccstudio.debug.cacheview.virtualgrid.CtrvViewerSorter;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

import java.util.EventObject;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class CtrvTableContentProvider
  implements IStructuredContentProvider, 
             ICtrvCacheInfoReadyToDisplayEventHandler
{
    /**
     * Per-view rows, null until the first context input arrives; each new context replaces it with
     * a fresh list.
     */
    private CtrvCacheLineHdlrList localDisplayList;
    /**
     * While false, getDisplayList returns the context's own list. Only updateDisplayList and
     * filter set it, and nothing shown sets it back to false, so once true it stays true across
     * later inputs.
     */
    private boolean useLocalDisplayList = false;
    private CtrvCacheLineHdlrFactory cacheLineHdlrFactory = null;
    /**
     * The creator carries the hex-format setting, and the factory uses it to make every handler
     * that this provider puts into its local and summary lists.
     */
    private CtrvCacheLineHdlrCreator cacheLineHdlrCreator = null;
    private TableViewer tableViewer;
    private boolean isTIFormatHex = true;
    
    /**
     * Only changes which list getDisplayList returns and how the next rebuild runs; the setter
     * does not rebuild anything.
     */
    private boolean isShowSummaryEnabled = false;
    private CtrvCacheLineHdlrList summaryDisplayList;

    private CtrvDebugContext debugContext = null;
    
    /**
     * Written by inputChanged and read later by the asynchronous runnable, so the table gets the
     * value current when the runnable runs.
     */
    private int tableItemCount = 0;
    
    /**
     * Raised again on every context event and on a hex-format change, so listeners refresh this
     * view's table.
     */
    public CtrvCacheInfoReadyToDisplayEvent onCacheInfoReadyToDisplayEvent = null;
    
    /**
     * Volatile because the UI-thread runnable reads it while dispose may set it on another thread.
     */
    private volatile boolean isDisposed = false;

    public CtrvTableContentProvider(TableViewer tableViewer)
    {
        this.tableViewer = tableViewer;
        this.localDisplayList = null;
        this.onCacheInfoReadyToDisplayEvent = new CtrvCacheInfoReadyToDisplayEvent(this);
        
        this.cacheLineHdlrCreator = new CtrvCacheLineHdlrCreator(true);
        
        this.cacheLineHdlrFactory = new CtrvCacheLineHdlrFactory("CtrvTableContentProvider - Summary CacheLineHdlr factory",
        		this.cacheLineHdlrCreator);
    }

    /**
     * Updates the creator so new handlers use the format, and updates the handlers already in the
     * local list. It then raises the refresh event so the table redraws the existing rows with the
     * new format.
     */
    public void setIsTIFormatHex(boolean value)
    {
    	this.isTIFormatHex = value;
		this.cacheLineHdlrCreator.setIsTIStyleHexFormatEnabled(this.isTIFormatHex);

		if (this.localDisplayList != null)
		{
			for (CtrvCacheLineHdlr hdlr : this.localDisplayList)
			{
				hdlr.setIsTIStyleHexFormatEnabled(this.isTIFormatHex);
			}
		}

		// Refresh display list
		onCacheInfoReadyToDisplayEvent.raise();
    }
    
    public boolean isTIFormatHex()
    {
        return isTIFormatHex;
    }

    /**
     * A context with no local rebuild yet gives the context's list; after a rebuild with summary
     * on, the summary list; otherwise the local list. With no context and no rebuild, the local
     * list is returned and may be null.
     */
    public CtrvCacheLineHdlrList getDisplayList()
    {
        CtrvCacheLineHdlrList result = this.localDisplayList;
        
        if ((this.useLocalDisplayList == false) && (this.debugContext != null))
        {
        	// No local list in use yet, show the debug context's display list
            result = this.debugContext.getDisplayList();
        }
        else if (isShowSummaryEnabled)
        {
        	// Use the summary display list (summarized & filtered content)
            result = this.summaryDisplayList;
        }
        
        return result;
    }
    
    public boolean isShowSummaryEnabled()
    {
        return this.isShowSummaryEnabled;
    }
    
    public void setIsShowSummaryEnabled(boolean value)
    {
        this.isShowSummaryEnabled = value;
    }

    public CtrvDebugContext getDebugContext()
    {
        return this.debugContext;
    }
    
    /**
     * Falls back to one row per cache line when there is no context, and otherwise reads the
     * context's properties.
     */
    public EnumDisplayModes getDisplayMode()
    {
        EnumDisplayModes result = EnumDisplayModes.ROW_PER_CACHE_LINE;
       
        if (this.debugContext != null)
        {
            result = this.debugContext.getProperties().getDisplayMode();
        }
        
        return result;
    }
    
    /**
     * Without a context the call does nothing, and in either case the rows stay as they are until
     * updateDisplayList runs again.
     */
    public void setDisplayMode(EnumDisplayModes value)
    {
        if (this.debugContext != null)
        {
            this.debugContext.getProperties().setDisplayMode(value);
        }
    }

    public void setIsShowTagRamDetailsEnabled(boolean checked)
    {
    }

    /**
     * The count starts at 0 on every call, so an input that is null, not a CtrvDebugContext, or
     * the same context as now leaves the table with 0 items.
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
    	this.tableItemCount = 0;
        
        if ((newInput != null) && 
        	(newInput instanceof CtrvDebugContext) && 
        	(this.debugContext != (CtrvDebugContext)newInput))
        {
            // Stops listening to the old context before switching, so its events no longer refresh
            // this view.
            if (this.debugContext != null)
            {
                this.debugContext.onCacheInfoReadyToDisplayEvent.removeListener(this);
            }
    
            this.debugContext = (CtrvDebugContext)newInput;
    
            this.debugContext.onCacheInfoReadyToDisplayEvent.addListener(this);
            
            // Create a local display list for this view
            if (this.localDisplayList != null)
            {
                // The old lists are cleared before being replaced with new, empty lists built for
                // the new context's task item and core.
                this.localDisplayList.clear();
            }
            
            this.localDisplayList = new CtrvCacheLineHdlrList(this.debugContext.getDspTaskItem(), 
                                                              this.debugContext.getCoreHdlr());
            
            if (this.summaryDisplayList != null)
            {
                this.summaryDisplayList.clear();
            }
            
            // Create a local summary display list for this view
            this.summaryDisplayList = new CtrvCacheLineHdlrList(this.debugContext.getDspTaskItem(), 
                                                                this.debugContext.getCoreHdlr());
            
            // Before any rebuild this is the context's list size; after one, the lists just
            // created are empty, so the count is 0.
            int numItemsToDisplay = getDisplayList().size();
            
            this.tableItemCount = numItemsToDisplay;
        }
        
        // Call 'setItemCount' in UI thread 'asynchronously'.
        Display.getDefault().asyncExec(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (isDisposed == false)
                    {
                        final TableViewer viewer = tableViewer;

                        if (viewer != null)
                        {
                            int itemCountToSet = tableItemCount;
                        
                            viewer.setItemCount(itemCountToSet);
                        }
                    }
                }
            });
    }
    
    /**
     * Refresh cache info.
     */
    public void refreshCacheInfo()
    {
        if (this.debugContext != null)
        {
        	this.debugContext.refreshCacheInfo();
        }
    }
    
    /**
     * Populate display list from current valid information
     * 
     * @param viewFilter - Custom defined view filter to apply (can also be no 
     *                     filter at all).
     */
    public synchronized void updateDisplayList(CtrvViewerFilter viewFilter)
    {
        if ((this.debugContext != null) && (this.debugContext.isCacheInfoReady()))
        {
            if (CtrvTrace.IsTraceInfoEnabled &&
                (this.debugContext != null))
            {
                StringBuffer traceMsg = new StringBuffer();

                traceMsg.append("updating display list (isRunning = ").
                    append(this.debugContext.isRunning()).
                    append(", isCacheInfoReady = true)");

                CtrvTrace.logInfo(traceMsg.toString(),
                                  "CtrvTableContentProvider.updateDisplayList",
                                  this.debugContext.getTargetInfo());
            }
            
            if (this.localDisplayList != null)
            {
                this.localDisplayList.clear();
            }
            
            if (this.summaryDisplayList != null)
            {
                this.summaryDisplayList.clear();
            }
            
            this.useLocalDisplayList = true;		// Enable local filtered display list for this view
            
            CtrvSymbolDisplayHdlr symbolHdlr = null;
            CtrvCacheLineHdlr processingHdlr = null;
            
            // Summary display always uses one row per cache line, whatever
            // display mode is selected.
            
            EnumDisplayModes displayMode = getDisplayMode();
            
            // The summary merges per-line rows, so one row per cache line is forced whatever mode
            // the context holds.
            if (this.isShowSummaryEnabled)
            {
                displayMode = EnumDisplayModes.ROW_PER_CACHE_LINE;
            }
            
            switch (displayMode)
            {
            case ROW_PER_CACHE_LINE:
                for (int index = 0; index < this.debugContext.getDisplayList().size(); index++)
                {
                    CtrvCacheLineHdlr hdlr = this.debugContext.getDisplayList().get(index);

                    if (viewFilter.select(this.tableViewer, 
                                          null, 
                                          hdlr))
                    {
                        // Get a instance of a CacheLineHdlr for processing
                        processingHdlr = (CtrvCacheLineHdlr) this.cacheLineHdlrFactory.createInstance();

                        // Both config flags are true here, while per-symbol rows pass false for
                        // both and then add exactly one symbol.
                        processingHdlr.config(hdlr, true, true);

                        this.localDisplayList.add(processingHdlr);
                    }
                }

                // Only this mode sorts here; per-symbol rows keep the order of the context's list
                // and its symbol lists.
                this.localDisplayList.sort();
                break;
                
            case ROW_PER_SYMBOL:
                for (int index = 0; index < this.debugContext.getDisplayList().size(); index++)
                {
                    CtrvCacheLineHdlr hdlr = this.debugContext.getDisplayList().get(index);

                    if (viewFilter.select(this.tableViewer, 
                                          null, 
                                          hdlr))
                    {
                        // A line with three symbols gives three rows, each holding one symbol. A
                        // line with no symbols still gives one row, so it is not lost from the
                        // view.
                        if (hdlr.getListOfSymbols().size() != 0)
                        {
                            for (int symbolIndex = 0; symbolIndex < hdlr.getListOfSymbols().size(); symbolIndex++)
                            {
                                symbolHdlr = hdlr.getListOfSymbols().get(symbolIndex);
                                
                                if (symbolHdlr != null)
                                {
                                    // Get a instance of a CacheLineHdlr for processing
                                    processingHdlr = (CtrvCacheLineHdlr) this.cacheLineHdlrFactory.createInstance();
                                    
                                    processingHdlr.config(hdlr, false, false);

                                    processingHdlr.addSymbol(symbolHdlr, false, false);
                                    this.localDisplayList.add(processingHdlr);
                                }
                            }
                        }
                        else
                        {
                            // Get a instance of a CacheLineHdlr for processing
                            processingHdlr = (CtrvCacheLineHdlr) this.cacheLineHdlrFactory.createInstance();
                            
                            processingHdlr.config(hdlr, false, false);
                            
                            this.localDisplayList.add(processingHdlr);
                        }
                    }
                }
                break;
            }
            
            // The summary list is rebuilt from the local list just filled, and getDisplayList then
            // returns it.
            if (this.isShowSummaryEnabled)
            {
                // Get summarized display list
                summarize(this.localDisplayList);
            }

            if (CtrvTrace.IsTraceInfoEnabled)
            {
                StringBuffer traceMsg = new StringBuffer();

                traceMsg.append("display mode = ").
                    append(getDisplayMode()).
                    append(", isShowSummaryEnabled = ").
                    append(Boolean.toString(this.isShowSummaryEnabled)).
                    append(", localDisplayList.size() = ").
                    append(Integer.toString(this.localDisplayList.size())).
                    append(", summaryDisplayList.size() = ").
                    append(Integer.toString(this.summaryDisplayList.size()));

                CtrvTrace.logInfo(traceMsg.toString(),
                                  "CtrvTableContentProvider.updateDisplayList",
                                  null);
            }
        }
    }
    
    /**
     * Sort the display list
     * 
     * @param viewSorter sorter providing the active sort column and direction
     */
    public void sort(CtrvViewerSorter viewSorter)
    {
        CtrvViewerSorter.CtrvSortInfo sortInfo = viewSorter.getActiveSortInfo();
        
        if (getDisplayList() != null)
        {
            for (CtrvCacheLineHdlr hdlr : getDisplayList())
            {
                hdlr.setSortBy(sortInfo.tag.getSortOption());
                hdlr.setIsSortDescending(sortInfo.descending);
            }
            
            getDisplayList().sort();
    
            if (CtrvTrace.IsTraceInfoEnabled &&
                (this.debugContext != null))
            {
                int numSorted = getDisplayList().size();
    
                StringBuffer traceMsg = new StringBuffer();
    
                traceMsg.append("Sorted ").
                append(numSorted).
                append(" cache lines [").
                append(sortInfo.tag.getSortOption().toString()).
                append("]");
    
                CtrvTrace.logInfo(traceMsg.toString(),
                                  "CtrvTableContentProvider.sort",
                                  this.debugContext.getTargetInfo());
            }
        }
    }
    
    /**
     * Filter content currently shown in view (using localDisplayList as the display
     * list for this view).
     * 
     * @param viewFilter filter to apply
     */
    public void filter(CtrvViewerFilter viewFilter)
    {
        this.localDisplayList.clear();
        this.useLocalDisplayList = true;		// Remember to use the filtered content for the display list of this tab (or summarized content if enabled).
        
        for (CtrvCacheLineHdlr hdlr : this.debugContext.getDisplayList())
        {
            if (viewFilter.select(this.tableViewer, 
                                  null, 
                                  hdlr))
            {
                this.localDisplayList.add(hdlr);
            }
        }
        
        if (CtrvTrace.IsTraceInfoEnabled &&
            (this.debugContext != null))
        {
            // For example, 100 context rows with 30 passing the filter are logged as "Removed 70".
            int numFiltered = (this.debugContext.getDisplayList().size() - 
                               this.localDisplayList.size());
            
            StringBuffer traceMsg = new StringBuffer();
            
            traceMsg.append("Removed ").
                append(numFiltered).
                append(" cache lines from display list (was ").
                append(this.debugContext.getDisplayList().size()).
                append(")");
            
            CtrvTrace.logInfo(traceMsg.toString(), 
                              "CtrvTableContentProvider.filter", 
                              this.debugContext.getTargetInfo());
        }
        
        // The condition reduces to summary being enabled, so the summary is rebuilt even when no
        // row passed the filter, which empties it rather than leaving stale rows.
        if ((this.localDisplayList.size() > 0) || this.isShowSummaryEnabled)
        {
            if (this.isShowSummaryEnabled)
            {
                // Get summarized display list
                summarize(this.localDisplayList);
            }
        }
    }
    
    /**
     * Build the summary display list from the given display list, merging
     * valid cache lines that continue each other. The display list is sorted
     * by cache name first; the summary list then gets the original sort.
     *  
     * @param displayList - current filtered display list
     */
    private void summarize(CtrvCacheLineHdlrList displayList)
    {
        CtrvCacheLineHdlr hdlr;
        CtrvCacheLineHdlr summaryHdlr = null;
        CtrvCacheLineHdlrList localSummaryList = this.summaryDisplayList;
        
        EnumSortOptions originalSortOption = EnumSortOptions.LINE_ADDRESS;	// Default sort for summary output table
        boolean isOriginalSortDirDescending = true;
        
        if (localSummaryList != null)
        {
            // Releases every previous summary handler before clearing the list, because each one
            // came from the factory.
            for (CtrvCacheLineHdlr h : localSummaryList)
            {
                h.release();
            }
            
            localSummaryList.clear();

            // The first row's sort stands for the whole list; an empty list keeps the default of
            // LINE_ADDRESS, descending.
            if (displayList.size() > 0)
            {
                originalSortOption = displayList.get(0).sortBy();
                isOriginalSortDirDescending = displayList.get(0).isSortDescending();
            }
            
            for (CtrvCacheLineHdlr h : displayList)
            {
                // Force sorting to summarize
                h.setSortBy(EnumSortOptions.CACHE_NAME);
                // Sorting by cache name in ascending order puts lines that can merge next to each
                // other, so one pass can merge them.
                h.setIsSortDescending(false);	// Ascending order
            }

            // Force sort
            displayList.sort();
            
            hdlr = null; summaryHdlr = null;
            
            // Populate summary list now that display list is properly sorted
            for (int index = 0; index < displayList.size(); index++)
            {
                hdlr = displayList.get(index);

                // Invalid lines are skipped but do not reset summaryHdlr. With valid A, valid B
                // continuing A, invalid C, and valid D not continuing B, the result is two rows:
                // A+B, then D. If D did continue the merged row, it would join across C.
                if (hdlr.isValid())
                {
                    if ((summaryHdlr != null) && (hdlr.isContinuationOf(summaryHdlr)))
                    {
                        summaryHdlr.addContributionsFrom(hdlr);
                    }
                    else
                    {
                        // Get a instance of a CacheLineHdlr for processing
                        summaryHdlr = (CtrvCacheLineHdlr) this.cacheLineHdlrFactory.createInstance();
                        
                        summaryHdlr.clearSymbols(true);

                        summaryHdlr.config(hdlr, true, false);
                        summaryHdlr.setIsASummary(true);
                        
                        localSummaryList.add(summaryHdlr);
                    }
                    
                    // Checks the summary row each valid line went into, so a merged row missing a
                    // memType logs once per contributing line.
                    if (summaryHdlr.getMemType() == null)
                    {
                        CtrvTrace.logWarning("Found cache line with no memType",
                                             "CtrvTableContentProvider.summarize", 
                                             null);
                    }
                }
            }
            
            // Reapply original sort (if any)
            for (int i = 0; i < localSummaryList.size(); i++)
            {
                summaryHdlr = localSummaryList.get(i);
                
                summaryHdlr.setSortBy(originalSortOption);
                summaryHdlr.setIsSortDescending(isOriginalSortDirDescending);
            }
            
            localSummaryList.sort();
            
            if (CtrvTrace.IsTraceInfoEnabled &&
                (this.debugContext != null))
            {
                // The difference counts local rows that were merged into another row or dropped as
                // invalid.
                int numFiltered = (this.localDisplayList.size() - 
                                   localSummaryList.size());
                
                StringBuffer traceMsg = new StringBuffer();
                
                traceMsg.append("Summarized display list length = ").
                    append(localSummaryList.size()).
                    append("(").
                    append(numFiltered).
                    append(" removed by filter)");
                
                CtrvTrace.logInfo(traceMsg.toString(), 
                                  "CtrvTableContentProvider.summarize", 
                                  this.debugContext.getTargetInfo());
            }

            if (this.summaryDisplayList != localSummaryList)
            {
                localSummaryList.clear();
            }
        }
        else
        {
            // The summary list is null only before a context input has created it.
            if (CtrvTrace.IsTraceInfoEnabled &&
                (this.debugContext != null))
            {
                StringBuffer traceMsg = new StringBuffer();

                traceMsg.append("summaryDisplayList == null, no summary display for ").
                    append(this.debugContext.getName());

                CtrvTrace.logInfo(traceMsg.toString(), 
                                  "CtrvTableContentProvider.summarize", 
                                  this.debugContext.getTargetInfo());
            }
        }
    }
    
    /**
     * Returns the current list's rows as an array; this needs getDisplayList to be non-null.
     */
    public Object[] getElements(Object inputElement)
    {
        Object[] result = getDisplayList().toArray();
        
        return result;
    }
    
    /**
     * Scans from the top and returns the first row whose line holds startAdrs and, when memType is
     * not null, whose memType compares equal. It returns -1 if no row matches. If rows 0 and 2
     * both match, the result is 0.
     */
    public int getIndex(long startAdrs, MemoryTypeDescriptor memType)
    {
        int index = 0;
        
        boolean found = false;
        
        CtrvCacheLineHdlr hdlr = null;
        
        while ((index < getDisplayList().size()) && (found == false))
        {
            hdlr = getDisplayList().get(index);
        
            if ((hdlr.isAdrsInCacheLine(startAdrs)) && 
            	(memType == null || 
            	 hdlr.getMemType().compareTo(memType) == 0))
            {
                found = true;
            }
            else
            {
                index++;
            }
        }
        
        if (found == false)
        {
            index = -1;
        }
        
        return index;
    }
    
    /**
     * Runs only once, guarded by isDisposed. Nulling the event makes later context notifications
     * do nothing, and the flag stops any pending setItemCount runnable.
     */
    public synchronized void dispose()
    {
        if (isDisposed() == false)
        {
        	if (this.onCacheInfoReadyToDisplayEvent != null)
        	{
        		if (this.onCacheInfoReadyToDisplayEvent.isDisposed() == false)
        		{
        			this.onCacheInfoReadyToDisplayEvent.dispose();
        		}
        	}

        	this.onCacheInfoReadyToDisplayEvent = null;
        	
        	this.isDisposed = true;
        }
    }

    public boolean isDisposed()
    {
        return this.isDisposed;
    }

	/**
	 * Forwards the context's notification to this provider's listeners, and does nothing once
	 * dispose has nulled the event.
	 */
	@Override
	public void handleCacheInfoReadyToDisplayEvent(EventObject sourceObj)
	{
		if (this.onCacheInfoReadyToDisplayEvent != null)
		{
			this.onCacheInfoReadyToDisplayEvent.raise();
		}
	}
}
