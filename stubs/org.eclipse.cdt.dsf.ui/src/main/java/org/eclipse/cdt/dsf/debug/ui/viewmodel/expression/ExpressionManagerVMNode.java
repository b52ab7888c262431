// Stand-in for CDT DSF's ExpressionManagerVMNode: the node listing the platform's watch expressions; each is shown
// as the element its expression node makes.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;

public class ExpressionManagerVMNode extends AbstractVMNode implements IElementLabelProvider, IElementEditor {

	public ExpressionManagerVMNode(ExpressionVMProvider provider) {
		super(provider);
	}

	private ExpressionVMProvider getExpressionVMProvider() {
		return (ExpressionVMProvider) getVMProvider();
	}

	/** The expressions this node shows. */
	protected IExpression[] getExpressions() {
		return DebugPlugin.getDefault() != null ? DebugPlugin.getDefault().getExpressionManager().getExpressions()
				: new IExpression[0];
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate u : updates) {
			u.setHasChilren(getExpressions().length != 0);
			u.done();
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate u : updates) {
			u.setChildCount(getExpressions().length);
			u.done();
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (final IChildrenUpdate update : updates) {
			IExpression[] expressions = getExpressions();
			int start = Math.max(update.getOffset(), 0);
			int end = update.getLength() < 0 ? expressions.length : Math.min(expressions.length, start + update.getLength());
			CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					update.done();
				}
			};
			for (int i = start; i < end; i++) {
				final int index = i;
				getExpressionVMProvider().findExpressionElement(update, expressions[i],
						new DataRequestMonitor<Object>(getExecutor(), null) {
							@Override
							protected void handleCompleted() {
								if (getData() != null) {
									update.setChild(getData(), index);
								}
								crm.done();
							}
						});
			}
			crm.setDoneCount(Math.max(end - start, 0));
		}
	}

	/** Labels the expressions that could not be evaluated. */
	public void update(ILabelUpdate[] updates) {
		for (ILabelUpdate update : updates) {
			if (update.getElement() instanceof InvalidExpressionVMContext) {
				IExpression expression = ((InvalidExpressionVMContext) update.getElement()).getExpression();
				String[] columns = update.getColumnIds();
				int n = columns != null ? columns.length : 1;
				for (int i = 0; i < n; i++) {
					update.setLabel(i == 0 ? expression.getExpressionText() : "", i); //$NON-NLS-1$
				}
			}
			update.done();
		}
	}

	@Override
	public int getDeltaFlags(Object event) {
		int flags = IModelDelta.NO_CHANGE;
		for (IExpressionVMNode node : getExpressionVMProvider().getExpressionNodes()) {
			flags |= node.getDeltaFlags(event);
		}
		return flags;
	}

	/** Lets the nodes of the expressions add their changes. */
	@Override
	public void buildDelta(Object event, VMDelta parentDelta, int nodeOffset, RequestMonitor rm) {
		IExpression[] expressions = getExpressions();
		CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), rm);
		int count = 0;
		for (int i = 0; i < expressions.length; i++) {
			for (IExpressionVMNode node : getExpressionVMProvider().getExpressionNodes()) {
				if (node.canParseExpression(expressions[i])
						&& node.getDeltaFlagsForExpression(expressions[i], event) != IModelDelta.NO_CHANGE) {
					count++;
					node.buildDeltaForExpression(expressions[i], nodeOffset + i, event, parentDelta, TreePath.EMPTY, crm);
					break;
				}
			}
		}
		if (count == 0 && getDeltaFlags(event) != IModelDelta.NO_CHANGE) {
			parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
		}
		crm.setDoneCount(count);
	}

	/**
	 * Returns null for every column in this stub, so no cell of this node can be edited. The CDT
	 * node returns a text cell editor for the expression column, and this is how expressions are
	 * edited in the view.
	 */
	public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent) {
		return null;
	}

	/**
	 * Returns null in this stub, so nothing edited in a cell is ever written back. The CDT node
	 * returns a cell modifier that writes the edited text to the watch expression.
	 */
	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		return null;
	}
}
