/*
 * Orders table rows for a JFace viewer by handing each pair of cache line handlers to their own
 * compareTo, so each handler's sort settings decide the order.
 */
package com.ti.ccstudio.debug.cacheview.virtualgrid;

import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class CtrvComparator extends ViewerComparator {
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = 0;
		CtrvCacheLineHdlr hdlr1 = null;
		CtrvCacheLineHdlr hdlr2 = null;

		// Any pair where either element is not a handler compares as equal (0).
		if ((e1 instanceof CtrvCacheLineHdlr) && (e2 instanceof CtrvCacheLineHdlr)) {
			hdlr1 = (CtrvCacheLineHdlr)e1;
			hdlr2 = (CtrvCacheLineHdlr)e2;
			result = hdlr1.compareTo(hdlr2);
		}
		return result;
	}
}
