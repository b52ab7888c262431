// Stand-in for CDT DSF's AbstractExpressionVMNode: a data-model node that can also show expressions; each of its
// elements remembers which expression it was made for.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.jface.viewers.TreePath;

public abstract class AbstractExpressionVMNode extends AbstractDMVMNode implements IExpressionVMNode {

	public AbstractExpressionVMNode(AbstractDMVMProvider provider, DsfSession session,
			Class<? extends IDMContext> dmcClassType) {
		super(provider, session, dmcClassType);
	}

	public boolean canParseExpression(IExpression expression) {
		return true;
	}

	/** Remembers the expression the element was made for: the element hands it to the expression actions. */
	protected void associateExpression(Object element, IExpression expression) {
		if (element instanceof DMVMContext) {
			((DMVMContext) element).setExpression(expression);
		}
	}

	/** The expression the element was made for, or null. */
	protected IExpression getExpression(Object element) {
		return element instanceof DMVMContext ? ((DMVMContext) element).getAdapter(IExpression.class) : null;
	}

	/** The element shown for an expression that cannot be evaluated. */
	protected Object createInvalidExpressionVMContext(IExpression expression) {
		return new InvalidExpressionVMContext(this, expression);
	}

	public int getDeltaFlagsForExpression(IExpression expression, Object event) {
		return getDeltaFlags(event);
	}

	public void buildDeltaForExpression(IExpression expression, int elementIdx, Object event, VMDelta parentDelta,
			TreePath path, RequestMonitor rm) {
		rm.done();
	}

	public void buildDeltaForExpressionElement(Object element, int elementIdx, Object event, VMDelta parentDelta,
			RequestMonitor rm) {
		int flags = getDeltaFlags(event);
		if (flags != IModelDelta.NO_CHANGE) {
			VMDelta delta = parentDelta.getChildDelta(element);
			if (delta == null) {
				parentDelta.addNode(element, elementIdx, flags & (IModelDelta.CONTENT | IModelDelta.STATE));
			} else {
				delta.setFlags(delta.getFlags() | (flags & (IModelDelta.CONTENT | IModelDelta.STATE)));
			}
		}
		rm.done();
	}
}
