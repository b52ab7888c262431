/*
 * Decides which page table entries a table viewer shows, using the properties of the debug context
 * set as the viewer's input. An entry must first overlap the configured address range. The
 * master-table setting then chooses between master and second-level entries, and finally page
 * faults are hidden unless they are enabled. Elements that are not handlers are always shown.
 * Handlers are hidden when the viewer has no input.
 */
package com.ti.ccstudio.debug.mptv.virtualgrid;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.ccstudio.debug.mptv.properties.MptvProperties;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *
 * This ViewerFilter will filter an entry based on it's information.
 *
 */

public class MptvViewerFilter extends ViewerFilter
{

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        boolean isDisplayable = true;

        // work only on the correct instance of the object...

        if(element instanceof MptvPteDisplayHdlr)
        {

            MptvPteDisplayHdlr hdlr = (MptvPteDisplayHdlr)element;

            long pteStartAdrs = hdlr.getLogicalStartAdrs();
            // End is start plus sub-page length, and both range tests include their limits. For
            // example, start 0x1000 with length 0x1000 gives end 0x2000, which still passes a
            // minimum of 0x2000.
            long pteEndAdrs = hdlr.getLogicalStartAdrs() + hdlr.getLengthOfSubPage();
            boolean isPageFault = hdlr.isPageFault();
            boolean isMasterPageTableEntry = hdlr.isL1PageTableEntry();

            // filter out the entry, if needed...

            isDisplayable = false;

            // The viewer must be a TableViewer whose input is a MptvDebugContext; any other type
            // throws ClassCastException.
            TableViewer tableViewer = ((TableViewer)viewer);
            MptvDebugContext dbgContext = ((MptvDebugContext)tableViewer.getInput());
            if(dbgContext != null)
            {
                MptvProperties properties = dbgContext.getProperties();
                if(pteEndAdrs >= properties.getMinAdrsToDisplay() && pteStartAdrs <= properties.getMaxAdrsToDisplay())
                {

                    // With master-only mode on, every master entry in range is shown. With it off,
                    // a master entry is hidden only when it is a valid page table pointer.
                    if(isMasterPageTableEntry)
                    {
                        if(properties.isShowOnlyMasterPageTableEnabled())
                        {
                            isDisplayable = true;
                        }
                        else
                        {
                            // if it is a page table pointer for a valid entry, remove it from view...
                            isDisplayable = (hdlr.isPageTablePointer() == false || hdlr.isPageTablePointerValid() == false);
                            if(isDisplayable == false && MptvTrace.IsTraceInfoEnabled)
                            {
                                String str = hdlr.getDisplayText_PteData();
                                MptvTrace.logInfo("Removing master page table entry for virtual adrs 0x" + Long.toHexString(pteStartAdrs) +
                                                "(data=0x" + str + "): pteHdlr is a valid page table pointer.",
                                    "MptvViewerFilter.select", null);
                            }
                        }
                    }
                    else
                    {
                        // Second-level entries are shown only when master-only mode is off.
                        isDisplayable = !properties.isShowOnlyMasterPageTableEnabled();
                    }

                    // The page fault check runs last and can only hide entries that have passed
                    // every earlier test.
                    if(isPageFault && isDisplayable)
                    {
                        isDisplayable = properties.isShowPageFaultEntriesEnabled();
                    }
                }
            }
        }
        return isDisplayable;
    }
}
