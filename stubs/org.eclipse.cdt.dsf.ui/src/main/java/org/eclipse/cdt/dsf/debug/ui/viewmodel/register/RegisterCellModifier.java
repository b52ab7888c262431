// Stand-in for CDT DSF's RegisterCellModifier: edits register values in the view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractValueCellModifier;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;

public class RegisterCellModifier extends AbstractValueCellModifier {

	private final SyncRegisterDataAccess fDataAccess;

	public RegisterCellModifier(AbstractCachingVMProvider provider, SyncRegisterDataAccess access) {
		super(provider);
		fDataAccess = access;
	}

	public SyncRegisterDataAccess getRegisterDataAccess() {
		return fDataAccess;
	}

	@Override
	protected boolean canWrite(Object element) {
		IRegisters.IRegisterDMData data = fDataAccess.readRegister(element);
		return data != null && data.isWriteable();
	}

	@Override
	protected String readValue(Object element, String formatId) {
		return fDataAccess.getFormattedValue(element, formatId);
	}

	@Override
	protected void writeValue(Object element, String value, String formatId) {
		fDataAccess.writeRegister(element, value, formatId);
	}
}
