// Stand-in for CDT DSF's RegisterColumnPresentation: the columns of the registers view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractColumnPresentation;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;

public class RegisterColumnPresentation extends AbstractColumnPresentation {

	public static final String ID = "org.eclipse.cdt.dsf.ui.registerColumnPresentationId"; //$NON-NLS-1$

	public RegisterColumnPresentation() {
		super(new String[] { IDebugVMConstants.COLUMN_ID__NAME, IDebugVMConstants.COLUMN_ID__VALUE,
				IDebugVMConstants.COLUMN_ID__DESCRIPTION },
				new String[] { "Name", "Value", "Description" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getId() {
		return ID;
	}
}
