/*
 * Supplies the Target Status view's tree content and keeps per-thread status indicators in step
 * with the debugger. A thread-start event builds a TargetContext for the thread, and for a
 * processor reached through a router the router's own context is built first. A background job
 * then resolves the indicator list from the XML parser into register IDs and requests asynchronous
 * register reads. Each read result is decoded against mask/value attributes into icon text,
 * tooltip and image, and a per-thread UpdateJob tells listeners to redraw. The tree itself is
 * built on a background thread from the target configuration file remembered at application start,
 * and no status work happens until at least one listener is registered.
 */
package com.ti.ccstudio.debug.ui.targetStatus.view;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.debug.ui.targetStatus.IUpdateStatusHandler;
import com.ti.ccstudio.debug.ui.targetStatus.RouterAccessXMLParser;
import com.ti.ccstudio.debug.ui.targetStatus.TargetContext;
import com.ti.ccstudio.debug.ui.targetStatus.TargetEventHandler;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusInfo;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusXMLParser;
import com.ti.ccstudio.debug.ui.targetStatus.view.TreeObject.Type;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.debug.engine.IDspRegister;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IRegisterAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Node;

/**
 * This class provides the data model for the table viewer. It also updates the
 * status icons of the Target Status View and the Status Line Manager.
 */
public class TargetData implements IStructuredContentProvider,
        ITreeContentProvider, IUpdateStatusHandler, ICCSDsfSessionListener {
    /**
     * Milliseconds getStatusItems waits for an expression evaluation callback; if none arrives in
     * time, that subpath indicator is left out of the context.
     */
    private static int TIME_OUT = 500;

    /** Hidden root of the Target Status main tree view */
    private TreeObject invisibleRoot;

    /**
     * Listener interface - implementers of this interface are notified
     * asynchronously when the data is ready
     * 
     */
    public interface TargetDataChangeListener {
        /**
         * Called from background jobs after indicator values or visibility change, so implementers
         * must hop to the UI thread themselves.
         */
        public void dataChanged();

        /**
         * Called after the tree has been rebuilt, the configuration file changed or the session
         * disconnected, telling listeners to fetch elements again.
         */
        public void reloadData();

    }

    /** The set of TargetData change listeners registered with this instance */
    private Set<TargetDataChangeListener> listeners = Collections
            .synchronizedSet(new HashSet<TargetDataChangeListener>());

    /**
     * Created and initialized in the constructor; dispose shuts it down and drops the reference.
     */
    private CCSSessionListener fCCSSessionListener = null;
    /**
     * Set from the launch on application start and cleared on disconnect; doLoadData builds
     * nothing while it is null or empty.
     */
    private String configPath;
    /**
     * Indicator IDs shown when the launch configuration defines a visible list; consulted only
     * while defaultIndicatorsDefined is true and cleared on every thread termination.
     */
    private List indicatorsToShow = new ArrayList<String>();

    /**
     * Class which extends job, updates the status of the status line manager.
     * Also updates the viewer.
     */
    class UpdateJob extends Job {

        /**
         * Key into targetContexts; the job only notifies listeners while this thread still has a
         * context.
         */
        private ThreadDMContext threadDMContext;
        private String[] archive;

        /**
         * One instance per thread is kept in updateJobs and reused, so repeated scheduling does
         * not create new jobs.
         */
        public UpdateJob(String name, ThreadDMContext tdm) {
            super(name);
            this.threadDMContext = tdm;

        }

        /**
         * Does no register work itself; the values were already stored by the register callbacks,
         * so this only tells listeners to redraw, and does nothing once the thread's context has
         * been removed.
         */
        @Override
        public IStatus run(final IProgressMonitor monitor) {

            TargetContext context = targetContexts.get(threadDMContext);

            if (context != null) {
                fireDataChanged();
            }

            return Status.OK_STATUS;
        }
    };

    /** Keeps an association between a session and its TargetContext */
    Map<ThreadDMContext, TargetContext> targetContexts = Collections
            .synchronizedMap(new HashMap<ThreadDMContext, TargetContext>());

    /** Keeps an association between a path to a TargetContext */
    Map<String, TargetContext> targetContextsByPathLookup = Collections
            .synchronizedMap(new HashMap<String, TargetContext>());

    /**
     * One reusable UpdateJob per thread, created when its context is first built;
     * updateStatusLineManager reschedules it instead of creating a new job for each register
     * result.
     */
    Map<ThreadDMContext, UpdateJob> updateJobs = Collections
            .synchronizedMap(new HashMap<ThreadDMContext, UpdateJob>());

    /**
     * Sentinel context; updateStatus, isConfigRegister and getStatusInfo treat a context equal to
     * it as having no indicators.
     */
    final TargetContext fNullContext = new TargetContext();

    /**
     * Ensures the launch configuration is consulted only on the first thread start; reset when any
     * thread terminates so the next start reads it again.
     */
    private boolean defaultIndicatorsChecked = false;
    /**
     * True when the launch configuration returned a list, even an empty one; then only indicators
     * in indicatorsToShow are shown, so an empty list hides all of them.
     */
    private boolean defaultIndicatorsDefined = false;

    /** Constructor for the TargetData class */
    public TargetData() {
        super();
        // The session listener calls back into this instance when debug sessions start, which is
        // how the DSF event handlers below get registered.
        this.fCCSSessionListener = new CCSSessionListener(this);
        this.fCCSSessionListener.init();
    }

    /**
     * Adds the given TargetDataChangeListener to the list of listeners
     * registered with this class
     * 
     * @param listener
     *            TargetDataChangeListener to add to the list
     */
    public void addChangeListener(final TargetDataChangeListener listener) {
        // The set is synchronized, so listeners may be added from any thread.
        listeners.add(listener);

        /**
         * Contexts may have been created before the first listener was added,
         * so their status has not been pushed to the UI yet. The first
         * listener triggers a status update of all known contexts; further
         * listeners are only notified of the current data.
         */
        if (listeners.size() == 1) {
            // Runs updateStatus with force true for every known context, so the source-user check
            // is bypassed and every indicator register is read once.
            Job j = new Job("Update Target Status View") {
                public IStatus run(IProgressMonitor arg0) {
                    Collection<TargetContext> contexts = targetContexts
                            .values();
                    for (TargetContext context : contexts) {
                        updateStatus(context.threadDMContext, context.dspUser,
                                false, true);
                    }
                    return Status.OK_STATUS;
                }

            };
            j.setSystem(true);
            j.schedule();

        } else {
            // The status of existing contexts has already been pushed, so a later listener only
            // needs one dataChanged to draw the current values.
            Job j = new Job("Update Target Status View") {
                public IStatus run(IProgressMonitor arg0) {
                    listener.dataChanged();
                    return Status.OK_STATUS;
                }

            };
            j.setSystem(true);
            j.schedule();
        }
    }

    /**
     * Removes the given TargetDataChangeListener from the list of listeners
     * registered with this class
     * 
     * @param listener
     *            TargetDataChangeListener to be removed from the list
     */
    public void removeChangeListener(final TargetDataChangeListener listener) {
        // Once the set is empty, updateStatus returns at once and register reads stop for every
        // thread.
        listeners.remove(listener);

    }

    /** Fires a data changed event to all the registered listeners */
    private void fireDataChanged() {
        // Runs on the UpdateJob's thread, not the UI thread.
        for (TargetDataChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /** Fires a data load event to all the registered listeners */
    private void fireReloadData() {
        for (TargetDataChangeListener listener : listeners) {
            listener.reloadData();
        }
    }

    /**
     * input Changed method
     */
    public void inputChanged(final Viewer v, final Object oldInput,
            final Object newInput) {

    }

    /** Disposes any resources held by this IStructuredContentProvider */
    public void dispose() {
        // Stops session notifications first, then disposes every known context; the maps
        // themselves are not cleared.
        this.fCCSSessionListener.shutdown();
        this.fCCSSessionListener = null;
        Collection<TargetContext> contexts = targetContexts.values();
        for (Iterator<TargetContext> iter = contexts.iterator(); iter.hasNext();) {
            TargetContext context = iter.next();
            context.dispose();
        }
    }

    /**
     * Gets the value of a target status item.
     * 
     * @param id
     *            Property Identifier
     * @return the value of id if it is an instance of TargetStatusInfo,
     *         otherwise null.
     */
    public Object getPropertyValue(final Object id) {
        // The tree and table pass TargetStatusInfo objects as ids; any other id yields null.
        if (id instanceof TargetStatusInfo) {
            return ((TargetStatusInfo) id).getValue();
        }
        return null;
    }

    /**
     * Updates the status line manager of the Debug Status View.
     * 
     * @param tdm
     *            ThreadDMContext
     */
    private void updateStatusLineManager(final ThreadDMContext tdm) {
        // Cancel followed by schedule collapses a burst of register results into one pending
        // notification: a waiting job is simply re-queued, and a running job is scheduled again to
        // run after it finishes.
        UpdateJob job = updateJobs.get(tdm);
        if (job != null) {
            job.cancel();
            job.schedule();
        }
    }

    /**
     * Adds session to Debug Context.
     * 
     * @param tdm
     *            ThreadDMContext
     */
    private void addSessionToDebugContext(final ThreadDMContext tdm) {

        IDspUser dspUser;
        IDspTask dspTask;
        TargetEventHandler targetEventHandler;
        TargetContext targetContext;
        String id;

        // Thread-start events whose context has no ThreadDMContext ancestor arrive here as null.
        if (tdm == null) {
            return;
        }

        dspUser = tdm.getUser();
        dspTask = tdm.getTask();

        try {

            // A context is built only once per thread, so repeated start events for the same
            // thread, and the recursive calls for a shared router, do nothing.
            if (targetContexts.get(tdm) == null) {
                targetContext = null;
                // The task's full path name keys targetContextsByPathLookup, which is how
                // getTargetStatusInfo finds the context from a tree path.
                id = tdm.getTask().getFullPathName();
                targetEventHandler = new TargetEventHandler(tdm, dspUser,
                        dspTask, this);

                // A physical parent means the processor is reached through a router; the router is
                // registered first by recursion so it gets its own context and indicators.
                ThreadDMContext physicalParent = tdm.getPhisicalParent();

                if (physicalParent == null) {
                    targetContext = new TargetContext(id, tdm, targetEventHandler);
                } else {

                    // get router processor
                    addSessionToDebugContext(physicalParent);

                    boolean createRouterTargetContext = true;

                    String[] routerProcId = new String[1];
                    String[] routerProcType = new String[1];

                    // getProcessorInfo fills the one-element arrays as out parameters with the
                    // router's processor id and type.
                    TargetStatusXMLParser.getProcessorInfo(
                            physicalParent.getUser(), routerProcId,
                            routerProcType);

                    // When the router's access method is "parent", its registers are read through
                    // the router's own physical parent; without such a parent, the processor gets
                    // a plain context as if it had no router.
                    Node accessNode = RouterAccessXMLParser.getInstance()
                            .getAccessNode(routerProcId[0]);

                    // Port and type of the subpath on the router; getStatusItems masks the port
                    // into the register names of subpath indicators.
                    int routerSubpathPort = tdm.getCPUWrapper().getSubpathPort();
                    String routerSubpathType = tdm.getCPUWrapper().getSubpathType();
                    if (accessNode != null) {
                        String accessMethod = RouterAccessXMLParser
                                .getInstance().getAccessMethod(accessNode);

                        if (accessMethod.equalsIgnoreCase("parent")) {
                            ThreadDMContext parentRouter = physicalParent
                                    .getPhisicalParent();
                            if (parentRouter != null) {
                                physicalParent = parentRouter;
                                addSessionToDebugContext(physicalParent);
                            } else {
                                targetContext = new TargetContext(id, tdm,
                                        targetEventHandler);
                                createRouterTargetContext = false;
                            }
                        }
                    }

                    if (createRouterTargetContext) {
                        // Second event handler watches the router's user and task but reports for
                        // this thread's context, so router register events update this processor.
                        TargetEventHandler parenttEventHandler = new TargetEventHandler(
                                tdm, physicalParent.getUser(),
                                physicalParent.getTask(), this);
                        targetContext = new TargetContext(id, routerSubpathPort,
                                routerSubpathType, tdm,
                                targetEventHandler, parenttEventHandler,
                                physicalParent, routerProcId[0],
                                routerProcType[0]);
                    }
                }

                // Both maps are filled before the background job runs, so lookups by thread or by
                // path succeed at once, though statusInfo is empty until initialization.
                targetContexts.put(tdm, targetContext);
                targetContextsByPathLookup.put(targetContext.id, targetContext);

                // DECORATE is the lowest job priority, so redraw requests yield to other work.
                UpdateJob updateJob = new UpdateJob("Status Update", tdm);
                updateJob.setSystem(true);
                updateJob.setPriority(Job.DECORATE);
                updateJobs.put(tdm, updateJob);

                // Initialization runs off the event thread because getStatusItems can block up to
                // TIME_OUT for each subpath indicator; any exception here leaves the context
                // uninitialized or partly updated.
                Job j = new Job("TargetData: Target Status update") {

                    @Override
                    protected IStatus run(final IProgressMonitor monitor) {
                        try {
                            initializeTargetContext(targetContexts.get(tdm));

                            updateStatus(tdm, dspUser, false, true);
                        } catch (Exception e) {
                            // ignore
                        }

                        return Status.OK_STATUS;
                    }
                };
                j.setSystem(true);
                j.schedule();

            }

        } catch (XPCOMException e) {
            // ignore
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.cdt.dsf.service.DsfServiceEventHandler
     * 
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadStartedEvent event) {
        // Start events may carry a finer context, so the owning thread context is looked up as an
        // ancestor.
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(
                event.getDMContext(), ThreadDMContext.class);

        // Visible-indicator settings are read before the context is built, so the first
        // updateStatus already filters hidden indicators.
        if (!defaultIndicatorsChecked) {
            getDefaultIndicatorsToShow(threadDmc);
            defaultIndicatorsChecked = true;
        }

        addSessionToDebugContext(threadDmc);
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.cdt.dsf.service.DsfServiceEventHandler
     * 
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadTerminatedEvent event) {
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(
                event.getDMContext(), ThreadDMContext.class);

        // Removing the context first makes later register callbacks for this thread find nothing
        // in getStatusInfo and so skip it.
        TargetContext targetContext = targetContexts.remove(threadDmc);

        if (targetContext != null) {
            targetContextsByPathLookup.remove(targetContext.id);
            if (targetContext.eventHandler != null) {
                targetContext.eventHandler.dispose();
                targetContext.eventHandler = null;
            }
        }

        // The visible-indicator settings are dropped on any thread's termination, so the next
        // started thread rereads them from its launch configuration.
        defaultIndicatorsChecked = false;
        defaultIndicatorsDefined = false;
        indicatorsToShow.clear();
        updateStatusLineManager(threadDmc);
    }

    /**
     * Initializes the target context. Sets the initialized flag to true.
     * 
     * @param targetContext
     *            TargetContext
     */
    private synchronized void initializeTargetContext(
            final TargetContext targetContext) {
        // Synchronized so that concurrent callers, the background job and getTargetStatusInfo,
        // build the status list once; getElements reads the flag to avoid triggering a tree load
        // meanwhile.
        updateInProgress = true;
        if (targetContext != null) {
            if (!targetContext.isInitialized()) {
                // isInitialized makes later calls cheap; a null context is accepted and only
                // toggles the flag.
                targetContext.statusInfo = getStatusItems(targetContext);
                targetContext.setInitialized();
            }
        }
        updateInProgress = false;
    }

    /**
     * Gets the Target status items.
     * 
     * @param context
     *            TargetContext
     * @return status info list
     */
    private ArrayList<TargetStatusInfo> getStatusItems(
            final TargetContext context) {
        // One TargetStatusInfo per indicator node whose register names resolve; nodes whose
        // subpath expression fails or times out, or whose register lookup throws, are dropped.
        ArrayList<TargetStatusInfo> statusInfo = new ArrayList<TargetStatusInfo>();

        TargetStatusXMLParser parser = TargetStatusManager.INSTANCE
                .getXMLParser();

        Node[] indicatorNodes = parser.getStatusIndicatorsNoes(context);
        for (Node node : indicatorNodes) {
            String statusReg = parser.getAttributeValue(node, "status_reg",
                    null);
            String configReg = parser.getAttributeValue(node, "conf_reg", null);

            String statusDesc = parser.getAttributeValue(node, "description",
                    null);
            String originalStatusRegString = statusReg;

            IDspUser dspUser = null;
            IDspTask dspTask = null;
            boolean subPathIndicator = false;

            if (parser.isSubpathIndicator(node)) {
                // Subpath indicators live on the router, so their registers are resolved and read
                // through the router's user and task.
                dspUser = context.routerDspUser;
                dspTask = context.routerDspTask;
                subPathIndicator = true;
                // use the port number in the status string
                int varBeginIndex = statusReg.indexOf("$(");
                if (varBeginIndex >= 0) {
                    // Integer.decode accepts hex such as "0x0F"; the default "-1" has all bits
                    // set, so the port passes through unchanged.
                    int mask = Integer.decode(parser.getAttributeValue(node,
                            "subpath_mask", "-1"));

                    // For example a subpath port of 0x13 with mask 0x0F gives port 3.
                    int port = context.subpathPort
                            & mask;
                    // replaceFirst takes a regex, so ".port" matches any character followed by
                    // "port"; with port 3, "R$(V.port)" becomes "R$(V3)".
                    statusReg = statusReg.replaceFirst(".port",
                            Integer.toString(port));

                    // The variable is the text between "$(" and the next ")", for example "V3" in
                    // "R$(V3)".
                    int varEndIndex = statusReg.indexOf(")", varBeginIndex);
                    String variable = statusReg.substring((varBeginIndex + 2),
                            varEndIndex);

                    // One-element array so the anonymous callback can store a result; null means
                    // no successful evaluation arrived.
                    final Integer[] expressionValue = new Integer[1];

                    try {
                        // A distinct String instance, so no other code can lock on the same
                        // object.
                        final Object expressionEvaluationLock = new String(
                                "ExpressionEvalLock");
                        // The lock is held from the request until wait() releases it, so the
                        // callback's notify cannot run before this thread waits; the wait gives
                        // up after TIME_OUT milliseconds if the callback does not arrive.
                        synchronized (expressionEvaluationLock) {
                            dspTask.getExpressionEvaluator().requestEvaluation(
                                    variable, new IObjectEventListener() {

                                        public void onEvent(Object o) {
                                            IExpressionEvaluationData data = (IExpressionEvaluationData) o;

                                            // Error code 0 means success; the target value is
                                            // narrowed to int.
                                            if (data.getErrorCode() == 0) {
                                                expressionValue[0] = (int) (data
                                                        .getTargetData()
                                                        .toLong());
                                            }

                                            synchronized (expressionEvaluationLock) {
                                                expressionEvaluationLock
                                                        .notify();

                                            }
                                        }

                                    }, false);

                            try {
                                expressionEvaluationLock.wait(TIME_OUT);
                            } catch (InterruptedException e) {
                                // ignore
                            }

                        }
                    } catch (XPCOMException e) {
                        // ignore
                    }

                    // No result within TIME_OUT or an evaluation error leaves the indicator out
                    // entirely.
                    if (expressionValue[0] == null)
                        continue;

                    // Splices the value in place of the "$(...)" text: "R$(V3)" with value 12
                    // becomes "R12".
                    statusReg = new StringBuilder(statusReg.substring(0,
                            varBeginIndex)).append(expressionValue[0]
                            .toString()).append(
                            statusReg.substring(varEndIndex + 1)).toString();

                    // A negative value is only logged as a warning; the indicator is still added
                    // with the substituted name.
                    if (expressionValue[0].intValue() < 0) {
                        if (statusDesc == null)
                            statusDesc = "";

                        CCSDebugUIPlugin
                                .log(new Status(IStatus.WARNING,
                                        "com.ti.ccstudio.debug.ui",
                                        0,
                                        new StringBuilder(
                                                "Invalid Target Status found in ")
                                                .append(context.id)
                                                .append("\n")
                                                .append(statusDesc)
                                                .append(": ")
                                                .append(originalStatusRegString)
                                                .append(" is converted to ")
                                                .append(statusReg).toString(),
                                        null));
                    }
                }
            } else {
                // Ordinary indicators use the processor's own user and task.
                dspUser = context.dspUser;
                dspTask = context.dspTask;
            }
            // -1 marks a register that the indicator node does not name.
            int con = -1;
            int stat = -1;

            try {
                if (statusReg != null && statusReg.length() > 0) {
                    // A lookup failure for either register drops the whole indicator.
                    stat = dspUser.getDspRegisterID(statusReg);
                }
                if (configReg != null && configReg.length() > 0) {
                    con = dspUser.getDspRegisterID(configReg);
                }
            } catch (Exception e) {
                continue;
            }

            // The config and status register names are resolved to IDs here; getStatusInfo later
            // matches incoming register results against these IDs.
            statusInfo.add(new TargetStatusInfo(dspUser, dspTask, node,
                    subPathIndicator, null, statusReg, stat, con, null,
                    parser.isStatusBar(node)));
        }

        return statusInfo;
    }

    /**
     * Updates the status.
     * 
     * @param tdm
     *            ThreadDMContext
     * @param updateAll
     *            true if update all
     */
    @Override
    public void updateStatus(final ThreadDMContext tdm,
            final IDspUser srcDspUser, final boolean updateAll,
            final boolean force) {
        // Reads each distinct register that the visible indicators need; the values come back
        // asynchronously in readRegister's callback, and handleRegisterUpdate stores them.
        TargetContext context;

        // Without listeners nothing would be shown, so no register traffic is started;
        // addChangeListener triggers the first update later.
        if (this.listeners.size() == 0)
            return;

        context = this.targetContexts.get(tdm);

        if (context == null)
            return;

        ArrayList<Integer> regList = new ArrayList<Integer>();

        // Events raised by another user are ignored unless force is set, as the listener and
        // configuration jobs do.
        if ((context != null && context.equals(fNullContext))
                || (!context.dspUser.equals(srcDspUser) && !force)) {
            return;
        }

        // Iterates a copy so the list can change while reads are being requested.
        for (final TargetStatusInfo statusInfo : context.statusInfo.toArray(
                new TargetStatusInfo[0])) {

            if (this.defaultIndicatorsDefined
                    && !indicatorVisible(context, statusInfo)) {
                // Hidden indicators are blanked and a redraw is scheduled without reading their
                // registers.
                statusInfo.setCIText("");
                statusInfo.setVisibleInStatusView(false);
                updateStatusLineManager(tdm);
            } else {
                statusInfo.setVisibleInStatusView(true);
                IDspRegister configReg = statusInfo.getConfigReg();
                IDspRegister statusReg = statusInfo.getStatusReg();

                if (statusReg != null) {
                    try {
                        IDspRegister reg = null;
                        if (configReg != null) {
                            // The config register is read first when present; its callback decides
                            // in handleConfigRegisterUpdate whether the status register is read.
                            reg = configReg;
                        } else {
                            reg = statusReg;
                        }

                        Integer regId = (reg).getID();

                        // Indicators sharing a register cause one read per call; the single result
                        // updates all of them, because getStatusInfo collects every indicator
                        // using that register ID.
                        if (!regList.contains(regId)) {
                            regList.add(regId);
                            if (reg != null) {
                                readRegister(tdm, statusInfo.getDspUser(),
                                        statusInfo.getDspTask(), reg);
                            }
                        }
                    } catch (XPCOMException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Asynchronous: returns after the request, and the callback later hands the register to
     * handleRegisterUpdate on whatever thread delivers the event.
     */
    private void readRegister(final ThreadDMContext tdm,
            final IDspUser dspUser, final IDspTask dspTask,
            final IDspRegister reg) {
        try {
            dspTask.getRegisterAccess().requestRegisterRead(reg,
                    new IObjectEventListener() {

                        public void onEvent(Object o) {

                            IRegisterAccessEventData data = (IRegisterAccessEventData) o;

                            IDspRegister register = data.getRegister();
                            int regId = register.getID();
                            handleRegisterUpdate(tdm, dspUser, register);

                        }
                    });
        } catch (XPCOMException e) {
            // ignore
        }
    }

    /**
     * Collects every indicator of this thread that uses the register as config or status register,
     * reads its value, and routes it to the config or status handling.
     */
    private void handleRegisterUpdate(final ThreadDMContext tdm,
            final IDspUser dspUser, final IDspRegister register) {

        int retCode;
        int registerValue;
        final TargetStatusInfo statusInfo[] = getStatusInfo(tdm, dspUser,
                register);

        try {
            // The value object is disposed after the read unless an XPCOMException skips that
            // step.
            IDspValue dspValue = dspUser.createDspValue(7, 0);
            retCode = register.getDspValue(dspValue, 0);

            if (retCode != 0) { // Failed to get register value

                // Null text marks the indicators' value as unavailable after a failed read.
                for (int i = 0; i < statusInfo.length; i++)
                    statusInfo[i].setCIText(null);
                updateStatusLineManager(tdm);

            } else { // Succeeded

                // The value is narrowed to int before any mask test, so only the low 32 bits
                // count.
                registerValue = (int) dspValue.toLong();

                // If any indicator uses this register as its config register, the value is handled
                // as a config value, and the status decode is not run for this result.
                if (isConfigRegister(tdm, dspUser, register)) {
                    handleConfigRegisterUpdate(tdm, registerValue, statusInfo);
                } else
                    handleStatusRegisterUpdate(tdm, dspUser, registerValue,
                            statusInfo);
            }

            dspValue.dispose();

        } catch (XPCOMException e) {
            // ignore
        }

    }

    /**
     * For each indicator, reads its status register when the config register value selects it:
     * with value 0x35, conf_mask 0x30 and conf_value 0x30, 0x35 & 0x30 equals 0x30, so the status
     * register is read.
     */
    private void handleConfigRegisterUpdate(final ThreadDMContext tdm,
            final int registerValue, final TargetStatusInfo[] statusInfos) {
        final TargetStatusXMLParser parser = TargetStatusManager.INSTANCE
                .getXMLParser();

        for (TargetStatusInfo statusInfo : statusInfos) {
            final Node node = statusInfo.getIndicatorNode();
            final String confMask = parser.getAttributeValue(node, "conf_mask",
                    "");
            final String confValue = parser.getAttributeValue(node,
                    "conf_value", "");

            // An indicator with no conf_mask or conf_value never triggers a status read from here
            // and keeps its previous display.
            if (confMask.length() > 0 && confValue.length() > 0) {

                // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal.
                int mask = Integer.decode(confMask);

                int value = Integer.decode(confValue);

                if ((registerValue & mask) == value) {
                    readRegister(tdm, statusInfo.getDspUser(),
                            statusInfo.getDspTask(), statusInfo.getStatusReg());
                }
            }
        }
    }

    /**
     * Walks every status child of each indicator node and applies the ones whose mask and value
     * match the register value; visibility is true if at least one matched.
     */
    private void handleStatusRegisterUpdate(final ThreadDMContext tdm,
            final IDspUser dspUser, final int registerValue,
            final TargetStatusInfo[] statusInfos) {
        final TargetStatusXMLParser parser = TargetStatusManager.INSTANCE
                .getXMLParser();

        for (TargetStatusInfo statusInfo : statusInfos) {

            final Node indicatorNode = statusInfo.getIndicatorNode();
            boolean visible = false;

            // Status nodes are visited in document order, and each match overwrites text, tooltip
            // and image, so the last matching node wins.
            Node statusNode = parser.getFirstStatusNode(indicatorNode);

            while (statusNode != null) {

                String statusMask = parser.getAttributeValue(statusNode,
                        "mask", "");
                String statusValue = parser.getAttributeValue(statusNode,
                        "value", "");
                String statusIconText = parser.getAttributeValue(statusNode,
                        "icon_text", "");
                String statusDescription = parser.getAttributeValue(
                        statusNode, "description", "");
                String statusIcon = parser.getAttributeValue(statusNode,
                        "icon", "");

                if (statusMask.length() > 0 && statusValue.length() > 0) {

                    int mask = Integer.decode(statusMask);
                    int value = Integer.decode(statusValue);

                    // For example register value 0x06 matches mask 0x04 value 0x04 (0x06 & 0x04 is
                    // 0x04) but not mask 0x03 value 0x01 (0x06 & 0x03 is 0x02).
                    if ((registerValue & mask) == value) {
                        visible = true;

                        statusInfo.setCIText(statusIconText);
                        statusInfo.setCIToolTipText(statusDescription);

                        if (statusIcon.length() > 0) {
                            ImageDescriptor imageDescriptor = CCSDebugUIPlugin
                                    .getImageDescriptor(statusIcon);
                            // A missing image leaves the previously set image in place.
                            if (imageDescriptor != null)
                                statusInfo.setCIImage(imageDescriptor
                                        .createImage());
                        }

                    }
                }

                statusNode = parser.getNextStatusNode(statusNode);
            }

            // An indicator with no matching status node is hidden, though its old text stays set.
            statusInfo.setCIVisible(visible);
        }
        // One redraw request covers all indicators updated by this register value.
        updateStatusLineManager(tdm);

    }

    /**
     * Compares register objects with equals, while getStatusInfo compares register IDs.
     */
    boolean isConfigRegister(final ThreadDMContext tdm,
            final IDspUser dspUser, final IDspRegister register) {
        TargetContext context = targetContexts.get(tdm);

        if (context == null || context.equals(fNullContext))
            return false;

        for (TargetStatusInfo statusInfo : context.statusInfo.toArray(
                new TargetStatusInfo[0])) {
            final IDspRegister reg = statusInfo.getConfigReg();

            if (reg != null && reg.equals(register))
                return true;
        }

        return false;
    }

    /**
     * Returns an empty array for an unknown or sentinel context, which makes handleRegisterUpdate
     * a no-op after termination.
     */
    TargetStatusInfo[] getStatusInfo(final ThreadDMContext tdm,
            final IDspUser dspUser, final IDspRegister register) {
        ArrayList<TargetStatusInfo> info = new ArrayList<TargetStatusInfo>();
        TargetContext context = targetContexts.get(tdm);

        if (context == null || context.equals(fNullContext))
            return info.toArray(new TargetStatusInfo[0]);

        for (TargetStatusInfo statusInfo : context.statusInfo.toArray(
                new TargetStatusInfo[0])) {
            // An indicator matches by either ID; -1 is never a valid register ID, so a missing
            // register cannot match.
            if (register.getID() == statusInfo.getConfigRegId()
                    || register.getID() == statusInfo.getStatusRegId()) {
                info.add(statusInfo);
            }
        }

        return info.toArray(new TargetStatusInfo[info.size()]);
    }

    /**
     * Initializes the context on demand, blocking if the background initialization is still
     * running, so the view can ask before that job finishes; an unknown path gives an empty array.
     */
    public TargetStatusInfo[] getTargetStatusInfo(final String path,
            final Type type) {
        TargetContext context = targetContextsByPathLookup.get(path);

        initializeTargetContext(context);

        final ArrayList<TargetStatusInfo> statusInfoList = new ArrayList<TargetStatusInfo>();

        if (context != null) {
            for (TargetStatusInfo statusInfo : context.statusInfo) {

                // Subpath tree nodes show only subpath indicators and every other node type shows
                // only the rest, so router indicators are not listed twice.
                if ((type == Type.SUBPATH && statusInfo.isSubPathIndicator())
                        || (type != Type.SUBPATH && !statusInfo
                                .isSubPathIndicator())) {
                    statusInfoList.add(statusInfo);
                }
            }
        }

        TargetStatusInfo[] statusInfoArray = new TargetStatusInfo[statusInfoList
                .size()];

        if (statusInfoList.size() > 0) {
            statusInfoList.toArray(statusInfoArray);
        }

        return statusInfoArray;
    }

    // =============================================================
    // Following methods are used by the main tree view of the
    // Target Status View

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java
     * .lang.Object)
     */
    public Object[] getElements(Object parent) {
        // While a context is being initialized, the current tree is returned and no load is
        // started.
        if (updateInProgress)
            return getChildren(invisibleRoot);
        // The first call finds no tree, starts a background load and returns an empty array;
        // listeners get reloadData once the tree is built.
        if (invisibleRoot == null) {
            loadData();
        }
        return getChildren(invisibleRoot);
    }

    public Object getParent(Object child) {
        if (child instanceof TreeObject) {
            return ((TreeObject) child).getParent();
        }
        return null;
    }

    public Object[] getChildren(Object parent) {
        if (parent instanceof TreeObject) {
            return ((TreeObject) parent).getChildren();
        }
        return new Object[0];
    }

    public boolean hasChildren(Object parent) {
        if (parent instanceof TreeObject)
            return ((TreeObject) parent).hasChildren();
        return false;
    }
    /**
     * Background loader thread; a new one is made only after the previous one has terminated.
     */
    private Thread thread=null;
    public TreeObject getRoot() {
        return invisibleRoot;
    }

    /** Starts loading the tree data on a background thread */
    private void loadData() {
        // A thread that is still running is reused and not restarted, so only one load runs at a
        // time.
        if (thread == null ||thread.getState().equals(Thread.State.TERMINATED))
            thread = new Thread() {
                public void run() {
                	doLoadData();
                }
            };
           
        if (!thread.isAlive())
            thread.start();
    }
    
    /**
     * Builds a hidden root with one launch node, copies the system setup hierarchy from the
     * configuration file beneath it, adds indicator nodes, then notifies listeners.
     */
    private void doLoadData() {
    	if (configPath == null || configPath.length() == 0) return;
    	// The root is replaced before its children are added, so getElements during loading can
    	// see a partly built tree.
    	invisibleRoot = new TreeObject("", Type.UNKNOWN,null, false);
    	
    	TreeObject launch = new TreeObject("xyz", Type.LAUNCH, null, false);
    	invisibleRoot.addChild(launch);

        // The setup editor needs the database and user directories to resolve the devices named in
        // the configuration file.
        SystemSetupEditor setup = new SystemSetupEditor();
        String installDir = PathManager.INSTANCE.getSystemSetupDatabaseDir().toString();
        String userDir = PathManager.INSTANCE.getSystemSetupUserDir().toString();
        setup.setInstallDirectory(installDir);
        setup.setUserDirectory(userDir);
        try {
            InputStream input = new FileInputStream(configPath);
            setup.load(input, configPath);
            Object root = setup.getRoot();
            addChildren(launch, setup, root);
            // device should have been added at this point
        } catch (FileNotFoundException e) {
            // A missing or unreadable configuration leaves the launch node without children, but
            // indicator processing and the reload still run.
            e.printStackTrace();
        } catch (HardwareDbException e) {
            e.printStackTrace();
        }
        // Runs even after a load failure, so listeners are always told the tree was rebuilt.
        postProcessChildren(launch);
		fireReloadData();
	}
    int hlatedCPUCounter = 0;
	/**
	 * Depth-first copy of the setup tree: each database child becomes a TreeObject typed by its
	 * display icon and identified by its board name, then its own children are added recursively.
	 */
	private void addChildren(TreeObject treeObject,
			SystemSetupEditor setup, Object dbParent) {
		Object[] dbChildren = setup.getChildren(dbParent);
		if (dbChildren != null) {
			for (Object dbChild : dbChildren) {
				String name = dbChild.toString();
				Type type = TreeObject.getTypeForIcon(setup.getIconNameToDisplay(dbChild));
				String iconName= setup.getIconNameToDisplay(dbChild, true);
				String dbParentName = setup.getBoardName(dbParent);
				TreeObject treeChild = new TreeObject(name, type, iconName,setup.getBoardName(dbChild), false);
				treeObject.addChild(treeChild);
				
				// XXX : hack to simulate hlated cpu
				if (treeChild.getType()==Type.CPU 
						&& hlatedCPUCounter++%3 == 0) {
				treeChild.addChild(new TreeObject("foo( int*)", Type.STACKFRAME, setup.getBoardName(dbChild), false));
				treeChild.addChild(new TreeObject("main()", Type.STACKFRAME, setup.getBoardName(dbChild), false));
				treeChild.addChild(new TreeObject("0x664422", Type.STACKFRAME, setup.getBoardName(dbChild), false));
				}
				
				
				addChildren(treeChild, setup, dbChild);
			}
		}
	}

	/**
	 * Adds one INDICATOR child for each status item a node reports, then recurses; the new
	 * indicator nodes are reached by the recursion but skipped by the type check.
	 */
	private void postProcessChildren(TreeObject treeObject) {
		TreeObject[] children = treeObject.getChildren();
		if (children == null)
			return;

		for (TreeObject child : children) {
			if (child.getType()==TreeObject.Type.INDICATOR) continue;
			
			TargetStatusInfo[] statusInfoList = child.getStatusInfo(); 
			if (statusInfoList != null)
				for (TargetStatusInfo statusInfo : statusInfoList) {
					child.addChild(new TreeObject(statusInfo.getName(), TreeObject.Type.INDICATOR,child.getId(),
							statusInfo.isVisibleInStatusBar()));
				}
			
			postProcessChildren(child);
		}
	}

	// EVENT HANDLING =============================================
    /**
     * Remembers the target configuration file of the started application and
     * reloads the view.
     */
    @DsfServiceEventHandler
    public void handleEvent(final AppStartedEvent event) {

        // Remembers the started application's target configuration file; the next getElements
        // after a reload builds the tree from it.
        configPath = ((ApplicationDMContext) event
                .getDMContext()).getLaunch().getTargetConfigFile();

        // The reload is sent from a job so the event handler returns without waiting on listeners.
        Job j = new Job("TargetData.handleEvent: Target Status update") {

            protected IStatus run(final IProgressMonitor monitor) {
            	fireReloadData();
                return Status.OK_STATUS;
            }
        };
        j.setSystem(true);
        j.schedule();

    }

    /**
     * Connects to the given Debug session.
     * 
     * @param session
     *            DsfSession
     * @return void
     */
    public void connectToSession(final DsfSession session) {
        // Event listener registration must run on the session's executor thread, so it is
        // submitted there.
        if (session == null) {
            return;
        }
        ;

        // Activity is checked again inside the runnable because the session can end between
        // submission and execution.
        if (!session.isActive()) {
            // already disconnected
            return;
        }

        try {
            session.getExecutor().execute(new Runnable() {

                public void run() {
                    if (!session.isActive()) {
                        // already disconnected
                        return;
                    }

                    session.addServiceEventListener(TargetData.this, null);
                }
            });
        } catch (RejectedExecutionException e) {
            // ignore
        }
    }

    /**
     * Disconnects from the given Debug session
     * 
     * @param session
     *            DsfSession
     * @return void
     */
    public void disconnectFromSession(final DsfSession session) {
        // Removal also runs on the session executor and is skipped for inactive sessions, whose
        // listeners are gone.
        if (session != null && session.isActive()) {
            try {
                session.getExecutor().execute(new Runnable() {

                    public void run() {

                        if (!session.isActive()) {
                            // already disconnected
                            return;
                        }

                        session.removeServiceEventListener(TargetData.this);
                    }
                });
            } catch (RejectedExecutionException e) {
                // ignore
            }
        }
        // disconnect live data model
        invisibleRoot = null;
        // With root and path cleared, getElements starts a load that builds nothing until a new
        // application start supplies a configuration file.
        configPath = null;
        Job j = new Job("TargetData.disconnectFromSession: Target Status update") {

            protected IStatus run(final IProgressMonitor monitor) {
                 fireReloadData();
                return Status.OK_STATUS;
            }
        };
        j.setSystem(true);
        j.schedule();
        
    }

    /**
     * Triggered by Debug Manager when the session is started. Connects to the
     * events.
     * 
     * @param session
     *            DsfSession
     * @return void
     */
    public void sessionStarted(final DsfSession session) {
        // Same registration as connectToSession, triggered by the session listener when a session
        // starts.
        if (session == null) {
            return;
        }
        ;

        if (!session.isActive()) {
            // already disconnected
            return;
        }

        try {
            session.getExecutor().execute(new Runnable() {

                public void run() {
                    if (!session.isActive()) {
                        // already disconnected
                        return;
                    }

                    session.addServiceEventListener(TargetData.this, null);
                }
            });
        } catch (RejectedExecutionException e) {
            // ignore
        }
    }

    /**
     * Rereads the visible-indicator list, reapplies it to every context in a background job with
     * force set, and asks listeners to reload on the caller's thread.
     */
    public void configurationChanged(final ThreadDMContext threadDmc) {
        getDefaultIndicatorsToShow(threadDmc);

        Job j = new Job("Update Target Status View") {
            public IStatus run(IProgressMonitor arg0) {
                Collection<TargetContext> contexts = targetContexts.values();
                for (TargetContext context : contexts) {
                    updateStatus(context.threadDMContext, context.dspUser,
                            false, true);
                }
                return Status.OK_STATUS;
            }
        };

        j.setSystem(true);
        j.schedule();

        fireReloadData();

    }

    /**
     * Written only inside synchronized initializeTargetContext and read without locking by
     * getElements.
     */
    private boolean updateInProgress = false;

    /**
     * Only a found launch configuration changes the settings; a null list clears
     * defaultIndicatorsDefined but keeps the old IDs, and a non-null list replaces them.
     */
    private void getDefaultIndicatorsToShow(final ThreadDMContext threadDmc) {
        ILaunchConfiguration lc = TargetStatusManager
                .getLaunchConfiguration(threadDmc);

        if (lc != null) {

            this.defaultIndicatorsChecked = true;

            String[] defaults = TargetStatusManager.INSTANCE
                    .getTargetStatusViewConfigurationVisibleIndicators(lc);

            this.defaultIndicatorsDefined = (defaults != null);

            if (defaults != null) {
                this.indicatorsToShow.clear();
                if (defaults.length > 0) {
                    this.indicatorsToShow.addAll(Arrays.asList(defaults));
                }
            }
        }
    }

    /**
     * With no defined list every indicator is visible; otherwise the indicator's ID, built from
     * the context and the indicator name, must be in the list.
     */
    private boolean indicatorVisible(final TargetContext context,
            final TargetStatusInfo statusInfo) {
        if (!this.defaultIndicatorsDefined)
            return true;
        else
            return indicatorsToShow.contains(TargetStatusManager
                    .getIndicatorId(context, statusInfo.getName()));
    }

}
