// Stand-in for CDT DSF's VMExpressionUpdate: an expression update that hands the element found to a monitor.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.VMViewerUpdate;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class VMExpressionUpdate extends VMViewerUpdate implements IExpressionUpdate {

	private final IExpression fExpression;
	private final DataRequestMonitor<Object> fRm;

	public VMExpressionUpdate(IViewerUpdate clientUpdate, IExpression expression, DataRequestMonitor<Object> rm) {
		super(clientUpdate, rm);
		fExpression = expression;
		fRm = rm;
	}

	public IExpression getExpression() {
		return fExpression;
	}

	public void setExpressionElement(Object element) {
		fRm.setData(element);
	}
}
