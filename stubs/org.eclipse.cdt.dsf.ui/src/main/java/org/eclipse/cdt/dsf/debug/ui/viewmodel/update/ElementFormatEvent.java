// Stand-in for CDT DSF's ElementFormatEvent: tells that the number format of some elements changed.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.update;

import java.util.Set;

public class ElementFormatEvent {

	private final Set<Object> fElements;
	private final int fApplyDepth;

	@SuppressWarnings("unchecked")
	public ElementFormatEvent(Set<?> elements, int applyDepth) {
		fElements = (Set<Object>) elements;
		fApplyDepth = applyDepth;
	}

	public Set<Object> getElements() {
		return fElements;
	}

	public int getApplyDepth() {
		return fApplyDepth;
	}
}
