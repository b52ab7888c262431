// Stand-in for CDT DSF's VMDelegatingPropertiesUpdate: a properties update that puts its values into another
// update and completes a request monitor instead of that update.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.TreePath;

public class VMDelegatingPropertiesUpdate implements IPropertiesUpdate {

	private final IPropertiesUpdate fDelegate;
	private final RequestMonitor fRequestMonitor;

	public VMDelegatingPropertiesUpdate(IPropertiesUpdate delegate, RequestMonitor rm) {
		fDelegate = delegate;
		fRequestMonitor = rm;
	}

	public Set<String> getProperties() {
		return fDelegate.getProperties();
	}

	public void setProperty(String property, Object value) {
		fDelegate.setProperty(property, value);
	}

	public void setAllProperties(Map<String, Object> properties) {
		fDelegate.setAllProperties(properties);
	}

	public IPresentationContext getPresentationContext() {
		return fDelegate.getPresentationContext();
	}

	public Object getElement() {
		return fDelegate.getElement();
	}

	public TreePath getElementPath() {
		return fDelegate.getElementPath();
	}

	public Object getViewerInput() {
		return fDelegate.getViewerInput();
	}

	public void setStatus(IStatus status) {
		fDelegate.setStatus(status);
	}

	public IStatus getStatus() {
		return fDelegate.getStatus();
	}

	public void done() {
		fRequestMonitor.done();
	}

	public void cancel() {
		fDelegate.cancel();
	}

	public boolean isCanceled() {
		return fDelegate.isCanceled();
	}
}
