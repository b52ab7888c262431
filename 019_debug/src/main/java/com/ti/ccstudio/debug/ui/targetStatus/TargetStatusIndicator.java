/*
 * Keeps a status bar showing the target status registers of the debug thread selected in the Debug
 * view. The constructor registers for perspective, session, debug-context and preference events,
 * and builds one TargetContext per thread of the first DSF session into targetContexts; thread
 * start and end events later add and remove entries. Selecting a thread schedules a job that makes
 * its context active, builds its status items from the XML parser on first use, and requests
 * register reads. Each read callback decodes the value into item text and visibility, then
 * schedules updateJob, which redraws the bar in the UI thread. targetContexts, activeContext and
 * the fSystemPreference cache are shared by the listener threads, the jobs and the UI job, and
 * dispose must be called to remove the listeners.
 */
package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.TargetStatusBarPreferencePage;
import com.ti.debug.engine.IDspRegister;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IRegisterAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.w3c.dom.Node;

/**
 * TargetStatusIndicator updates the target status shown on the status bar.
 * TargetStatusIndicator is listening for the following events:
 * 1. Perspective activation: refresh the status bar.
 * 2. Target status info (register read) events: update status info box.
 * 3. Debug thread change: make the target context of the selected thread the active one.
 *    The status information box will show information from the active target.
 *    Thread change is done by switching in the Debug view.
 * 4. Thread starts and ends: create and remove target contexts.
 * 5. Preference changes: update which indicators are visible in the status bar.
 */
@SuppressWarnings("restriction")
public class TargetStatusIndicator implements ICCSDsfSessionListener, IDebugContextListener, IPerspectiveListener,
        IUpdateStatusHandler, IPropertyChangeListener, TargetStatusManager.ITargetStatusManagerInitListener {

    /**
     * CCSSessionListener notifies this indicator when debug sessions start and end,
     * so that it can register for the thread events of each session.
     */
    private CCSSessionListener fCCSSessionListener = null;

    /**
     * fContextService is a service that will update debug context change listener.
     */
    private IDebugContextService fContextService = null;

    /**
     * Preference store to check if a preference has been defined besides the default setting.
     */
    private IPreferenceStore fPrefStore;

    /**
     * Cache of the status bar indicator preferences, keyed by preference id.
     */
    private Map<String, ArrayList<String>> fSystemPreference = new HashMap<String, ArrayList<String>>();

    /**
     * Created on first use by debugContextActivated and reused. Each call cancels it and sets the
     * selected thread as a job property before scheduling, so only the latest selection is
     * processed. Cancelled in dispose.
     */
    private Job j_debugContextActivated = null;

    /**
     * Reused job created by onTargetStatusManagerInitComplete. It activates the currently selected
     * thread's context once the status manager has its data. Cancelled in dispose.
     */
    private Job j_onTargetStatusManagerInitComplete = null;

    /**
     * Reused job created by updateStatusInfoItems. It carries isaFamily, isaType and newValues as
     * job properties, so a later preference change replaces the values of a pending run.
     */
    private Job j_updateStatusInfoItems = null;

    /**
     * Time out is 500 ms.
     * This limit is set for getting the result of the expression evaluation
     * result.
     */
    private static int TIME_OUT = 500;

    /**
     * targetContexts maps each thread context to its target context.
     */
    Map<ThreadDMContext, TargetContext> targetContexts = Collections.synchronizedMap(new HashMap<ThreadDMContext, TargetContext>());

    /**
     * This is a null target context. It will be used for default target context.
     */
    final TargetContext fNullContext = new TargetContext();

    /**
     * activeContext is the current active target contribution item.
     */
    TargetContext activeContext = fNullContext;

    /**
     * Property sheet page stored by setPropertyPage and released in dispose.
     */
    PropertySheetPage propertyPage;

    /**
     * Status bar whose composite updateJob refills. While it is null, updateJob draws nothing. It
     * can be replaced by setStatusBar.
     */
    private CCSStatusBar statusBarControl;

    /**
     * Window that the perspective listener is added to in the constructor and removed from in
     * dispose.
     */
    IWorkbenchWindow workbenchWindow;

    /**
     * UpdateJob is a workbench job that will update the status bar
     * on the current active debug perspective window.
     */
    WorkbenchJob updateJob = new WorkbenchJob("Status Update") {

        // Context drawn last. It lets the job rebuild the child controls only when the active
        // context becomes a different object.
        TargetContext context;

        // Runs in the UI thread because it creates and disposes SWT controls. Both
        // updateStatusLineManager and the perspective listener get here through schedule.
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // activeContext normally falls back to fNullContext rather than null, so this mostly
            // guards the status bar.
            if (statusBarControl != null && activeContext != null) {
                // The control set is rebuilt only on a switch of active context. Otherwise the
                // same controls just get the current statusInfo list pushed to them and are
                // refreshed.
                if (context == null || !context.equals(activeContext)) {
                    context = activeContext;
                    createContributionItems(statusBarControl.getControl());
                }

                // Passes the active context's item list so the bar reflects the values decoded by
                // handleStatusRegisterUpdate.
                statusBarControl.setStatus(activeContext.statusInfo);
                statusBarControl.update();
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Constructor of TargetStatusIndicator object given a workbench window.
     *
     * @param window
     *            IWorkbenchWindow is a current debug perspective window.
     * @param statusBar
     *            status bar that shows the status items.
     */
    TargetStatusIndicator(IWorkbenchWindow window, CCSStatusBar statusBar) {

        // The update job refreshes the status bar controls in the UI thread.
        updateJob.setSystem(true);
        // A system job is hidden from the progress UI. LONG priority lets shorter jobs run first.
        updateJob.setPriority(Job.LONG);

        // Stored before any listener is registered, because the callbacks and updateJob read these
        // fields.
        workbenchWindow = window;
        statusBarControl = statusBar;

        // add perspective listener.
        window.addPerspectiveListener(this);

        // listen to session change such as a new session has been created or terminated.
        fCCSSessionListener = new CCSSessionListener(this);
        // The session listener is given this instance as callback target. connectToSession and
        // disconnectFromSession are its entry points here, and shutdown in dispose pairs with
        // init.
        fCCSSessionListener.init();

        // listen to debug context activated such as a thread selection is
        // switched in the Debug view. From a selected thread, the
        // target context that is associated with the selected thread
        // will be looked up in the Map object. The selected target context
        // will be initialized and its content will be shown in the status
        // information box on the bottom of the IDE.
        fContextService = DebugUITools.getDebugContextManager().getContextService(window);
        // From here on, debugContextChanged receives selection changes made in the Debug view for
        // this window.
        fContextService.addDebugContextListener(this);

        // Captured before the map is filled. It is passed to debugContextActivated only after the
        // contexts exist, so that job can find the selected thread's context.
        ThreadDMContext activeThreadDmc = DebugUIUtils.getActiveDebugThreadDMContext();

        // Add session to debug context. Iterate the ThreadDMContext array to create
        // a TargetContext for each thread.
        DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
        // Only the first session's threads are enumerated here. Threads of other sessions reach
        // the map only through ThreadStartedEvent after connectToSession has registered for
        // service events.
        if (sessions.length > 0) {
            for (ThreadDMContext tdm : CCSUtil.getThreadContexts(sessions[0])) {
                // Threads already in the map are skipped by addSessionToDebugContext, so a later
                // start event for the same thread does not replace the context.
                addSessionToDebugContext(tdm);
            }
        }

        // setActiveTargetContext builds status items only when the manager is initialized. This
        // listener re-activates the selected context once initialization completes.
        TargetStatusManager.INSTANCE.addInitListener(this);

        // Set the first active context. This will be updated for the next
        // updateStatus call.
        debugContextActivated(activeThreadDmc);

        // The preference listener is registered last. getSystemPreference tolerates a null store
        // until this line has run.
        fPrefStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        fPrefStore.addPropertyChangeListener(this);
    }

    /**
     * Disposes all resources and remove listeners in this instance.
     */
    public void dispose() {
        // Remove preference store property listener.
        fPrefStore.removePropertyChangeListener(this);

        // shut down the session listener.
        fCCSSessionListener.shutdown();
        fCCSSessionListener = null;

        // remove listener from the debug context.
        fContextService.removeDebugContextListener(this);
        fContextService = null;

        // remove perspective listener.
        workbenchWindow.removePerspectiveListener(this);

        // Only the active context is disposed here, which may be fNullContext.
        if (activeContext != null) {
            activeContext.dispose();
        }

        // Pending jobs are cancelled so none of them runs after the listeners are gone.
        if (j_debugContextActivated != null) {
            j_debugContextActivated.cancel();
        }

        if (j_onTargetStatusManagerInitComplete != null) {
            j_onTargetStatusManagerInitComplete.cancel();
        }

        if (j_updateStatusInfoItems != null) {
            j_updateStatusInfoItems.cancel();
        }

        // Release the property page reference.
        propertyPage = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Preference events for every key of the plugin store arrive here; only indicator keys are
        // handled.
        final String property = event.getProperty();
        // Keys have the form PREFIX + processorId + PREFIX_ID_SEP + processorType. This is the
        // same key that getSystemPreference builds, so the cache entry written below is the one it
        // reads.
        final String PREFIX = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator.";
        if (property.startsWith(PREFIX)) {
            String oldValue = (String) event.getOldValue();
            String newValue = (String) event.getNewValue();

            // An unchanged value leaves visibility and the cache as they are.
            if (newValue.equals(oldValue)) {
                return;
            }
            // Strips the prefix, leaving processorId, the separator and processorType, which are
            // split into args[0] and args[1].
            String info = property.substring(PREFIX.length());
            String[] args = info.split(TargetStatusBarPreferencePage.PREFIX_ID_SEP);
            // The new value is the list of visible indicator names, joined by ATTR_VALUE_SEP.
            String[] indicators = newValue.split(TargetStatusBarPreferencePage.ATTR_VALUE_SEP);
            // The cache is updated before the job runs. Contexts whose items are built later by
            // getStatusItems then also use the new list.
            fSystemPreference.put(property, new ArrayList<String>(Arrays.asList(indicators)));
            updateStatusInfoItems(args[0], args[1], indicators);
        }
    }

    /**
     * Applies a visibility preference to every existing context of the given processor family and
     * type in a background job. The arguments travel as job properties because the reused job's
     * anonymous class keeps only the parameters of the first call.
     */
    private void updateStatusInfoItems(final String isaFamily, final String isaType, final String[] newValues) {
        if (j_updateStatusInfoItems == null) {
            j_updateStatusInfoItems = new Job("TargetData: Update preference table") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // These locals shadow the parameters captured at creation, so each run uses
                    // the values set just before its schedule.
                    Object isaFamilyObj = getProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "isaFamily"));
                    Object isaTypeObj = getProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "isaType"));
                    Object newValuesObj = getProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "newValues"));

                    String isaFamily = null;
                    String isaType = null;
                    String[] newValues = null;

                    if (isaFamilyObj instanceof String) {
                        isaFamily = (String)isaFamilyObj;
                    }
                    if (isaTypeObj instanceof String) {
                        isaType = (String)isaTypeObj;
                    }
                    if (newValuesObj instanceof String[]) {
                        newValues = (String[])newValuesObj;
                    }

                    // A missing or mistyped property ends the run without changes.
                    if (isaFamily == null || isaType == null || newValues == null) {
                        return Status.OK_STATUS;
                    }

                    // One-element arrays act as out-parameters that getProcessorInfo fills with
                    // the processor id and type.
                    String[] processorId = new String[1];
                    String[] processorType = new String[1];

                    ArrayList<String> newValuesList = new ArrayList<String>(Arrays.asList(newValues));
                    TargetStatusManager.INSTANCE.getXMLParser();
                    for (TargetContext targetContext : targetContexts.values()) {
                        TargetStatusXMLParser.getProcessorInfo(targetContext.dspUser, processorId,
                                processorType);
                        // Only contexts whose processor matches both the family and the type are
                        // touched.
                        if (isaFamily.equals(processorId[0]) && isaType.equals(processorType[0])) {
                            for (TargetStatusInfo item : targetContext.statusInfo) {
                                // An item is visible exactly when its name appears in the new
                                // list. Names absent from the list hide their items.
                                item.setVisibleInStatusBar(newValuesList.contains(item.getName()));
                            }

                            // if the matching target context is the active one, refresh its status
                            if (activeContext.equals(targetContext)) {
                                // The active context is re-read with updateAll so newly visible
                                // items get values. force is false, but the source user is the
                                // context's own, so the read proceeds.
                                updateStatus(targetContext.threadDMContext, targetContext.dspUser, true, false);
                            }
                        }
                    }
                    return Status.OK_STATUS;
                }
            };
            j_updateStatusInfoItems.setSystem(true);
        }
        // Cancelling first means a pending run does not start with stale properties; the last
        // call's values win.
        j_updateStatusInfoItems.cancel();
        j_updateStatusInfoItems.setProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "isaFamily"), isaFamily);
        j_updateStatusInfoItems.setProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "isaType"), isaType);
        j_updateStatusInfoItems.setProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus", "newValues"), newValues);
        j_updateStatusInfoItems.schedule();
    }

    public void setPropertyPage(PropertySheetPage propertyPage) {
        this.propertyPage = propertyPage;
    }

    /**
     * Returns the property descriptors for the status items of the active target context.
     */
    public IPropertyDescriptor[] getPropertyDescriptor() {
        // Builds the property sheet rows for the active context. Each row's id is its
        // TargetStatusInfo, so the sheet can ask getPropertyValue for its value.
        ArrayList<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();

        TargetContext context = getActiveTargetContext();
        // fNullContext has no items worth showing and yields an empty array.
        if (context != null && !context.equals(fNullContext)) {
            TargetStatusInfo[] statusInfo = null;
            List<TargetStatusInfo> statusInfoItems = context.statusInfo;
            if (statusInfoItems != null) {
                // Iterates an array snapshot, so the loop is unaffected if the list is changed or
                // replaced meanwhile.
                statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
                for (TargetStatusInfo item : statusInfo) {
                    //
                    // Show only valid status!
                    //
                    if (item.getValue() == null || item.getValue().length() <= 0) {
                        continue;
                    }
                    // Uses the item itself as descriptor id. getPropertyValue then receives the
                    // TargetStatusInfo and returns its current value.
                    PropertyDescriptor descriptor = new PropertyDescriptor(item, item.getName());
                    descriptor.setDescription(item.getTooltipText());
                    Node indicator = item.getIndicatorNode();
                    // Router subpath indicators and ordinary indicators are shown under separate
                    // categories.
                    if (TargetStatusManager.INSTANCE.getXMLParser().isSubpathIndicator(indicator)) {
                        descriptor.setCategory("Router Sub-Path Status");
                    } else {
                        descriptor.setCategory("Target Status");
                    }
                    descriptors.add(descriptor);
                }
            }
        }
        return descriptors.toArray(new PropertyDescriptor[descriptors.size()]);
    }

    /**
     * Returns the value of the given status item, or null if the id is not a status item.
     */
    public Object getPropertyValue(Object id) {
        // Ids that are not status items yield null.
        if (id instanceof TargetStatusInfo) {
            return ((TargetStatusInfo)id).getValue();
        }
        return null;
    }

    /**
     * Updates status line manager.
     */
    private void updateStatusLineManager() {
        // Cancel then schedule coalesces many requests, for example one per register callback,
        // into a single UI redraw.
        if (updateJob != null) {
            updateJob.cancel();
        }
        updateJob.schedule();
    }

    /**
     * Creates and stores the TargetContext for one thread. A thread with no physical parent gets a
     * plain context. Otherwise the parent, or its parent when the router's access method is
     * "parent", acts as router, and a second event handler is attached to the router's user and
     * task.
     */
    private void addSessionToDebugContext(ThreadDMContext tdm) {
        if (tdm == null) {
            return;
        }

        // DSP user and task of the given thread.
        IDspUser dspUser = tdm.getUser();
        IDspTask dspTask = tdm.getTask();

        try {
            // Threads that already have a context are left alone, so duplicate start events are
            // harmless.
            if (targetContexts.get(tdm) == null) {
                TargetContext targetContext = null;

                // Task full path name (FPN) is the identifier of the context.
                String id = tdm.getTask().getFullPathName();

                // This event handler watches the thread's own user and task and reports back to
                // this indicator.
                TargetEventHandler targetEventHandler = new TargetEventHandler(tdm, dspUser, dspTask, this);

                ThreadDMContext physicalParent = tdm.getPhisicalParent();
                // No physical parent means no router is involved, so subpath indicators have no
                // router user to read from.
                if (physicalParent == null) {
                    targetContext = new TargetContext(id, tdm, targetEventHandler);
                } else {
                    boolean createRouterTargetContext = true;
                    String[] routerProcId = new String[1];
                    String[] routerProcType = new String[1];
                    // Router processor id and type come from the parent's user. The id selects the
                    // access description below and is stored in the router context.
                    TargetStatusXMLParser.getProcessorInfo(physicalParent.getUser(), routerProcId, routerProcType);
                    // When no access node exists for this router id, the router context is built
                    // against the direct physical parent.
                    Node accessNode = RouterAccessXMLParser.getInstance().getAccessNode(routerProcId[0]);
                    // Subpath port and type of this CPU are stored in the context. getStatusItems
                    // later masks the port and substitutes it into register names.
                    int routerSubpathPort = tdm.getCPUWrapper().getSubpathPort();
                    String routerSubpathType = tdm.getCPUWrapper().getSubpathType();
                    if (accessNode != null) {
                        String accessMethod = RouterAccessXMLParser.getInstance().getAccessMethod(accessNode);
                        // With access method "parent" the router is one level further up. For
                        // example, thread T with parent P and grandparent G makes G the router
                        // whose user and task are read.
                        if (accessMethod.equalsIgnoreCase("parent")) {
                            ThreadDMContext parentRouter = physicalParent.getPhisicalParent();
                            if (parentRouter != null) {
                                physicalParent = parentRouter;
                            } else {
                                // If the access method="parent" and the physical parent
                                // does not have a parent, don't create a router target
                                // context; use a plain one instead.
                                targetContext = new TargetContext(id, tdm, targetEventHandler);
                                createRouterTargetContext = false;
                            }
                        }
                    }
                    if (createRouterTargetContext) {
                        // This second handler watches the router's user and task but is tied to
                        // this thread's context.
                        TargetEventHandler parenttEventHandler = new TargetEventHandler(tdm, physicalParent.getUser(),
                                physicalParent.getTask(), this);
                        targetContext = new TargetContext(id, routerSubpathPort, routerSubpathType, tdm,
                                targetEventHandler, parenttEventHandler, physicalParent, routerProcId[0],
                                routerProcType[0]);
                    }
                }

                // If any XPCOM call above throws, nothing is stored for tdm, and later
                // updateStatus calls for it return immediately.
                targetContexts.put(tdm, targetContext);
            }
        } catch (XPCOMException e) {
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IPerspectiveListener#perspectiveActivated(org.eclipse.ui.IWorkbenchPage,
     * org.eclipse.ui.IPerspectiveDescriptor)
     */
    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        // Activating any perspective in this window triggers a redraw of the bar.
        updateStatusLineManager();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IPerspectiveListener#perspectiveChanged(org.eclipse.ui.IWorkbenchPage,
     * org.eclipse.ui.IPerspectiveDescriptor, java.lang.String)
     */
    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
    }

    /**
     * When debug context is activated, set that context active. An active
     * context is the current context that has its associated status instance in
     * the status information box on the bottom of the IDE.
     */
    public void debugContextActivated(final ThreadDMContext threadDmc) {
        // Runs the switch in a background job because it can build status items and read registers
        // on the target.
        if (j_debugContextActivated == null) {
            j_debugContextActivated = new Job("Target Status Context Activated") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // The thread comes from the job property set at schedule time, not from
                        // the parameter captured when the job was first created.
                        Object obj = getProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus",
                                "ThreadDMContext"));
                        // A null or non-thread selection goes to the else branch and resets the
                        // active context to fNullContext.
                        if (obj instanceof ThreadDMContext) {
                            ThreadDMContext tdm = (ThreadDMContext)obj;
                            //
                            // Check if should update context
                            //
                            TargetContext tmpActiveContext = getActiveTargetContext();
                            // The switch is skipped when the active context's id already equals
                            // the selected thread's display name. From fNullContext it always
                            // proceeds.
                            if (tmpActiveContext != null &&
                                    (tmpActiveContext.equals(fNullContext) || !tmpActiveContext.id.equals(
                                            tdm.getDisplayName()))) {

                                // A selected thread with no context in the map leaves the active
                                // context unchanged.
                                TargetContext targetContext = targetContexts.get(tdm);
                                if (targetContext != null) {
                                    // Activation builds the items if needed, then every visible
                                    // item's register is requested with updateAll true.
                                    setActiveTargetContext(targetContext.threadDMContext);
                                    updateStatus(targetContext.threadDMContext, targetContext.dspUser, true, false);
                                }
                            }
                        } else {
                            // No thread context selected: clear the active context.
                            setActiveTargetContext(null);
                        }
                    } catch (XPCOMException e) {
                    }
                    return Status.OK_STATUS;
                }
            };
            j_debugContextActivated.setSystem(true);
        }

        // Cancel, set property, schedule: a burst of selection changes ends with one run for the
        // last thread.
        j_debugContextActivated.cancel();
        j_debugContextActivated.setProperty(new QualifiedName("com.ti.ccstudio.debug.ui.targetStatus",
                "ThreadDMContext"), threadDmc);
        j_debugContextActivated.schedule();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener#connectToSession(org.eclipse.cdt.dsf.service.
     * DsfSession)
     */
    @Override
    public void connectToSession(final DsfSession session) {
        // Sessions that are null or no longer active are ignored.
        if (session == null || !session.isActive()) {
            return;
        }
        try {
            // DSF service listeners must be added on the session's executor thread. isActive is
            // checked again because the session may end before the runnable runs.
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (session.isActive()) {
                        session.addServiceEventListener(TargetStatusIndicator.this, null);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener#disconnectFromSession(org.eclipse.cdt.dsf.service
     * .DsfSession)
     */
    @Override
    public void disconnectFromSession(final DsfSession session) {
        // Mirrors connectToSession. A session that is already inactive is not touched, and a
        // shut-down executor's RejectedExecutionException is swallowed.
        if (session == null || !session.isActive()) {
            return;
        }
        try {
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (session.isActive()) {
                        session.removeServiceEventListener(TargetStatusIndicator.this);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Listener for when a new thread is started.
     *
     * @param event
     *            thread started event
     */
    @DsfServiceEventHandler
    public void eventDispatched(ThreadStartedEvent event) {
        // The thread context is found among the event context's ancestors. A null result makes
        // addSessionToDebugContext return at once.
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);
        addSessionToDebugContext(threadDmc);
    }

    /**
     * Listener for thread termination.
     *
     * @param event
     *            thread terminated event
     */
    @DsfServiceEventHandler
    public void eventDispatched(ThreadTerminatedEvent event) {
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);
        // Removing the entry makes later updateStatus calls and pending evaluations in
        // getStatusItems for this thread give up.
        TargetContext targetContext = targetContexts.remove(threadDmc);
        if (targetContext != null) {
            //
            //Remove cached info
            //
            TargetStatusManager.INSTANCE.removeStatusBarVisibleIndcatorsCache(
                    TargetStatusManager.getLaunchConfiguration(threadDmc));
            // The thread's own handler is disposed and cleared, so it no longer reports to this
            // indicator.
            if (targetContext.eventHandler != null) {
                targetContext.eventHandler.dispose();
                targetContext.eventHandler = null;
            }
        }

        // Any thread termination resets the active context to fNullContext and redraws. The next
        // debug context activation selects a context again.
        Job j = new Job("Target Status Context Activated") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                setActiveTargetContext(null);
                updateStatusLineManager();
                return Status.OK_STATUS;
            }
        };
        j.setSystem(true);
        j.schedule();

    }

    /**
     * Sets this current active status context.
     *
     * @param tdm
     *            ThreadDMContext for the current active context.
     */
    synchronized private void setActiveTargetContext(ThreadDMContext tdm) {
        // Looks the thread up in targetContexts and makes its context active, building its items
        // first when needed. null selects fNullContext. Synchronized with getStatusItems so two
        // jobs cannot build one context at the same time.
        try {
            if (tdm != null) {
                TargetContext context = targetContexts.get(tdm);
                // A context that is already active and initialized needs no work.
                if (context != null && context.isInitialized() && activeContext != null && activeContext.equals(context)) {
                    return;
                } else if (context != null) {
                    // Items are built only once, and only after the status manager has its XML
                    // data. Before that the context becomes active with its existing list and is
                    // filled later through onTargetStatusManagerInitComplete.
                    if (!context.isInitialized() && TargetStatusManager.INSTANCE.isInitialized()) {
                        ArrayList<TargetStatusInfo> statusItems = getStatusItems(context);
                        context.statusInfo = statusItems;
                        context.setInitialized();
                    }

                    // A thread missing from the map leaves activeContext unchanged.
                    activeContext = context;
                }
            } else {
                activeContext = fNullContext;
            }
        } catch (XPCOMException e) {
            // Any XPCOM failure while building items falls back to the empty default context.
            activeContext = fNullContext;
        }
    }

    private TargetContext getActiveTargetContext() {
        return activeContext;
    }

    /**
     * Builds one TargetStatusInfo per status indicator node of the context's processor. Each item
     * resolves its status and configuration register ids and starts visible or hidden according to
     * the preference list or the XML default. Subpath indicators may need a target expression
     * evaluated to form their register name.
     */
    synchronized private ArrayList<TargetStatusInfo> getStatusItems(TargetContext context) {
        try {
            String[] processorId = new String[1];
            String[] processorType = new String[1];

            ArrayList<TargetStatusInfo> statusInfo = null;
            statusInfo = new ArrayList<TargetStatusInfo>();

            ThreadDMContext tdm = context.threadDMContext;

            TargetStatusXMLParser parser = TargetStatusManager.INSTANCE.getXMLParser();

            TargetStatusXMLParser.getProcessorInfo(context.dspUser, processorId, processorType);
            // null when neither the cache nor the store has a list for this processor. Visibility
            // then falls back to the node's XML setting.
            List preference = getSystemPreference(parser, processorId[0], processorType[0]);

            for (Node node : parser.getStatusIndicatorsNoes(context)) {
                String statusReg = parser.getAttributeValue(node, "status_reg", null);
                String configReg = parser.getAttributeValue(node, "conf_reg", null);
                String statusDesc = parser.getAttributeValue(node, "description", null);

                // The unsubstituted name is kept for the warning logged below.
                String originalStatusRegString = statusReg;
                IDspUser dspUser = null;
                IDspTask dspTask = null;
                boolean subPathIndicator = false;

                // Subpath indicators read their registers through the router's user and task
                // rather than the thread's own.
                if (parser.isSubpathIndicator(node)) {
                    dspUser = context.routerDspUser;
                    dspTask = context.routerDspTask;
                    subPathIndicator = true;
                    // A "$(" in the register name marks a variable that is evaluated on the router
                    // target.
                    int varBeginIndex = statusReg.indexOf("$(");
                    if (varBeginIndex >= 0) {
                        // Integer.decode accepts decimal or 0x-prefixed hex. The default "-1" has
                        // all bits set, leaving the port unchanged, while for example mask 0x3
                        // with port 6 gives 2.
                        int mask = Integer.decode(parser.getAttributeValue(node, "subpath_mask", "-1"));
                        int port = context.subpathPort & mask;
                        // replaceFirst takes a regular expression, so the dot matches any
                        // character. For example "$(base.port)" with port 2 becomes "$(base2)".
                        statusReg = statusReg.replaceFirst(".port", Integer.toString(port));
                        int varEndIndex = statusReg.indexOf(")", varBeginIndex);
                        // The variable is the text between "$(" and the next ")", such as base2 in
                        // the example above.
                        String variable = statusReg.substring(varBeginIndex + 2, varEndIndex);
                        // Evaluate the variable on the target and wait up to TIME_OUT for the result.
                        final Integer[] expressionValue = new Integer[1];
                        try {
                            // A new object per evaluation, so notifications from other evaluations
                            // cannot wake this wait.
                            final Object expressionEvaluationLock = new String("ExpressionEvalLock");
                            long previousTime = System.currentTimeMillis();
                            // The request is made while holding the lock. A callback on another
                            // thread blocks at its synchronized block until wait releases the
                            // lock, so its notify cannot come before the wait starts.
                            synchronized (expressionEvaluationLock) {
                                dspTask.getExpressionEvaluator().requestEvaluation(variable, new IObjectEventListener() {
                                    public void onEvent(Object data) {
                                        IExpressionEvaluationData evalData = (IExpressionEvaluationData) data;
                                        // Only error code 0 stores a value. Any other code leaves
                                        // the box null, and the indicator is skipped below.
                                        if (evalData.getErrorCode() == 0) {
                                            expressionValue[0] = evalData.getTargetData().toLong();
                                        }
                                        synchronized (expressionEvaluationLock) {
                                            expressionEvaluationLock.notifyAll();
                                        }
                                    }
                                }, false);
                                try {
                                    // Waits at most TIME_OUT, 500 ms, for the callback.
                                    expressionEvaluationLock.wait(TIME_OUT);
                                } catch (InterruptedException e) {
                                    // Ignore this
                                }
                                // Elapsed time is measured instead of the wait's outcome, since
                                // Object.wait does not report whether it timed out.
                                if (System.currentTimeMillis() - previousTime >= TIME_OUT) {
                                    final Status status = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", 0,
                                            "Time out for evaluating expression " + variable, null);
                                    CCSDebugUIPlugin.log(status);
                                }
                            }
                        } catch (XPCOMException e) {
                        }
                        final DsfSession session = DsfSession.getSession(tdm.getSessionId());
                        // If evaluation failed while the session is still active and this thread's
                        // context has been removed meanwhile, the whole build is abandoned with an
                        // empty list.
                        if (expressionValue[0] == null && session != null && session.isActive()) {
                            if (targetContexts.get(tdm) == null) {
                                return new ArrayList<TargetStatusInfo>();
                            }
                        }
                        // Otherwise only this indicator is dropped when no value arrived.
                        if (expressionValue[0] == null) {
                            continue;
                        }
                        // Replaces "$(variable)" with the evaluated number. For example "R$(v)_S"
                        // with value 3 becomes "R3_S".
                        statusReg = statusReg.substring(0, varBeginIndex) + expressionValue[0].toString()
                                + statusReg.substring(varEndIndex + 1);
                        // A negative value is still used, but a warning naming both register
                        // strings is logged.
                        if (expressionValue[0].intValue() < 0) {
                            if (statusDesc == null) {
                                statusDesc = "";
                            }
                            CCSDebugUIPlugin.log(new Status(IStatus.WARNING, "com.ti.ccstudio.debug.ui", 0,
                                    "Invalid Target Status found in " + context.id + "\n" + statusDesc + ": "
                                            + originalStatusRegString + " is converted to " + statusReg, null));
                        }
                    }
                } else {
                    dspUser = context.dspUser;
                    dspTask = context.dspTask;
                }

                // -1 marks a register that is absent or not named in the XML.
                int statusRegId = -1;
                int configRegId = -1;

                try {
                    if (statusReg != null && statusReg.length() > 0) {
                        // Any lookup failure skips the whole indicator, so it gets no item.
                        statusRegId = dspUser.getDspRegisterID(statusReg);
                    }
                    if (configReg != null && configReg.length() > 0) {
                        configRegId = dspUser.getDspRegisterID(configReg);
                    }

                } catch (Exception e) {
                    // Cannot find the register; skip this indicator.
                    continue;
                }

                // The description serves as item name. Preference lists store these names, and
                // propertyChange matches against them.
                String ciID = parser.getAttributeValue(node, "description", "");
                TargetStatusContributionItem statusCI = new TargetStatusContributionItem(ciID);
                // An explicit preference list overrides the XML default visibility.
                boolean visible = preference != null ? preference.contains(ciID) : parser.isStatusBar(node);

                TargetStatusInfo targetStatusInfo = new TargetStatusInfo(dspUser, dspTask, node, subPathIndicator, null,
                        statusReg, statusRegId, configRegId, statusCI, visible);

                statusInfo.add(targetStatusInfo);
            }
            return statusInfo;
        } catch (XPCOMException e) {
            // An XPCOM failure yields an empty list. setActiveTargetContext still marks the
            // context initialized, so it is not rebuilt later.
            return new ArrayList<TargetStatusInfo>();
        }
    }

    /**
     * Returns the visible-indicator names for a processor id and type. The cache is tried first,
     * then the preference store; the store's value is split on ATTR_VALUE_SEP and cached.
     */
    synchronized private List getSystemPreference(final TargetStatusXMLParser parser, final String processorId, final String processorType) {
        String prefId = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator." + processorId
                + TargetStatusBarPreferencePage.PREFIX_ID_SEP + processorType;
        ArrayList<String> list = fSystemPreference.get(prefId);

        // Nothing is cached when the store lacks the key, so a later call checks the store again.
        if (list == null && fPrefStore != null && fPrefStore.contains(prefId)) {
            list = new ArrayList<String>(Arrays.asList(fPrefStore.getString(prefId)
                    .split(TargetStatusBarPreferencePage.ATTR_VALUE_SEP)));
            fSystemPreference.put(prefId, list);
        }
        return list;
    }

    /**
     * Requests register reads for the items of tdm's context. Reads happen only when srcDspUser is
     * the context's own user or force is set. With updateAll false, only items owned by srcDspUser
     * are read. Results arrive asynchronously through readRegister.
     */
    @Override
    public void updateStatus(ThreadDMContext tdm, IDspUser srcDspUser, boolean updateAll, boolean force) {
        // Threads without a context are ignored.
        TargetContext context = targetContexts.get(tdm);
        if (context == null) {
            return;
        }
        // Register ids already requested in this call. Several items sharing one register cause
        // only one read, since the callback updates all of them.
        ArrayList<Integer> regList = new ArrayList<Integer>();

        // The null context never reads anything.
        if (!context.equals(fNullContext) && (context.dspUser.equals(srcDspUser) || force)) {
            TargetStatusInfo[] statusInfo = null;
            List<TargetStatusInfo> statusInfoItems = context.statusInfo;
            if (statusInfoItems == null) {
                return;
            }
            statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
            for (TargetStatusInfo item : statusInfo) {
                // Hidden items are not read. The redraw scheduled for each one is coalesced by
                // updateStatusLineManager.
                if (!item.isVisibleInStatusBar()) {
                    updateStatusLineManager();
                    continue;
                }
                IDspRegister configReg = item.getConfigReg();
                IDspRegister statusReg = item.getStatusReg();
                if (statusReg == null) {
                    // Cannot find the register; skip this item.
                    continue;
                }

                try {
                    // When an item has a configuration register, that register is read first. Its
                    // value decides in handleConfigRegisterUpdate whether the status register is
                    // read at all.
                    final IDspRegister reg = configReg != null ? configReg : statusReg;
                    final Integer regId = reg.getID();
                    if (!regList.contains(regId)) {
                        regList.add(regId);
                    } else {
                        //
                        // This register has already been requested
                        //
                        continue;
                    }

                    // Subpath items belong to the router's user, so with updateAll false they are
                    // read only when the event came from the router.
                    if (reg != null && (updateAll || srcDspUser == item.getDspUser())) {
                        readRegister(item.getDspUser(), item.getDspTask(), reg, null);
                    }
                } catch (XPCOMException e) {
                }
            }
        }
    }

    /**
     * Issues an asynchronous read and forwards the result to handleRegisterUpdate. source is null
     * for a first-stage read and is the configuration register when a status read follows a
     * configuration match.
     */
    private void readRegister(final IDspUser dspUser, final IDspTask dspTask, IDspRegister reg, final IDspRegister source) {
        try {
            dspTask.getRegisterAccess().requestRegisterRead(reg, new IObjectEventListener() {
                public void onEvent(Object data) {
                    IRegisterAccessEventData eventData = (IRegisterAccessEventData) data;
                    final IDspRegister register = eventData.getRegister();

                    eventData.wasRequestAborted();
                    register.getID();

                    handleRegisterUpdate(dspUser, register, source);
                }
            });
        } catch (XPCOMException e) {
        }
    }

    private void handleRegisterUpdate(IDspUser dspUser, IDspRegister register, IDspRegister source) {
        TargetStatusInfo[] statusInfo = null;
        // A first-stage result applies to every active item using the register as configuration or
        // status register. A second-stage result applies only to items with that configuration and
        // status register pair.
        statusInfo = (source == null) ? getStatusInfo(register) : getStatusInfoByConfigRegister(source, register);
        try {
            IDspValue dspValue = dspUser.createDspValue(7, 0);
            // Return code 0 means the value was read into dspValue.
            int retCode = register.getDspValue(dspValue, 0);
            // If the register value cannot be read, hide the affected items.
            if (retCode == 0) {
                int registerValue = dspValue.toLong();
                for (TargetStatusInfo item : statusInfo) {
                    IDspRegister configReg = item.getConfigReg();
                    // In a first-stage read, an item whose configuration register this is checks
                    // the configuration mask before any status read.
                    if (source == null && configReg != null && item.getConfigRegId() == register.getID()) {
                        handleConfigRegisterUpdate(registerValue, item);
                    } else if (configReg == null || source != null) {
                        handleStatusRegisterUpdate(registerValue, item);
                    }
                }
            } else {
                // An unreadable register hides every matched item and schedules a redraw.
                for (int i = 0; i < statusInfo.length; i++) {
                    statusInfo[i].setCIVisible(false);
                }
                updateStatusLineManager();
            }
            dspValue.dispose();
        } catch (XPCOMException e) {
        }
    }

    /**
     * Reads the status register only when (registerValue & conf_mask) == conf_value. For example
     * mask 0x10, value 0x10 and register 0x35 match, since 0x35 & 0x10 is 0x10. A mismatch hides
     * the item. If either attribute is empty, nothing changes.
     */
    private void handleConfigRegisterUpdate(int registerValue, TargetStatusInfo info) {
        TargetStatusXMLParser parser = TargetStatusManager.INSTANCE.getXMLParser();
        Node node = info.getIndicatorNode();
        String confMask = parser.getAttributeValue(node, "conf_mask", "");
        String confValue = parser.getAttributeValue(node, "conf_value", "");

        if (confMask.length() > 0 && confValue.length() > 0) {
            int mask = Integer.decode(confMask);
            int value = Integer.decode(confValue);
            if ((registerValue & mask) == value) {
                IDspRegister statusReg = info.getStatusReg();
                readRegister(info.getDspUser(), info.getDspTask(), statusReg, info.getConfigReg());
            } else {
                info.setCIVisible(false);
                updateStatusLineManager();
            }
        }
    }

    /**
     * Tests each status node of the indicator as (registerValue & mask) == value. Every match sets
     * text, tooltip and optional icon, so the last matching node wins. With no match the item is
     * hidden. For example mask 0x3 and value 0x1 match register 0x5.
     */
    private void handleStatusRegisterUpdate(int registerValue, TargetStatusInfo info) {
        TargetStatusXMLParser parser = TargetStatusManager.INSTANCE.getXMLParser();
        Node indicatorNode = info.getIndicatorNode();

        boolean visible = false;

        for (Node statusNode = parser.getFirstStatusNode(indicatorNode); statusNode != null; statusNode = parser.getNextStatusNode(statusNode)) {
            String statusMask = parser.getAttributeValue(statusNode, "mask", "");
            String statusValue = parser.getAttributeValue(statusNode, "value", "");
            String statusIconText = parser.getAttributeValue(statusNode, "icon_text", "");
            String statusDescription = parser.getAttributeValue(statusNode, "description", "");
            String statusIcon = parser.getAttributeValue(statusNode, "icon", "");

            // Nodes without both mask and value never match.
            if (statusMask.length() > 0 && statusValue.length() > 0) {
                int mask = Integer.decode(statusMask);
                int value = Integer.decode(statusValue);
                if ((registerValue & mask) == value) {
                    visible = true;
                    info.setCIText(statusIconText);
                    info.setCIToolTipText(statusDescription);
                    if (statusIcon.length() > 0) {
                        ImageDescriptor imageDescriptor = CCSDebugUIPlugin.getImageDescriptor(statusIcon);
                        if (imageDescriptor != null) {
                            info.setCIImage(imageDescriptor.createImage());
                        }
                    }
                }
            }
        }

        // The visibility is applied after all nodes have been tested, then a redraw is scheduled.
        info.setCIVisible(visible);
        updateStatusLineManager();
    }

    /**
     * Handles the debug context changed event. Get the current context from the debug view, and make
     * that context active.
     *
     * @param event
     *            debug context event
     */
    public void debugContextChanged(DebugContextEvent event) {
        // Only activation changes matter. The thread is taken from the current Debug view
        // selection rather than from the event.
        if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0) {
            ThreadDMContext tdm = DebugUIUtils.getActiveDebugThreadDMContext();
            debugContextActivated(tdm);
        }
    }

    /**
     * Checks only the active context's items, comparing registers with equals rather than by id.
     */
    boolean isConfigRegister(IDspRegister register) {
        TargetContext context = getActiveTargetContext();

        if (context != null && !context.equals(fNullContext)) {
            TargetStatusInfo[] statusInfo = null;
            List<TargetStatusInfo> statusInfoItems = context.statusInfo;
            if (statusInfoItems != null) {
                statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
                for (TargetStatusInfo item : statusInfo) {
                    IDspRegister configReg = item.getConfigReg();
                    if (configReg != null && configReg.equals(register)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches by id against either register of each active-context item. An empty result leaves
     * handleRegisterUpdate with nothing to update.
     */
    TargetStatusInfo[] getStatusInfo(IDspRegister register) {
        ArrayList<TargetStatusInfo> info = new ArrayList<TargetStatusInfo>();

        TargetContext context = getActiveTargetContext();
        if (context != null && !context.equals(fNullContext)) {
            TargetStatusInfo[] statusInfo = null;
            List<TargetStatusInfo> statusInfoItems = context.statusInfo;
            if (statusInfoItems != null) {
                statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
                for (TargetStatusInfo item : statusInfo) {
                    if (register.getID() == item.getConfigRegId() ||
                            register.getID() == item.getStatusRegId()) {
                        info.add(item);
                    }
                }
            }
        }

        return info.toArray(new TargetStatusInfo[info.size()]);
    }

    /**
     * An item matches only if its configuration register equals source and its status register id
     * equals statusReg's id.
     */
    TargetStatusInfo[] getStatusInfoByConfigRegister(IDspRegister source, IDspRegister statusReg) {
        ArrayList<TargetStatusInfo> info = new ArrayList<TargetStatusInfo>();

        TargetContext context = getActiveTargetContext();
        if (context != null && !context.equals(fNullContext)) {
            TargetStatusInfo[] statusInfo = null;
            List<TargetStatusInfo> statusInfoItems = context.statusInfo;
            if (statusInfoItems != null) {
                statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
                for (TargetStatusInfo item : statusInfo) {
                    IDspRegister configReg = item.getConfigReg();
                    if (configReg != null && configReg.equals(source)) {
                        if (item.getStatusRegId() == statusReg.getID()) {
                            info.add(item);
                        }
                    }
                }
            }
        }

        return info.toArray(new TargetStatusInfo[info.size()]);
    }

    /**
     * Called only from updateJob in the UI thread. All existing children are disposed, then one
     * control is created per visible item, with a separator between neighbours. The grid column
     * count follows the number of controls: three visible items and two separators give five
     * columns.
     */
    private void createContributionItems(Composite topControl) {
        if (topControl == null) {
            return;
        }

        for (Control control : topControl.getChildren()) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }

        int count = 0;
        TargetStatusInfo[] statusInfo = null;

        List<TargetStatusInfo> statusInfoItems = activeContext.statusInfo;
        // A context with no item list leaves the composite empty.
        if (statusInfoItems == null) {
            return;
        }
        statusInfo = statusInfoItems.toArray(new TargetStatusInfo[0]);
        for (TargetStatusInfo item : statusInfo) {
            TargetStatusContributionItem statusCI = item.getStatusCI();
            // Hidden items and items without a contribution item add no column.
            if (statusCI != null && item.isVisibleInStatusBar()) {
                if (count > 0) {
                    // Add separator
                    Label separator = new Label(topControl, SWT.SEPARATOR);
                    GridData data = new GridData();
                    data.horizontalAlignment = 0;
                    data.verticalAlignment = SWT.FILL;
                    data.grabExcessHorizontalSpace = false;
                    data.grabExcessVerticalSpace = true;
                    separator.setLayoutData(data);
                    count++;
                }
                statusCI.fill(topControl);
                count++;
            }
            // The composite is assumed to use a GridLayout. numColumns is reassigned after every
            // item, so it ends at the final count.
            GridLayout layout = (GridLayout) topControl.getLayout();
            layout.numColumns = count;
            topControl.setLayout(layout);
        }
    }

    /**
     * Once the XML data is available, the job activates the context of the thread currently
     * selected in the Debug view, which now builds its items, and reads all its registers. Cancel
     * and reschedule keeps repeated notifications down to one run.
     */
    @Override
    public void onTargetStatusManagerInitComplete() {
        if (j_onTargetStatusManagerInitComplete == null) {
            j_onTargetStatusManagerInitComplete = new Job("Target Status Context Activated") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    ThreadDMContext tdm = DebugUIUtils.getActiveDebugThreadDMContext();
                    TargetContext targetContext = targetContexts.get(tdm);
                    if (targetContext != null) {
                        setActiveTargetContext(targetContext.threadDMContext);
                        updateStatus(targetContext.threadDMContext, targetContext.dspUser, true, false);
                    }
                    return Status.OK_STATUS;
                }
            };
            j_onTargetStatusManagerInitComplete.setSystem(true);
        }

        j_onTargetStatusManagerInitComplete.cancel();
        j_onTargetStatusManagerInitComplete.schedule();
    }

    /**
     * The new bar is used by updateJob from its next run on.
     */
    public void setStatusBar(CCSStatusBar statusBar) {
        this.statusBarControl = statusBar;
    }
}
