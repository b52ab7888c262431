// Stand-in for CDT DSF's SyncVariableDataAccess: reads and writes variables synchronously for the cell modifiers.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.variable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SyncDataAccess;
import org.eclipse.cdt.dsf.service.DsfSession;

public class SyncVariableDataAccess extends SyncDataAccess {

	public SyncVariableDataAccess(DsfSession session) {
		super(session);
	}

	public IExpressions.IExpressionDMData readVariable(Object element) {
		final IExpressionDMContext dmc = getContext(element, IExpressionDMContext.class);
		if (dmc == null) {
			return null;
		}
		return call(IExpressions.class, new Request<IExpressions, IExpressions.IExpressionDMData>() {
			public void run(IExpressions service, DataRequestMonitor<IExpressions.IExpressionDMData> rm) {
				service.getExpressionData(dmc, rm);
			}
		});
	}

	public boolean canWriteExpression(Object element) {
		final IExpressionDMContext dmc = getContext(element, IExpressionDMContext.class);
		if (dmc == null) {
			return false;
		}
		Boolean can = call(IExpressions.class, new Request<IExpressions, Boolean>() {
			public void run(IExpressions service, DataRequestMonitor<Boolean> rm) {
				service.canWriteExpression(dmc, rm);
			}
		});
		return Boolean.TRUE.equals(can);
	}

	public String getFormattedValue(Object element, final String formatId) {
		final IExpressionDMContext dmc = getContext(element, IExpressionDMContext.class);
		if (dmc == null) {
			return null;
		}
		IFormattedValues.FormattedValueDMData data = call(IExpressions.class,
				new Request<IExpressions, IFormattedValues.FormattedValueDMData>() {
					public void run(IExpressions service, DataRequestMonitor<IFormattedValues.FormattedValueDMData> rm) {
						service.getFormattedExpressionValue(service.getFormattedValueContext(dmc, formatId), rm);
					}
				});
		return data != null ? data.getEditableValue() : null;
	}

	public void writeVariable(Object element, final String value, final String formatId) {
		final IExpressionDMContext dmc = getContext(element, IExpressionDMContext.class);
		if (dmc == null) {
			return;
		}
		call(IExpressions.class, new Request<IExpressions, Object>() {
			public void run(IExpressions service, DataRequestMonitor<Object> rm) {
				service.writeExpression(dmc, value, formatId, new RequestMonitor(getSession().getExecutor(), rm));
			}
		});
	}
}
