// Stand-in for CDT DSF's VariableColumnPresentation: the columns of the variables view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.variable;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractColumnPresentation;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;

public class VariableColumnPresentation extends AbstractColumnPresentation {

	public static final String ID = "org.eclipse.cdt.dsf.ui.variableColumnPresentationId"; //$NON-NLS-1$

	/**
	 * The column headers are fixed English text in this stub; CDT takes them from its message
	 * bundle.
	 */
	public VariableColumnPresentation() {
		super(new String[] { IDebugVMConstants.COLUMN_ID__NAME, IDebugVMConstants.COLUMN_ID__TYPE,
				IDebugVMConstants.COLUMN_ID__VALUE, IDebugVMConstants.COLUMN_ID__ADDRESS },
				new String[] { "Name", "Type", "Value", "Location" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public String[] getInitialColumns() {
		return new String[] { IDebugVMConstants.COLUMN_ID__NAME, IDebugVMConstants.COLUMN_ID__TYPE,
				IDebugVMConstants.COLUMN_ID__VALUE };
	}

	public String getId() {
		return ID;
	}
}
