// Stand-in for CDT DSF's ExpressionColumnPresentation: the columns of the expressions view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractColumnPresentation;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;
import org.eclipse.debug.ui.IDebugUIConstants;

public class ExpressionColumnPresentation extends AbstractColumnPresentation {

	public static final String ID = "org.eclipse.cdt.dsf.ui.expressionColumnPresentationId"; //$NON-NLS-1$

	public ExpressionColumnPresentation() {
		// the name column is also known under the platform's variable name id, which callers show
		super(new String[] { IDebugVMConstants.COLUMN_ID__EXPRESSION, IDebugVMConstants.COLUMN_ID__NAME,
				IDebugUIConstants.COLUMN_ID_VARIABLE_NAME, IDebugVMConstants.COLUMN_ID__TYPE,
				IDebugVMConstants.COLUMN_ID__VALUE, IDebugVMConstants.COLUMN_ID__ADDRESS,
				IDebugVMConstants.COLUMN_ID__DESCRIPTION },
				new String[] { MessagesForExpressionVM.ExpressionColumnPresentation_expression,
						MessagesForExpressionVM.ExpressionColumnPresentation_expression,
						MessagesForExpressionVM.ExpressionColumnPresentation_expression,
						MessagesForExpressionVM.ExpressionColumnPresentation_type,
						MessagesForExpressionVM.ExpressionColumnPresentation_value,
						MessagesForExpressionVM.ExpressionColumnPresentation_address,
						MessagesForExpressionVM.ExpressionColumnPresentation_description });
	}

	@Override
	public String[] getInitialColumns() {
		return new String[] { IDebugVMConstants.COLUMN_ID__EXPRESSION, IDebugVMConstants.COLUMN_ID__TYPE,
				IDebugVMConstants.COLUMN_ID__VALUE };
	}

	public String getId() {
		return ID;
	}
}
