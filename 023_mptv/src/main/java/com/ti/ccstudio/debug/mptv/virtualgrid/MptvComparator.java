/*
 * Orders table rows by the entries' own compareTo when both elements are page table entry
 * handlers. Any other pair of elements compares as 0, so their order relative to each other is
 * undefined.
 */
package com.ti.ccstudio.debug.mptv.virtualgrid;

import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class MptvComparator extends ViewerComparator
{

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {

        int result = 0;

        MptvPteDisplayHdlr hdlr1 = null;
        MptvPteDisplayHdlr hdlr2 = null;

        if(e1 instanceof MptvPteDisplayHdlr && e2 instanceof MptvPteDisplayHdlr)
        {
            hdlr1 = (MptvPteDisplayHdlr)e1;
            hdlr2 = (MptvPteDisplayHdlr)e2;
            result = hdlr1.compareTo(hdlr2);

        }

        return result;
    }

}
