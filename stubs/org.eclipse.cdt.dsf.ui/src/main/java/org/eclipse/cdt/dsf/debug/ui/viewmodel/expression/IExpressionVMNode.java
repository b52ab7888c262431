// Stand-in for CDT DSF's IExpressionVMNode: a node that can show expressions of the expressions view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.jface.viewers.TreePath;

public interface IExpressionVMNode extends IVMNode {

	/** Whether this node can show the expression. */
	boolean canParseExpression(IExpression expression);

	/** Finds the element of the update's expression. */
	void update(IExpressionUpdate update);

	int getDeltaFlagsForExpression(IExpression expression, Object event);

	void buildDeltaForExpression(IExpression expression, int elementIdx, Object event, VMDelta parentDelta,
			TreePath path, RequestMonitor rm);

	void buildDeltaForExpressionElement(Object element, int elementIdx, Object event, VMDelta parentDelta,
			RequestMonitor rm);
}
