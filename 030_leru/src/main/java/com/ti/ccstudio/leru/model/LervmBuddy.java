/*
 * Connects this plugin's view-model providers to debug-engine refreshes, viewer update cycles, DSF
 * service events and preferences, and answers which number format a view element uses. Each
 * RefreshHook registers a view name with a thread's debug user. When the engine signals one of
 * four refresh reasons, the hook wraps it in a RefreshEvent and dispatches it on the provider's
 * DSF session. The hooks are kept in refreshHooks, one per thread context. MyViewerUpdateListener
 * holds the newest pending refresh event and marks it as the viewer's update batch begins and
 * completes, or as impossible when it is replaced or dropped. needHandleEvent filters session
 * events against the thread the view shows, and the format helpers map numeric codes to format ids
 * or ask the view's provider for its active format.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IRegisteredView;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.debug.internal.ui.pinclone.PinCloneUtils;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.FormattedValueVMUtil;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ITreeModelViewer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.WorkbenchPart;

// Java utility functions shared by LER view model classes
//
class LervmBuddy {
    // Helper function to hook/unhook to CCS refresh events
    //
    static class RefreshHook implements IObjectEventListener<IRefreshEventData> {
        /**
         * Provider whose DSF session receives the dispatched refresh events.
         */
        private AbstractDMVMProvider vp;
        private ThreadDMContext ctx;
        /**
         * Stays null when the thread had no debug user at construction, so unregister then does
         * nothing.
         */
        private IRegisteredView view;

        /**
         * Registration happens at once under asName, and the listener is attached to the
         * refresh-with-reason event. Each hook must later get unregister(), or it keeps receiving
         * events.
         */
        RefreshHook(AbstractDMVMProvider provider, ThreadDMContext threadCtx, String asName) {
            vp = provider;
            ctx = threadCtx;

            IDspUser dspuser = ctx.getUser();
            if (dspuser != null) {
                view = dspuser.registerViewForRefresh(asName);
                view.onRefreshWithReason().addIObjectEventListener(this);
            }
        }

        /**
         * The listener is detached before the registered view is disposed. Any exception from
         * dispose is swallowed, so callers can clear their hook map regardless.
         */
        void unregister() {
            if (view != null) {
                view.onRefreshWithReason().removeIObjectEventListener(this);
                try {
                    view.dispose();
                } catch (Exception ignored) { }
            }
        }

        @Override
        public void onEvent(IRefreshEventData data) {
            // Reasons other than ProbePointHit, UserRequested, TargetWrite and TargetConnected are
            // dropped without dispatch.
            if (data == null)
                return;
            IRefreshEventData.RefreshReason rr = data.getReasonForRefresh();
            if (IRefreshEventData.RefreshReason.ProbePointHit.equals(rr)  || IRefreshEventData.RefreshReason.UserRequested.equals(rr)
                 || IRefreshEventData.RefreshReason.TargetWrite.equals(rr) || IRefreshEventData.RefreshReason.TargetConnected.equals(rr)) {
                RefreshEvent e = new RefreshEvent(vp, ctx, data);

                // Probe point hits and user requests start a refresh transaction
                if (IRefreshEventData.RefreshReason.ProbePointHit.equals(rr) || IRefreshEventData.RefreshReason.UserRequested.equals(rr)) {
                    // Only probe-point hits and user requests open a refresh transaction on the
                    // debug user. TargetWrite and TargetConnected events are dispatched without
                    // one.
                    IDspUser dspuser = ctx.getUser();
                    if (dspuser != null)
                        e.setTransaction(dspuser.beginRefresh());
                }
                // emptytable is passed as the service-event properties, so no property-based
                // filter applies to these events.
                vp.getSession().dispatchEvent(e, emptytable);
            }
        }
    }
    /**
     * At most one hook per thread context is kept here, because every add path checks for an
     * existing entry first. Map access is not synchronized.
     */
    protected Map<ThreadDMContext, RefreshHook> refreshHooks = new HashMap<>();

    // Helper function to see if we can manage to track UI updates with a few events
    //
    static class MyViewerUpdateListener implements IViewerUpdateListener {
        /**
         * Holds at most one event, because purgeOldEvents clears the list before adding and
         * viewerUpdatesComplete empties it.
         */
        private ArrayList<IRefreshEvent> events = new ArrayList<>();

        /**
         * Set and cleared by addViewerUpdateListener and removeViewerUpdateListener, so double
         * registration and double removal are skipped.
         */
        boolean listening = false;

        /**
         * Adding replaces rather than queues. If event A is pending and B arrives, A is marked
         * update-impossible and the list becomes [B].
         */
        void addEvent(IRefreshEvent e) {
            purgeOldEvents(e);
        }

        void purgeOldEvents(IRefreshEvent newevent) {
            IRefreshEvent[] local;
            synchronized(events) {
                // A snapshot is taken and the list cleared under the lock. The old events are
                // marked afterwards, outside the lock.
                local = events.toArray(new IRefreshEvent[events.size()]);
                events.clear();
                if (newevent != null)
                    events.add(newevent);
            }

            // Do not call synchronized code inside a synchronized block, as this may
            // arrive at a deadlock state
            //
            for (IRefreshEvent evt:local) {
                evt.markUpdateImpossible();
            }
        }
        /**
         * Passing null empties the list and marks any remaining event impossible, so nothing is
         * left waiting for an update end.
         */
        void dispose() {
            // In case we still have something to dispose of
            purgeOldEvents(null);
        }

        @Override
        public void viewerUpdatesBegin() {
            // Begin is only marked here; the event stays held until viewerUpdatesComplete consumes
            // it.
            synchronized(events) {
                for (IRefreshEvent e : events)
                    e.markUpdateBegin();
            }
        }

        @Override
        public void viewerUpdatesComplete() {
            IRefreshEvent[] local;

            synchronized(events) {
                // The held event is consumed on the first completed batch. It gets markUpdateEnd,
                // and if it still reports needTrackUpdate it is marked impossible instead of
                // waiting for another batch.
                local = events.toArray(new IRefreshEvent[events.size()]);
                events.clear();
            }

            // Run the loop outside the synchronized code
            for (IRefreshEvent e : local) {
                e.markUpdateEnd();
                // If we're unable to track the update with a few events,
                // just immediately mark it as impossible.
                if (e.needTrackUpdate())
                    e.markUpdateImpossible();
            }
        }

        /**
         * Per-update callbacks are left empty; only the batch begin and complete callbacks drive
         * the events.
         */
        @Override
        public void updateStarted(IViewerUpdate update) {
        }
        @Override
        public void updateComplete(IViewerUpdate update) {
        }
    }

    // Add a refresh hook -- duplicate will be ignored
    // if hook already exists
    //
    void addRefreshHook(AbstractDMVMProvider vp, IPresentationContext presctx, ThreadDMContext ctx) {
        // Threads without a debug user get no hook. If a hook already exists it is kept, so the
        // view title from the first call stays registered.
        IDspUser dspUser = ctx.getUser();
        if (dspUser == null)
            return;
        RefreshHook hook = refreshHooks.get(ctx);
        if (hook == null) {
            String asName = getViewTitle(presctx);
            if (asName == null)
                return;
            refreshHooks.put(ctx, new RefreshHook(vp, ctx, asName));
        }
    }
    void removeRefreshHook(ThreadDMContext ctx) {
        RefreshHook hook = refreshHooks.remove(ctx);
        if (hook == null)
            return;
        hook.unregister();
    }
    /**
     * Returns at once when the session or service is null. Otherwise the hooks are created later,
     * in the callback on the session executor, after this method has returned.
     */
    void addRefreshHooks(final AbstractDMVMProvider vp, final IPresentationContext presctx, DsfSession session, ApplicationService svc) {
        if (session == null)
            return;
        if (svc == null)
            return;

        svc.getVisibleThreads(new DataRequestMonitor<ThreadDMContext[]>(session.getExecutor(), null) {
            @Override
            protected void handleSuccess() {
                ThreadDMContext[] threadctxs = getData();

                // One title is computed for all threads. If it is null, no hook is added for any
                // of them.
                String asName = getViewTitle(presctx);
                if (asName == null)
                    return;

                for (int i=0; i < threadctxs.length; ++i) {
                    IDspUser dspUser = threadctxs[i].getUser();
                    if (dspUser != null) {
                        RefreshHook hook = refreshHooks.get(threadctxs[i]);
                        if (hook == null)
                            refreshHooks.put(threadctxs[i], new RefreshHook(vp, threadctxs[i], asName));
                    }
                }
            }
        });
    }
    void removeRefreshHooks() {
        if (refreshHooks.isEmpty())
            return;

        Collection<RefreshHook> hooks = refreshHooks.values();
        Iterator<RefreshHook> it = hooks.iterator();
        while (it.hasNext()) {
            RefreshHook hook = it.next();
            hook.unregister();
        }
        // Clearing comes after every hook is unregistered, because unregister relies on each
        // hook's own view reference.
        refreshHooks.clear();
    }

    // Helper function to add / remove DSF event listener from session dispatch thread
    //
    static void addDsfRefreshInSessionThread(final Object dsflistener, final DsfSession session) {
        if (session == null)
            return;
        // Runs on the calling thread, with no filter, and only while the session is active.
        if (session.isActive())
            session.addServiceEventListener(dsflistener, null);
    }
    static void removeDsfRefresh(final Object dsflistener, final DsfSession session) {
        if (session == null)
            return;
        // Run removal inside the session dispatch thread.
        try {
            // Removal runs later on the session executor, and isActive is rechecked there because
            // the session may shut down in between.
            session.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (session.isActive())
                                session.removeServiceEventListener(dsflistener);
                        }
                    }
                );
        } catch (RejectedExecutionException e) {
            // Ignored: the dispatch thread is terminated, so we expect we already have
            // removed our dsf listeners.
        }
    }

    // Helper function to add / remove self to receive end-view updates
    //
    static void addViewerUpdateListener(final MyViewerUpdateListener vulistener, final IPresentationContext ctx) {
        // Returns early when already registered, so one listener is never attached twice to a
        // viewer.
        if (vulistener.listening)
            return;
        final IWorkbenchPart part = ctx.getPart();
        // Only a debug view whose viewer is an ITreeModelViewer is supported. Otherwise listening
        // stays false, and a later remove is a no-op.
        if (part instanceof IDebugView) {
            final Viewer viewer = ((IDebugView) part).getViewer();
            if (viewer instanceof ITreeModelViewer) {
                ITreeModelViewer tmv = (ITreeModelViewer) viewer;
                tmv.addViewerUpdateListener(vulistener);
                vulistener.listening = true;
            }
        }
    }
    static void removeViewerUpdateListener(final MyViewerUpdateListener vulistener, final IPresentationContext ctx) {
        if (!vulistener.listening)
            return;
        final IWorkbenchPart part = ctx.getPart();
        if (part instanceof IDebugView) {
            final Viewer viewer = ((IDebugView) part).getViewer();
            if (viewer instanceof ITreeModelViewer) {
                ITreeModelViewer tmv = (ITreeModelViewer) viewer;

                tmv.removeViewerUpdateListener(vulistener);
                // Disposing marks any held refresh event impossible, so it does not wait on a
                // viewer it is no longer attached to.
                vulistener.dispose();
                vulistener.listening = false;
            }
        }
    }

    /**
     * Returns null as soon as the context, its part or the part's site is missing.
     */
    static ThreadDMContext getThreadDMContext(IPresentationContext ctx) {
        if (ctx == null)
            return null;
        IWorkbenchPart part = ctx.getPart();
        if (part == null)
            return null;
        IWorkbenchPartSite site = part.getSite();
        if (site == null)
            return null;
        return getThreadDMContext(site);
    }
    static ThreadDMContext getThreadDMContext(IWorkbenchPartSite site) {
        // The site's debug context counts only when it is a VM context wrapping a DM context. The
        // nearest ThreadDMContext ancestor is returned, or null if there is none.
        IAdaptable a = DebugUITools.getPartDebugContext(site);
        if (a instanceof IDMVMContext) {
            IDMContext x = ((IDMVMContext) a).getDMContext();
            ThreadDMContext ctx = DMContexts.getAncestorOfType(x, ThreadDMContext.class);
            if (ctx != null)
                return ctx;
        }
        return null;
    }
    // Decide whether an event should be handled by the view
    //
    static boolean needHandleEvent(Object event, boolean isDisposed, IPresentationContext ctx, boolean delayEventHandleForViewUpdate, IRunControl runsvc) {
        // If we are disposed, do not let this event through
        if (isDisposed) {
            // A disposed view rejects every event. A refresh event is also marked impossible so
            // its update tracking can finish.
            if (event instanceof IRefreshEvent) {
                ((IRefreshEvent)event).markUpdateImpossible();
            }
            return false;
        }

        // With no presentation context, part or site to compare against, the event is let through.
        if (ctx == null)
            return true;
        IWorkbenchPart part = ctx.getPart();
        if (part == null)
            return true;
        IWorkbenchPartSite site = part.getSite();
        if (site == null)
            return true;

        // It's intentionally okay with "a" being null (non VM context)
        IAdaptable a = DebugUITools.getPartDebugContext(site);
        // dmctx stays null for a non-VM debug context; the thread match is then skipped and the
        // event passes.
        IDMContext dmctx = null;
        if (a instanceof IDMVMContext)
            dmctx = ((IDMVMContext) a).getDMContext();

        if (event instanceof IDMEvent) {
            IDMContext evtctx = ((IDMEvent) event).getDMContext();
            // An IDMEvent with no context cannot be matched, so it is accepted.
            if (evtctx == null)
                return true;
            if (event instanceof IRunControl.ISuspendedDMEvent) {
                // We try hard to specially handle single stepping
                if (!delayEventHandleForViewUpdate) {
                    // Unless delayed handling is requested, a suspend that arrives while the run
                    // control is stepping is rejected. So is one arriving while the stepping
                    // controller still has queued steps: a pending count of 2 gives false.
                    IRunControl.IExecutionDMContext exectx = ((IRunControl.ISuspendedDMEvent) event).getDMContext();
                    if (runsvc != null  &&  runsvc.isStepping(exectx))
                        return false;
                    SteppingController sc = exectx != null ? exectx.getAdapter(SteppingController.class) : null;
                    if (sc != null  &&  sc.getPendingStepCount(exectx) > 0)
                        return false;
                }
                // Match against the view's thread.
                if (dmctx != null) {
                    // Accepted only when the event's context equals the thread of the view's debug
                    // context. If there is no thread ancestor, x is null and equals returns false.
                    ThreadDMContext x = DMContexts.getAncestorOfType(dmctx, ThreadDMContext.class);
                    return evtctx.equals(x);
                }
            }
        }
        else if (event instanceof IRefreshEvent) {
            IDMContext evtctx = ((IRefreshEvent) event).getDMContext();
            if (dmctx != null) {
                ThreadDMContext x = DMContexts.getAncestorOfType(dmctx,  ThreadDMContext.class);
                // A mismatched refresh event never reaches the viewer, so it is marked impossible
                // here to let its update tracking advance.
                boolean rc = evtctx.equals(x);
                if (!rc) {
                    // This refresh event will not be transmitted down into the viewer,
                    // so let's make sure we don't prevent the update state machine
                    // from advancing
                    ((IRefreshEvent) event).markUpdateImpossible();
                }
                return rc;
            }
        }
        // Every other event type, and any refresh event when the view has no DM context, passes.
        return true;
    }

    static void addPreferenceListener(IEclipsePreferences.IPreferenceChangeListener l, String nodeid) {
        if (l == null)
            return;
        // Listeners go on the instance-scope node named nodeid, and a null listener is ignored.
        // Removal must use the same node id to detach it.
        IEclipsePreferences ep = InstanceScope.INSTANCE.getNode(nodeid);
        if (ep != null)
            ep.addPreferenceChangeListener(l);
    }
    static void removePreferenceListener(IEclipsePreferences.IPreferenceChangeListener l, String nodeid) {
        if (l == null)
            return;
        IEclipsePreferences ep = InstanceScope.INSTANCE.getNode(nodeid);
        if (ep != null)
            ep.removePreferenceChangeListener(l);
    }

    /**
     * A String is parsed as a decimal int and an Integer is unboxed, both then mapped by the int
     * overload. For example "4" gives "HEX.Format", while "x", null or any other type gives null.
     */
    static String translateCdifmt(Object cdifmt) {
        if (cdifmt instanceof String) {
            try {
                return translateCdifmt(Integer.parseInt((String)cdifmt));
            } catch (NumberFormatException e) { }
        } else if (cdifmt instanceof Integer)
            return translateCdifmt(((Integer) cdifmt).intValue());
        return null;
    }
    // Return a format id from a CDIFmt value
    //
    static String translateCdifmt(int cdifmt) {
        // Codes map as 0 natural, 1 decimal, 2 binary, 3 octal, 4 hex and 5 float scientific. Any
        // other value, such as 7 or -1, falls back to natural.
        if (cdifmt==0)
            return "NATURAL.Format";
        if (cdifmt==4)
            return "HEX.Format";
        if (cdifmt==1)
            return "DECIMAL.Format";
        if (cdifmt==2)
            return "BINARY.Format";
        if (cdifmt==3)
            return "OCTAL.Format";
        if (cdifmt==5)
            return "Float Scientific";
        // A default catch-all
        return "NATURAL.Format";
    }

    /**
     * The session comes from the DM context's session id; without one the result is null. The
     * query runs on that session's executor while the caller blocks.
     */
    static String queryElementFormat(final IElementFormatProvider provider, final IPresentationContext presCtx, final IVMContext ctx) {
        DsfSession session = null;
        if (ctx instanceof IDMVMContext) {
            IDMContext dmctx = ((IDMVMContext) ctx).getDMContext();
            if (dmctx != null)
                session = DsfSession.getSession(dmctx.getSessionId());
        }
        if (session == null)
            return null;

        Query<String> query = new Query<String>() {
            @Override
            protected void execute(final DataRequestMonitor<String> rm) {
                // Viewer input stays null when the part is not a debug view or has no viewer.
                Object viewerInput = null;
                IWorkbenchPart part = presCtx.getPart();
                if (part instanceof IDebugView) {
                    Viewer viewer = ((IDebugView) part).getViewer();
                    if (viewer != null)
                        viewerInput = viewer.getInput();
                }

                // The element is passed as a one-item tree path. The inner monitor runs
                // immediately, copies the format into rm on success, and has rm as its parent for
                // any error.
                provider.getActiveFormat(presCtx, ctx.getVMNode(), viewerInput, new TreePath(new Object[] { ctx }),
                    new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), rm) {
                      @Override
                      protected void handleSuccess() {
                          rm.setData(getData());
                          super.handleSuccess();
                      }
                    });
            }
        };

        session.getExecutor().execute(query);

        try {
            // The caller waits at most 5000 ms. An interrupt, a failed query or a timeout all
            // yield null, which queryFormat treats as "no element format".
            return query.get(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException exc) {
            return null;
        }
    }
    // Querying the underlying view for active format
    // The format is asked from the view's element format provider; if none is
    // available, the preferred format of the presentation context is used.
    //
    static String queryFormat(IVMContext ctx) {
        // A null answer from the element provider, whether from a missing session, failure or
        // timeout, falls back to the presentation context's preferred format.
        String formatId = null;
        IVMProvider vmprovider = ctx.getVMNode().getVMProvider();
        IPresentationContext presCtx = vmprovider.getPresentationContext();
        if (vmprovider instanceof IElementFormatProvider)
            formatId = queryElementFormat((IElementFormatProvider) vmprovider, presCtx, ctx);
        if (formatId == null)
            formatId = FormattedValueVMUtil.getPreferredFormat(presCtx);
        return formatId;
    }

    // As Window->Show View gives us pinned view only, manually add back pin clone
    //
    static String getViewTitle(IPresentationContext ctx) {
        // Used as the view name under which refresh hooks are registered, so pinned clones of one
        // view get distinct names.
        if (ctx == null)
            return null;
        IWorkbenchPart part = ctx.getPart();
        if (part == null)
            return null;

        IWorkbenchPartSite site = part.getSite();
        if (site instanceof IViewSite) {
            if (part instanceof WorkbenchPart) {
                String s2 = ((IViewSite) site).getSecondaryId();
                // For a view with a non-empty secondary id, the decoded clone id is appended. For
                // example, part name "Registers" with decoded id "2" gives "Registers <2>", unless
                // the name already contains that tag.
                if (s2 != null  &&  s2.length() > 0) {
                    s2 = PinCloneUtils.decodeClonedPartSecondaryId(s2);

                    String tag = new StringBuilder(" <").append(s2).append(">").toString();
                    String name = ((WorkbenchPart)part).getPartName();
                    if (! name.contains(tag))
                        return new StringBuilder(name).append(tag).toString();
                }
            }
        }
        // Views without a secondary id, and parts that are not view parts, use the part's own
        // title.
        return part.getTitle();
    }

    /**
     * A shared zero-capacity properties table, passed to every refresh-event dispatch.
     */
    static final Hashtable<String, String> emptytable = new Hashtable<>(0);
    static final String lermId = "com.ti.ccstudio.lerm"; //$NON-NLS-1$
}
