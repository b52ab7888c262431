// Stand-in for CDT DSF's AbstractVMNode: base of view-model nodes.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public abstract class AbstractVMNode implements IVMNode {

	private final IVMProvider fProvider;
	private boolean fDisposed;

	public AbstractVMNode(IVMProvider provider) {
		fProvider = provider;
	}

	public IVMProvider getVMProvider() {
		return fProvider;
	}

	protected DsfExecutor getExecutor() {
		return fProvider instanceof AbstractVMProvider ? ((AbstractVMProvider) fProvider).getExecutor()
				: AbstractVMProvider.getSharedExecutor();
	}

	protected boolean isDisposed() {
		return fDisposed;
	}

	public void dispose() {
		fDisposed = true;
	}

	public int getDeltaFlags(Object event) {
		return IModelDelta.NO_CHANGE;
	}

	public void buildDelta(Object event, VMDelta parent, int nodeOffset, RequestMonitor rm) {
		rm.done();
	}

	public void getContextsForEvent(VMDelta parentDelta, Object event, DataRequestMonitor<IVMContext[]> rm) {
		rm.done(new Status(IStatus.ERROR, DsfUIPlugin.PLUGIN_ID, IStatus.ERROR, "Not implemented", null)); //$NON-NLS-1$
	}

	/** Completes an update that could not be served. */
	protected void handleFailedUpdate(IViewerUpdate update) {
		update.setStatus(new Status(IStatus.ERROR, DsfUIPlugin.PLUGIN_ID, IStatus.ERROR, "Update failed", null)); //$NON-NLS-1$
		update.done();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
