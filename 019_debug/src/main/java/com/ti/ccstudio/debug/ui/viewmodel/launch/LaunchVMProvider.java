/*
 * Builds the Debug view's node tree for one DSF session and keeps it current. The constructor
 * wires the node types and registers with the platform's debug event and launch listeners, and
 * dispose removes both registrations. Platform events whose source is a launch reach the nodes
 * through handleEvent, as does every launch that is added, changed, removed or terminated, each
 * one as a CHANGE debug event. Thread and frame nodes fetch their children asynchronously from
 * session services on the session executor. They finish each viewer update through a request
 * monitor, and fail the update when a service or context is absent.
 */
package com.ti.ccstudio.debug.ui.viewmodel.launch;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.AbstractContainerVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.FullStackRefreshEvent;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * The view model of the Debug view for a debug session: the launch, below it the session's
 * containers (groups of CPUs) and their threads (the CPUs), nested as deep as the groups go,
 * and below each thread its stack frames.
 * Debug events and launch changes are passed to the nodes, which turn them into deltas.
 */
@SuppressWarnings("restriction")
public class LaunchVMProvider extends AbstractDMVMProvider implements IDebugEventSetListener, ILaunchesListener2 {

    public LaunchVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext, DsfSession session) {
        super(adapter, presentationContext, session);

        // The launch node becomes the root of the node hierarchy the viewer walks.
        IRootVMNode launchNode = new CCSLaunchVMNode(this);
        setRootNode(launchNode);

        // The launch and each container (group) hold containers and threads (CPUs).
        IVMNode containerNode = new CCSContainerVMNode(this, getSession());
        IVMNode threadNode = new ThreadVMNode(this, getSession());
        addChildNodes(launchNode, new IVMNode[] { containerNode, threadNode });
        // The container node lists itself as a child, so groups nest to any depth, and at each
        // level both subgroups and CPUs can appear.
        addChildNodes(containerNode, new IVMNode[] { containerNode, threadNode });
        // Only thread nodes carry frames; containers never list frames directly.
        addChildNodes(threadNode, new IVMNode[] { new StackFrameVMNode(this, getSession()) });

        // Both handlers return early once the provider is disposed, and dispose undoes these two
        // registrations.
        DebugPlugin.getDefault().addDebugEventListener(this);
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    }

    /**
     * Called by the platform with a batch of events; only events whose source is a launch are
     * passed on.
     */
    public void handleDebugEvents(final DebugEvent[] events) {
        if (isDisposed()) {
            return;
        }
        for (DebugEvent event : events) {
            if (event.getSource() instanceof ILaunch) {
                handleEvent(event);
            }
        }
    }

    public void launchesAdded(ILaunch[] launches) {
        handleLaunchesEvent(launches);
    }

    public void launchesChanged(ILaunch[] launches) {
        handleLaunchesEvent(launches);
    }

    public void launchesRemoved(ILaunch[] launches) {
        handleLaunchesEvent(launches);
    }

    public void launchesTerminated(ILaunch[] launches) {
        handleLaunchesEvent(launches);
    }

    /**
     * Each launch is wrapped in a CHANGE debug event, so all four launch notifications take the
     * same handleEvent path as platform debug events; an empty array does nothing.
     */
    private void handleLaunchesEvent(ILaunch[] launches) {
        if (isDisposed()) {
            return;
        }
        for (ILaunch launch : launches) {
            handleEvent(new DebugEvent(launch, DebugEvent.CHANGE));
        }
    }

    /**
     * The threads (CPUs) of a container, or of the application when the parent is the launch,
     * labelled with their names.
     */
    static class ThreadVMNode extends AbstractContainerVMNode {

        ThreadVMNode(AbstractDMVMProvider provider, DsfSession session) {
            super(provider, session);
        }

        @Override
        protected void updateElementsInSessionThread(final IChildrenUpdate update) {
            // The application service supplies the threads; without it the viewer update is failed
            // rather than left pending.
            ApplicationService appService = getServicesTracker().getService(ApplicationService.class);
            if (appService == null) {
                handleFailedUpdate(update);
                return;
            }
            // The nearest container in the element path gives the group whose CPUs are listed.
            IVurtualDMContainer container = findDmcInPath(update.getViewerInput(), update.getElementPath(),
                    ContainerXDMContext.class);
            int count = update.getElementPath().getSegmentCount();
            // With no container in the path and the launch as the last segment, the threads come
            // from the application context; for example, a path holding just the launch lists the
            // application's threads directly under it.
            if (container == null && count > 0 && update.getElementPath().getSegment(count - 1) instanceof CCSLaunch) {
                container = appService.getApplcationDMContext();
            }
            if (container == null) {
                handleFailedUpdate(update);
                return;
            }
            // The monitor runs on the session executor and is tied to the update: on failure the
            // update is failed, otherwise the returned contexts become view-model elements and the
            // update is marked done.
            appService.getVisibleThreads(container,
                    new ViewerDataRequestMonitor<ThreadDMContext[]>(getSession().getExecutor(), update) {
                        @Override
                        protected void handleCompleted() {
                            if (!isSuccess()) {
                                handleFailedUpdate(update);
                                return;
                            }
                            fillUpdateWithVMCs(update, getData());
                            update.done();
                        }
                    });
        }

        @Override
        protected void updatePropertiesInSessionThread(IPropertiesUpdate[] updates) {
            for (IPropertiesUpdate update : updates) {
                ThreadDMContext thread = findDmcInPath(update.getViewerInput(), update.getElementPath(),
                        ThreadDMContext.class);
                if (thread != null) {
                    // Set before delegating to the superclass with the same updates; an element
                    // whose path holds no thread context gets no name here.
                    update.setProperty("name", thread.getDisplayName()); //$NON-NLS-1$
                }
            }
            super.updatePropertiesInSessionThread(updates);
        }

        /** The thread of an event on it or on one of its frames, for the frames' changes. */
        @Override
        public void getContextsForEvent(VMDelta parentDelta, Object event, DataRequestMonitor<IVMContext[]> rm) {
            // For a DM event whose context has a thread ancestor, the delta is rooted at that
            // single thread's element; any other event falls back to the superclass's choice of
            // contexts.
            ThreadDMContext thread = event instanceof IDMEvent<?>
                    ? DMContexts.getAncestorOfType(((IDMEvent<?>) event).getDMContext(), ThreadDMContext.class) : null;
            if (thread == null) {
                super.getContextsForEvent(parentDelta, event, rm);
                return;
            }
            rm.done(new IVMContext[] { createVMContext(thread) });
        }
    }

    /**
     * The stack frames of a thread (the CPU), from the stack service, labelled with their
     * function and address; they are read again when the thread suspends or resumes.
     */
    static class StackFrameVMNode extends AbstractContainerVMNode {

        StackFrameVMNode(AbstractDMVMProvider provider, DsfSession session) {
            super(provider, session);
        }

        @Override
        protected void updateElementsInSessionThread(final IChildrenUpdate update) {
            // Both the stack service and a thread in the element path are needed; if either is
            // missing, the update fails.
            IStack stack = getServicesTracker().getService(IStack.class);
            ThreadDMContext thread = findDmcInPath(update.getViewerInput(), update.getElementPath(),
                    ThreadDMContext.class);
            if (stack == null || thread == null) {
                handleFailedUpdate(update);
                return;
            }
            stack.getFrames(thread,
                    new ViewerDataRequestMonitor<IStack.IFrameDMContext[]>(getSession().getExecutor(), update) {
                        @Override
                        protected void handleCompleted() {
                            // A null frame array also counts as failure, so fillUpdateWithVMCs
                            // never receives null.
                            if (!isSuccess() || getData() == null) {
                                handleFailedUpdate(update);
                                return;
                            }
                            fillUpdateWithVMCs(update, getData());
                            update.done();
                        }
                    });
        }

        @Override
        protected void updatePropertiesInSessionThread(IPropertiesUpdate[] updates) {
            for (IPropertiesUpdate update : updates) {
                FrameDMContext frame = findDmcInPath(update.getViewerInput(), update.getElementPath(),
                        FrameDMContext.class);
                if (frame != null) {
                    // The label is the function name, then "() at ", then the frame's address
                    // string; a frame in function main reads "main() at " followed by its address.
                    update.setProperty("name", frame.getFrameData().getFunction() + "() at " //$NON-NLS-1$ //$NON-NLS-2$
                            + frame.getFrameData().getAddressAsString());
                }
            }
            super.updatePropertiesInSessionThread(updates);
        }

        @Override
        public int getDeltaFlags(Object event) {
            // A suspend asks for new content, expansion and selection; a resume or a full refresh
            // only re-reads the frames; any other event is left to the superclass.
            if (event instanceof IRunControl.ISuspendedDMEvent) {
                return IModelDelta.CONTENT | IModelDelta.EXPAND | IModelDelta.SELECT;
            }
            if (event instanceof IRunControl.IResumedDMEvent || event instanceof FullStackRefreshEvent) {
                return IModelDelta.CONTENT;
            }
            return super.getDeltaFlags(event);
        }

        /**
         * The thread's frames are read again; when it suspended, the thread is expanded (with the
         * containers above it) and its top frame selected and revealed, as the platform's Debug view
         * expects of a launch view model.
         */
        @Override
        public void buildDelta(Object event, final VMDelta parentDelta, final int nodeOffset, final RequestMonitor rm) {
            // Events whose flags lack CONTENT get the superclass's delta handling.
            int flags = getDeltaFlags(event);
            if ((flags & IModelDelta.CONTENT) == 0) {
                super.buildDelta(event, parentDelta, nodeOffset, rm);
                return;
            }
            // CONTENT on the parent, which is the thread's delta, makes the viewer re-read the
            // thread's frames.
            parentDelta.setFlags(parentDelta.getFlags() | IModelDelta.CONTENT);
            // The event is treated as a DM event here, and the thread is taken from its context.
            final ThreadDMContext thread = DMContexts.getAncestorOfType(((IDMEvent<?>) event).getDMContext(),
                    ThreadDMContext.class);
            // A resume or refresh ends at the content change; selection also needs a thread to
            // fetch frames for.
            if ((flags & IModelDelta.SELECT) == 0 || thread == null) {
                rm.done();
                return;
            }
            // EXPAND goes on the thread's delta and on every delta above it up to the root, so
            // enclosing containers open to show the selected frame.
            for (VMDelta d = parentDelta; d != null; d = d.getParentDelta()) {
                d.setFlags(d.getFlags() | IModelDelta.EXPAND);
            }
            // The stack service is looked up and queried on the session executor, and rm is
            // completed on every path so the delta build always finishes.
            getSession().getExecutor().execute(new DsfRunnable() {
                public void run() {
                    IStack stack = getServicesTracker().getService(IStack.class);
                    if (stack == null) {
                        rm.done();
                        return;
                    }
                    stack.getFrames(thread,
                            new DataRequestMonitor<IStack.IFrameDMContext[]>(getSession().getExecutor(), rm) {
                                @Override
                                protected void handleCompleted() {
                                    // On a failed read or an empty frame list, the delta keeps
                                    // only its content and expansion flags.
                                    if (isSuccess() && getData() != null && getData().length > 0) {
                                        // the viewer finds the frame to select among the thread's children
                                        parentDelta.setChildCount(nodeOffset + getData().length);
                                        // The top frame, at index 0, is added at the node offset;
                                        // with three frames at offset 0, the child count becomes 3
                                        // and frame 0 is selected and revealed.
                                        parentDelta.addNode(createVMContext(getData()[0]), nodeOffset,
                                                IModelDelta.SELECT | IModelDelta.REVEAL | IModelDelta.STATE);
                                    }
                                    rm.done();
                                }
                            });
                }
            });
        }
    }

    @Override
    public void dispose() {
        // Removes the two registrations made in the constructor before the superclass's own
        // disposal.
        DebugPlugin.getDefault().removeDebugEventListener(this);
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        super.dispose();
    }
}
