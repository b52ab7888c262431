package com.ti.ccstudio.debug.internal.ui;

import org.eclipse.cdt.debug.ui.IPinProvider;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The handle of a debug context (a thread) that a view is pinned to.
 */
public class CCSPinElementHandle implements IPinProvider.IPinElementHandle {

    private final IWorkbenchPart fPart;
    private final Object fDebugContext;
    private final String fLabel;
    private final IPinProvider.IPinElementColorDescriptor fColorDescriptor;
    private final IPinProvider.IPinModelListener fListener;

    /**
     * All values are fixed when a view is pinned. The label is the thread's display name, and the
     * provider matches threads and colours by it. No equals is defined, so handles compare by
     * identity.
     */
    public CCSPinElementHandle(IWorkbenchPart part, Object debugContext, String label,
            IPinProvider.IPinElementColorDescriptor colorDescriptor, IPinProvider.IPinModelListener listener) {
        fPart = part;
        fDebugContext = debugContext;
        fLabel = label;
        fColorDescriptor = colorDescriptor;
        fListener = listener;
    }

    /**
     * @return the pinned view or editor
     */
    public IWorkbenchPart getWorkbenchPart() {
        return fPart;
    }

    public Object getDebugContext() {
        return fDebugContext;
    }

    public String getLabel() {
        return fLabel;
    }

    public IPinProvider.IPinElementColorDescriptor getPinElementColorDescriptor() {
        return fColorDescriptor;
    }

    /**
     * @return the listener told when the pinned context's selection changes, may be null
     */
    public IPinProvider.IPinModelListener getListener() {
        return fListener;
    }
}
