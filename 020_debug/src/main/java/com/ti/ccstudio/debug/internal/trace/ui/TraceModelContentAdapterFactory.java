/*
 * Adapts trace managers for the debug framework's asynchronous viewers. A trace manager asked for
 * a content adapter gets one adapter, created on the first such request and shared by every
 * manager afterwards. Asked for a model proxy factory, it gets this factory, and the viewer then
 * calls createModelProxy to build a new proxy for each element. Any other object or adapter type
 * yields null.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousContentAdapter;

public class TraceModelContentAdapterFactory implements IAdapterFactory, IModelProxyFactory {

    @Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (!(adaptableObject instanceof ITraceManager)) {
            return null;
        }

        if (IAsynchronousContentAdapter.class.isAssignableFrom(adapterType)) {
            // Thread-safe lazy initialization (double-checked locking)
            if (contentAdapter == null) {
                synchronized (this) {
                    if (contentAdapter == null) {
                        contentAdapter = new TraceModelContentAdapter();
                    }
                }
            }
            return contentAdapter;
        }

        // Returning this lets the viewer call createModelProxy below for the same trace manager.
        if (IModelProxyFactory.class.isAssignableFrom(adapterType)) {
            return this;
        }

        return null;
    }

    @Override
	public IModelProxy createModelProxy(Object element, IPresentationContext context) {
        // The cast relies on getAdapter only offering this factory for trace managers, so any
        // other element throws ClassCastException. The presentation context is ignored.
        return new TraceModelProxy((ITraceManager) element);
    }

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IAsynchronousContentAdapter.class, IModelProxyFactory.class };
	}

    /**
     * volatile so that the unlocked null check in getAdapter only ever sees a fully constructed
     * adapter published by another thread.
     */
    private volatile TraceModelContentAdapter contentAdapter;
}
