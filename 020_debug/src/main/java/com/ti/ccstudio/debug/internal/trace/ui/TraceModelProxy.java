/*
 * Keeps a tree viewer in step with one trace manager. Once installed in a viewer, the proxy
 * registers as the manager's change listener. For each data event it builds one delta rooted at
 * the event source, marks the old rows as REMOVED and the new rows as ADDED, and fires it. dispose
 * unregisters the listener before the base class cleanup runs.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceChangeListener;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ITreeModelViewer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.jface.viewers.Viewer;

class TraceModelProxy extends AbstractModelProxy implements ITraceChangeListener {

    TraceModelProxy(ITraceManager traceManager) {
        model = traceManager;
    }

    @Override
	public void initialize(ITreeModelViewer viewer) {
        super.initialize(viewer);

    }

    @Override
	public void installed(Viewer viewer) {
        super.installed(viewer);

        setInstalled(true);

        // Listening starts only after installation, so no delta is fired before a viewer is
        // attached. dispose removes this same registration.
        model.addTraceChangeListener(this);
    }

    @Override
	public synchronized void dispose() {
        // The manager stops calling traceChanged before the base class tears the proxy down.
        model.removeTraceChangeListener(this);

        super.dispose();
    }

    @Override
	public void traceChanged(ITraceEvent event) {
        if (event.getType() != EventType.DATA) {
            // Not interested
            return;
        }

        // Fire a new model delta event
        ModelDelta delta = new ModelDelta(event.getSource(), IModelDelta.NO_CHANGE);
        // Data events must carry ITraceRow arrays as both old and new values. A null array throws
        // NullPointerException in the loop.
        ITraceRow[] data = (ITraceRow[]) event.getOldValue();

        for (int i = 0; i < data.length; i++) {
            delta.addNode(data[i], IModelDelta.REMOVED);
        }

        data = (ITraceRow[]) event.getNewValue();

        for (int i = 0; i < data.length; i++) {
            delta.addNode(data[i], IModelDelta.ADDED);
        }

        // Removals and additions travel in one delta, so the viewer applies them together. For
        // example, 2 old rows and 3 new rows give a root with five child nodes.
        fireModelChanged(delta);
    }

    private final ITraceManager model;
}
