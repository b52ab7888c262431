// Stand-in for CDT DSF's SyncRegisterDataAccess: reads and writes registers and bit fields synchronously for
// the cell modifiers.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SyncDataAccess;
import org.eclipse.cdt.dsf.service.DsfSession;

public class SyncRegisterDataAccess extends SyncDataAccess {

	public SyncRegisterDataAccess(DsfSession session) {
		super(session);
	}

	public IRegisters.IRegisterDMData readRegister(Object element) {
		final IRegisterDMContext dmc = getContext(element, IRegisterDMContext.class);
		if (dmc == null) {
			return null;
		}
		return call(IRegisters.class, new Request<IRegisters, IRegisters.IRegisterDMData>() {
			public void run(IRegisters service, DataRequestMonitor<IRegisters.IRegisterDMData> rm) {
				service.getRegisterData(dmc, rm);
			}
		});
	}

	public IRegisters.IBitFieldDMData readBitField(Object element) {
		final IBitFieldDMContext dmc = getContext(element, IBitFieldDMContext.class);
		if (dmc == null) {
			return null;
		}
		return call(IRegisters.class, new Request<IRegisters, IRegisters.IBitFieldDMData>() {
			public void run(IRegisters service, DataRequestMonitor<IRegisters.IBitFieldDMData> rm) {
				service.getBitFieldData(dmc, rm);
			}
		});
	}

	/** The value of the register or bit field in the given format. */
	public String getFormattedValue(Object element, final String formatId) {
		final IFormattedValues.IFormattedDataDMContext dmc = getContext(element, IFormattedValues.IFormattedDataDMContext.class);
		if (dmc == null) {
			return null;
		}
		IFormattedValues.FormattedValueDMData data = call(IRegisters.class,
				new Request<IRegisters, IFormattedValues.FormattedValueDMData>() {
					public void run(IRegisters service, DataRequestMonitor<IFormattedValues.FormattedValueDMData> rm) {
						service.getFormattedExpressionValue(service.getFormattedValueContext(dmc, formatId), rm);
					}
				});
		return data != null ? data.getEditableValue() : null;
	}

	public void writeRegister(Object element, final String value, final String formatId) {
		final IRegisterDMContext dmc = getContext(element, IRegisterDMContext.class);
		if (dmc == null) {
			return;
		}
		call(IRegisters.class, new Request<IRegisters, Object>() {
			public void run(IRegisters service, DataRequestMonitor<Object> rm) {
				service.writeRegister(dmc, value, formatId, new RequestMonitor(getSession().getExecutor(), rm));
			}
		});
	}

	public void writeBitField(Object element, final String value, final String formatId) {
		final IBitFieldDMContext dmc = getContext(element, IBitFieldDMContext.class);
		if (dmc == null) {
			return;
		}
		call(IRegisters.class, new Request<IRegisters, Object>() {
			public void run(IRegisters service, DataRequestMonitor<Object> rm) {
				service.writeBitField(dmc, value, formatId, new RequestMonitor(getSession().getExecutor(), rm));
			}
		});
	}

	public void writeBitField(Object element, final IRegisters.IMnemonic mnemonic) {
		final IBitFieldDMContext dmc = getContext(element, IBitFieldDMContext.class);
		if (dmc == null) {
			return;
		}
		call(IRegisters.class, new Request<IRegisters, Object>() {
			public void run(IRegisters service, DataRequestMonitor<Object> rm) {
				service.writeBitField(dmc, mnemonic, new RequestMonitor(getSession().getExecutor(), rm));
			}
		});
	}
}
