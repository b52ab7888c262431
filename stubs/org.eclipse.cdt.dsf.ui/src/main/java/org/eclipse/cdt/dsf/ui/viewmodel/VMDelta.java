// Stand-in for CDT DSF's VMDelta: a model delta that view-model nodes build up node by node; its child deltas are
// VMDeltas too.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDeltaVisitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;

public class VMDelta extends ModelDelta {

	private VMDelta fParent;
	private final List<VMDelta> fChildren = new ArrayList<VMDelta>();

	public VMDelta(Object element, int flags) {
		super(element, flags);
	}

	public VMDelta(Object element, int index, int flags) {
		super(element, index, flags);
	}

	public VMDelta(Object element, int index, int flags, int childCount) {
		super(element, index, flags, childCount);
	}

	public VMDelta(Object element, Object replacement, int flags) {
		super(element, replacement, flags);
	}

	private VMDelta add(VMDelta child) {
		child.fParent = this;
		synchronized (fChildren) {
			fChildren.add(child);
		}
		return child;
	}

	@Override
	public VMDelta addNode(Object element, int flags) {
		return add(new VMDelta(element, flags));
	}

	@Override
	public VMDelta addNode(Object element, int index, int flags) {
		return add(new VMDelta(element, index, flags));
	}

	@Override
	public VMDelta addNode(Object element, int index, int flags, int numChildren) {
		return add(new VMDelta(element, index, flags, numChildren));
	}

	@Override
	public VMDelta addNode(Object element, Object replacement, int flags) {
		return add(new VMDelta(element, replacement, flags));
	}

	/** The child delta of the element, or null. */
	@Override
	public VMDelta getChildDelta(Object element) {
		synchronized (fChildren) {
			for (VMDelta d : fChildren) {
				if (element.equals(d.getElement())) {
					return d;
				}
			}
		}
		return null;
	}

	@Override
	public VMDelta getChildDelta(Object element, int index) {
		synchronized (fChildren) {
			for (VMDelta d : fChildren) {
				if (element.equals(d.getElement()) && d.getIndex() == index) {
					return d;
				}
			}
		}
		return null;
	}

	@Override
	public VMDelta getParentDelta() {
		return fParent;
	}

	@Override
	public VMDelta[] getChildDeltas() {
		synchronized (fChildren) {
			return fChildren.toArray(new VMDelta[0]);
		}
	}

	@Override
	protected void doAccept(IModelDeltaVisitor visitor, int depth) {
		if (visitor.visit(this, depth)) {
			for (VMDelta child : getChildDeltas()) {
				child.doAccept(visitor, depth + 1);
			}
		}
	}

	@Override
	public void accept(IModelDeltaVisitor visitor) {
		doAccept(visitor, 0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb, ""); //$NON-NLS-1$
		return sb.toString();
	}

	private void toString(StringBuilder sb, String indent) {
		sb.append(indent).append(getElement()).append(" flags=0x").append(Integer.toHexString(getFlags())) //$NON-NLS-1$
				.append(" index=").append(getIndex()).append('\n'); //$NON-NLS-1$
		for (VMDelta child : getChildDeltas()) {
			child.toString(sb, indent + "  "); //$NON-NLS-1$
		}
	}
}
