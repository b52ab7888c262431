// Stand-in for CDT DSF's CompositeDMVMContext: a data-model context whose parents are the data-model contexts of
// an element's path in the viewer, nearest first; services find the ancestors they need in it.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.viewers.TreePath;

public class CompositeDMVMContext extends PlatformObject implements IDMContext {

	private final IDMContext[] fParents;

	public CompositeDMVMContext(Object viewerInput, TreePath path) {
		List<IDMContext> parents = new ArrayList<IDMContext>();
		for (int i = path.getSegmentCount() - 1; i >= 0; i--) {
			IDMContext dmc = toDMC(path.getSegment(i));
			if (dmc != null) {
				parents.add(dmc);
			}
		}
		IDMContext inputDmc = toDMC(viewerInput);
		if (inputDmc != null) {
			parents.add(inputDmc);
		}
		fParents = parents.toArray(new IDMContext[0]);
	}

	private static IDMContext toDMC(Object o) {
		if (o instanceof IDMVMContext) {
			return ((IDMVMContext) o).getDMContext();
		}
		if (o instanceof IDMContext) {
			return (IDMContext) o;
		}
		if (o instanceof IAdaptable) {
			return ((IAdaptable) o).getAdapter(IDMContext.class);
		}
		return null;
	}

	public String getSessionId() {
		return fParents.length > 0 ? fParents[0].getSessionId() : null;
	}

	public IDMContext[] getParents() {
		return fParents;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CompositeDMVMContext && Arrays.equals(fParents, ((CompositeDMVMContext) obj).fParents);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fParents);
	}
}
