// Stand-in for CDT DSF's IVMModelProxy: the model proxy of a view model for one viewer input.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.jface.viewers.TreePath;

public interface IVMModelProxy extends IModelProxy {

	Object getRootElement();

	Object getViewerInput();

	TreePath getRootPath();

	boolean isDeltaEvent(Object event);

	void createDelta(Object event, DataRequestMonitor<IModelDelta> rm);

	void fireModelChanged(IModelDelta delta);
}
