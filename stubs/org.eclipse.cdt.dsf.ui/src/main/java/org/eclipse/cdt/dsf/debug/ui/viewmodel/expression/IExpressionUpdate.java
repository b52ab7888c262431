// Stand-in for CDT DSF's IExpressionUpdate: asks a node for the view-model element of an expression.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public interface IExpressionUpdate extends IViewerUpdate {

	IExpression getExpression();

	void setExpressionElement(Object element);
}
