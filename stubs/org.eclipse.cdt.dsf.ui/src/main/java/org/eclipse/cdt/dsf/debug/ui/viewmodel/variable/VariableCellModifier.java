// Stand-in for CDT DSF's VariableCellModifier: edits variable and expression values in the view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.variable;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractValueCellModifier;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;

public class VariableCellModifier extends AbstractValueCellModifier {

	private final SyncVariableDataAccess fDataAccess;

	public VariableCellModifier(AbstractCachingVMProvider provider, SyncVariableDataAccess access) {
		super(provider);
		fDataAccess = access;
	}

	@Override
	protected boolean canWrite(Object element) {
		return fDataAccess.canWriteExpression(element);
	}

	@Override
	protected String readValue(Object element, String formatId) {
		return fDataAccess.getFormattedValue(element, formatId);
	}

	@Override
	protected void writeValue(Object element, String value, String formatId) {
		fDataAccess.writeVariable(element, value, formatId);
	}
}
