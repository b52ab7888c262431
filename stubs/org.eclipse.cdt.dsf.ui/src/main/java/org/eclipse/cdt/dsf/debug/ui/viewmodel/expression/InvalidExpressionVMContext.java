// Stand-in for CDT DSF's InvalidExpressionVMContext: the element of an expression that no node could evaluate.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.debug.core.model.IExpression;

public class InvalidExpressionVMContext extends AbstractVMContext {

	private final IExpression fExpression;

	public InvalidExpressionVMContext(IVMNode node, IExpression expression) {
		super(node);
		fExpression = expression;
	}

	public IExpression getExpression() {
		return fExpression;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(fExpression)) {
			return (T) fExpression;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InvalidExpressionVMContext && ((InvalidExpressionVMContext) obj).fExpression.equals(fExpression)
				&& ((InvalidExpressionVMContext) obj).getVMNode() == getVMNode();
	}

	@Override
	public int hashCode() {
		return fExpression.hashCode();
	}

	@Override
	public String toString() {
		return "Invalid expression: " + fExpression.getExpressionText(); //$NON-NLS-1$
	}
}
