// Stand-in for CDT DSF's SingleExpressionVMNode: the node of the one expression a hover shows (the viewer input).
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;

public class SingleExpressionVMNode extends AbstractVMNode {

	public SingleExpressionVMNode(ExpressionVMProvider provider) {
		super(provider);
	}

	private static IExpression getExpression(Object input) {
		if (input instanceof IExpression) {
			return (IExpression) input;
		}
		return input instanceof IAdaptable ? ((IAdaptable) input).getAdapter(IExpression.class) : null;
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate u : updates) {
			u.setHasChilren(getExpression(u.getViewerInput()) != null);
			u.done();
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate u : updates) {
			u.setChildCount(getExpression(u.getViewerInput()) != null ? 1 : 0);
			u.done();
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (final IChildrenUpdate update : updates) {
			IExpression expression = getExpression(update.getViewerInput());
			if (expression == null) {
				update.done();
				continue;
			}
			((ExpressionVMProvider) getVMProvider()).findExpressionElement(update, expression,
					new DataRequestMonitor<Object>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (getData() != null) {
								update.setChild(getData(), 0);
							}
							update.done();
						}
					});
		}
	}
}
