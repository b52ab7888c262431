/*
 * Presentation context for the trace view. Its only extra adapter is the workbench site progress
 * service, taken from the view's site. Every other adapter request returns null.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

class TracePresentationContext
        extends PresentationContext
        implements IAdaptable {

    TracePresentationContext(TraceView traceView) {
        super(traceView);
    }

    @Override
	public Object getAdapter(Class adapter) {
        // Identity comparison, so only that exact interface is served, not a subtype.
        if (adapter == IWorkbenchSiteProgressService.class) {
            return getPart().getSite().getAdapter(adapter);
        }
        return null;
    }
}
