// Stand-in for CDT DSF's VMViewerUpdate: a viewer update made by a view model to ask one of its nodes; it takes
// element, path and context from the viewer's update and completes a request monitor when done.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.jface.viewers.TreePath;

public class VMViewerUpdate implements IViewerUpdate {

	private final IViewerUpdate fClientUpdate;
	private final Object fElement;
	private final TreePath fElementPath;
	private final Object fViewerInput;
	private final IPresentationContext fPresentationContext;
	private final RequestMonitor fRequestMonitor;
	private IStatus fStatus = Status.OK_STATUS;
	private boolean fCanceled;

	public VMViewerUpdate(IViewerUpdate clientUpdate, RequestMonitor rm) {
		this(clientUpdate.getElementPath(), clientUpdate.getElement(), clientUpdate.getViewerInput(),
				clientUpdate.getPresentationContext(), clientUpdate, rm);
	}

	public VMViewerUpdate(TreePath elementPath, Object element, Object viewerInput,
			IPresentationContext presentationContext, IViewerUpdate clientUpdate, RequestMonitor rm) {
		fClientUpdate = clientUpdate;
		fElementPath = elementPath;
		fElement = element;
		fViewerInput = viewerInput;
		fPresentationContext = presentationContext;
		fRequestMonitor = rm;
	}

	protected RequestMonitor getRequestMonitor() {
		return fRequestMonitor;
	}

	public IPresentationContext getPresentationContext() {
		return fPresentationContext;
	}

	public Object getElement() {
		return fElement;
	}

	public TreePath getElementPath() {
		return fElementPath;
	}

	public Object getViewerInput() {
		return fViewerInput;
	}

	public void setStatus(IStatus status) {
		fStatus = status;
	}

	public IStatus getStatus() {
		return fStatus;
	}

	public void cancel() {
		fCanceled = true;
	}

	public boolean isCanceled() {
		return fCanceled || (fClientUpdate != null && fClientUpdate.isCanceled());
	}

	public void done() {
		if (fStatus != null && !fStatus.isOK()) {
			fRequestMonitor.setStatus(fStatus);
		}
		fRequestMonitor.done();
	}
}
