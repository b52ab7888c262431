// Stand-in for CDT DSF's VMChildrenUpdate: asks one node for a range of its elements; the elements it sets are
// collected by index within the node.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.jface.viewers.TreePath;

public class VMChildrenUpdate extends VMViewerUpdate implements IChildrenUpdate {

	private final int fOffset;
	private final int fLength;
	private final List<Object> fElements = new ArrayList<Object>();

	public VMChildrenUpdate(IViewerUpdate clientUpdate, int offset, int length, DataRequestMonitor<List<Object>> rm) {
		super(clientUpdate, rm);
		fOffset = offset;
		fLength = length;
		rm.setData(fElements);
	}

	/** Asks for the elements under the element at the path, for the model (no viewer's update). */
	public VMChildrenUpdate(TreePath elementPath, Object element, Object viewerInput,
			IPresentationContext presentationContext, int offset, int length, DataRequestMonitor<List<Object>> rm) {
		super(elementPath, element, viewerInput, presentationContext, null, rm);
		fOffset = offset;
		fLength = length;
		rm.setData(fElements);
	}

	public int getOffset() {
		return fOffset;
	}

	public int getLength() {
		return fLength;
	}

	/** Sets the element at the index within the node (not within this update's range). */
	public void setChild(Object element, int index) {
		int pos = fOffset > 0 ? index - fOffset : index;
		synchronized (fElements) {
			while (fElements.size() <= pos) {
				fElements.add(null);
			}
			if (pos >= 0) {
				fElements.set(pos, element);
			}
		}
	}
}
