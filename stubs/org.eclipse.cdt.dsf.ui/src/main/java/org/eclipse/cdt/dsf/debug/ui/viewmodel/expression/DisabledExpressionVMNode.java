// Stand-in for CDT DSF's DisabledExpressionVMNode: shows watch expressions that are disabled, without evaluating
// them.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.jface.viewers.TreePath;

public class DisabledExpressionVMNode extends AbstractVMNode implements IExpressionVMNode, IElementLabelProvider {

	public DisabledExpressionVMNode(ExpressionVMProvider provider) {
		super(provider);
	}

	public boolean canParseExpression(IExpression expression) {
		return expression instanceof IWatchExpression && !((IWatchExpression) expression).isEnabled();
	}

	public void update(IExpressionUpdate update) {
		update.setExpressionElement(new InvalidExpressionVMContext(this, update.getExpression()));
		update.done();
	}

	public void update(ILabelUpdate[] updates) {
		for (ILabelUpdate update : updates) {
			if (update.getElement() instanceof InvalidExpressionVMContext) {
				String text = ((InvalidExpressionVMContext) update.getElement()).getExpression().getExpressionText();
				String[] columns = update.getColumnIds();
				if (columns == null) {
					update.setLabel(text + " " + MessagesForExpressionVM.DisabledExpressionVMNode_disabled_value, 0); //$NON-NLS-1$
				} else {
					for (int i = 0; i < columns.length; i++) {
						update.setLabel(i == 0 ? text : MessagesForExpressionVM.DisabledExpressionVMNode_disabled_value, i);
					}
				}
			}
			update.done();
		}
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate u : updates) {
			u.setHasChilren(false);
			u.done();
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate u : updates) {
			u.setChildCount(0);
			u.done();
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (IChildrenUpdate u : updates) {
			u.done();
		}
	}

	public int getDeltaFlagsForExpression(IExpression expression, Object event) {
		return IModelDelta.NO_CHANGE;
	}

	public void buildDeltaForExpression(IExpression expression, int elementIdx, Object event, VMDelta parentDelta,
			TreePath path, RequestMonitor rm) {
		rm.done();
	}

	public void buildDeltaForExpressionElement(Object element, int elementIdx, Object event, VMDelta parentDelta,
			RequestMonitor rm) {
		rm.done();
	}
}
