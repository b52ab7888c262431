package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.debug.ui.IPinProvider;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Pins views to a thread (a CPU) of a debug session, so the view keeps showing that thread while
 * another one is selected in the Debug view. Each pinned thread gets its own colour.
 */
public class CCSPinProvider implements IPinProvider {

    /** The handles of all sessions' pinned views */
    private static final List<CCSPinElementHandle> gsPinnedHandles = new CopyOnWriteArrayList<CCSPinElementHandle>();

    private final DsfSession fSession;

    public CCSPinProvider(DsfSession session) {
        fSession = session;
    }

    /**
     * @return the handles of all the pinned views
     */
    public static List<IPinProvider.IPinElementHandle> getPinnedHandles() {
        // This is a copy, so callers can't add to or remove from the registry through it.
        return new ArrayList<IPinProvider.IPinElementHandle>(gsPinnedHandles);
    }

    /**
     * Tells the views pinned to the named thread that the thread's selection is now the candidate.
     *
     * @param threadName the thread's display name
     * @param candidate the new selection
     */
    public static void invalidateSelection(String threadName, Object candidate) {
        // Threads are matched by display name. Handles without a listener are skipped.
        for (CCSPinElementHandle handle : gsPinnedHandles) {
            if (handle.getLabel().equals(threadName) && handle.getListener() != null) {
                handle.getListener().modelChanged(new StructuredSelection(candidate));
            }
        }
    }

    public boolean isPinnable(IWorkbenchPart part, Object debugContext) {
        return part instanceof IViewPart && getThread(debugContext) != null;
    }

    public IPinElementHandle pin(IWorkbenchPart part, Object debugContext, IPinModelListener listener) {
        ThreadDMContext thread = getThread(debugContext);
        // Without a thread, the context's own string stands as the label.
        String label = thread != null ? thread.getDisplayName() : String.valueOf(debugContext);
        CCSPinElementHandle handle = new CCSPinElementHandle(part, debugContext, label, getColor(label), listener);
        // The colour is chosen before the handle joins the list, so the new handle doesn't count
        // against itself.
        gsPinnedHandles.add(handle);
        return handle;
    }

    public void unpin(IWorkbenchPart part, IPinElementHandle handle) {
        // Only the same instance that pin returned is removed.
        gsPinnedHandles.remove(handle);
    }

    public boolean isPinnedTo(Object debugContext, IPinElementHandle handle) {
        ThreadDMContext thread = getThread(debugContext);
        // This matches by display name, not by context, so any context within that thread counts
        // as pinned to it.
        return thread != null && thread.getDisplayName().equals(handle.getLabel());
    }

    /**
     * Unpins the views pinned to this session's threads.
     */
    public void dispose() {
        // Removing inside the loop is allowed because a CopyOnWriteArrayList iterates over a
        // snapshot.
        for (CCSPinElementHandle handle : gsPinnedHandles) {
            Object context = handle.getDebugContext();
            if (context instanceof IDMVMContext
                    && fSession.getId().equals(((IDMVMContext) context).getDMContext().getSessionId())) {
                gsPinnedHandles.remove(handle);
            }
        }
    }

    private static ThreadDMContext getThread(Object debugContext) {
        if (debugContext instanceof IDMVMContext) {
            IDMContext dmc = ((IDMVMContext) debugContext).getDMContext();
            return DMContexts.getAncestorOfType(dmc, ThreadDMContext.class);
        }
        return null;
    }

    /**
     * A thread keeps the colour of a view already pinned to it; a new thread gets the first colour
     * no pinned thread has.
     */
    private static IPinElementColorDescriptor getColor(String label) {
        boolean[] used = new boolean[ICCSPinElementColorDescriptor.DEFAULT_COLOR_COUNT];
        for (CCSPinElementHandle handle : gsPinnedHandles) {
            int color = handle.getPinElementColorDescriptor().getOverlayColor();
            if (handle.getLabel().equals(label)) {
                return handle.getPinElementColorDescriptor();
            }
            // Colours outside the table's range are ignored rather than indexed.
            if (color >= 0 && color < used.length) {
                used[color] = true;
            }
        }
        int color = 0;
        // The search stops at the last index, so once every colour is taken the last one is
        // reused. With 0 and 1 taken and 2 free, 2 is given.
        while (color < used.length - 1 && used[color]) {
            color++;
        }
        // The colour is copied into a final local so the anonymous descriptor can capture it.
        final int overlayColor = color;
        return new ICCSPinElementColorDescriptor() {
            public int getOverlayColor() {
                return overlayColor;
            }

            public ImageDescriptor getToolbarIconDescriptor() {
                return null;
            }
        };
    }
}
