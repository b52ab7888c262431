// Stand-in for CDT DSF's MessagesForExpressionVM: messages of the expressions view model.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.osgi.util.NLS;

public class MessagesForExpressionVM extends NLS {

	public static String DisabledExpressionVMNode_disabled_value;
	public static String DisabledExpressionVMNode_disabled_no_columns;
	public static String ExpressionManagerVMNode__newExpression_label;
	public static String ExpressionColumnPresentation_expression;
	public static String ExpressionColumnPresentation_type;
	public static String ExpressionColumnPresentation_value;
	public static String ExpressionColumnPresentation_address;
	public static String ExpressionColumnPresentation_description;

	static {
		NLS.initializeMessages(MessagesForExpressionVM.class.getName(), MessagesForExpressionVM.class);
	}

	private MessagesForExpressionVM() {
	}
}
