package com.ti.ccstudio.debug.ui.profileClockStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.debug.ui.targetStatus.IUpdateStatusHandler;
import com.ti.ccstudio.debug.ui.targetStatus.TargetEventHandler;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.xpcom.XPCOMException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Manages a profile clock control for each window.
 * 
 */
public class ProfileClockStatusManager implements IWindowListener,
        IUpdateStatusHandler, ICCSDsfSessionListener {

    /**
     * The singleton instance.
     */
    public static ProfileClockStatusManager INSTANCE = new ProfileClockStatusManager();

    /**
     * The ID prefix for indicators.
     */
    public static final String STATUS_INDICATOR_ID_PREFIX = "com.ti.ccstudio.debug.ui.profileClockStatus:";

    /**
     * The ID for the profile clock status indicator.
     */
    public static final String STATUS_INDICATOR_ID = "clockStatus";

    /**
     * The ID for the profile clock status bar.
     */
    public static final String STATUS_BAR_ID = "com.ti.ccstudio.debug.ui.profileClockStatus";

    /**
     * The null context (no current context) for updating target status
     * information.
     */
    final ProfileClockStatuskData fNullContext = new ProfileClockStatuskData();

    /**
     * The currently active context, if any.
     */
    ProfileClockStatuskData activeContext = fNullContext;

    /**
     * Listener for profile clock data changes.
     * 
     */
    public interface IProfileClockStatusListener {

        /**
         * Profile clock data changed.
         * 
         * @param tdm The thread context whose clock data changed.
         */
        public void dataChanged(ThreadDMContext tdm);

    }

    /**
     * List of listeners to profile clock data changes.
     */
    private Set<IProfileClockStatusListener> listeners = Collections
            .synchronizedSet(new HashSet<IProfileClockStatusListener>());

    /**
     * The CCS DSF session listener.
     */
    private CCSSessionListener fCCSSessionListener = null;

    /**
     * Hash map used to store indicators for each workbench window.
     */
    private HashMap<IWorkbenchWindow, ProfileClockStatusIndicator> indicators = new HashMap<IWorkbenchWindow, ProfileClockStatusIndicator>();

    /**
     * Hash map used to store status bars for each workbench window.
     */
    private HashMap<IWorkbenchWindow, CCSStatusBar> statusBars = new HashMap<IWorkbenchWindow, CCSStatusBar>();

    /**
     * Map of all ThreadDMContexts for this session.
     */
    Map<ThreadDMContext, ProfileClockStatuskData> profileClocks = Collections
            .synchronizedMap(new HashMap<ThreadDMContext, ProfileClockStatuskData>());

    /**
     * The current workbench.
     */
    private IWorkbench workbench;

    /**
     * Initialize the plugin.
     * 
     * @param workbench The current workbench.
     */
    public void initialize(final IWorkbench workbench) {
        // The window listener is added before existing windows are walked, so windows opened later
        // also get an indicator.
        this.workbench = workbench;
        this.workbench.addWindowListener(this);

        for (IWorkbenchWindow w : workbench.getWorkbenchWindows()) {
            createIndicator(w);
        }

        // The session listener starts after the indicators exist, so thread events have listeners
        // to notify.
        this.fCCSSessionListener = new CCSSessionListener(this);
        this.fCCSSessionListener.init();
    }

    /**
     * Data objects are only marked disposed; profileClocks is not cleared.
     */
    public void dispose() {
        this.fCCSSessionListener.shutdown();
        this.fCCSSessionListener = null;

        workbench.removeWindowListener(this);
        /*
         * Dispose of the profile clock data
         */
        Collection<ProfileClockStatuskData> contexts = profileClocks.values();
        Iterator<ProfileClockStatuskData> iter = contexts.iterator();
        // Iterating a synchronizedMap view is not guarded by the map's lock, so this loop can race
        // with thread events.
        while (iter.hasNext()) {
            ProfileClockStatuskData clock = iter.next();
            clock.dispose();
        }
    }

    /**
     * Receives a thread started event from the dsf session.
     * 
     * @param event A Thread Running event.
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadStartedEvent event) {
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(
                event.getDMContext(), ThreadDMContext.class);
        addSessionToDebugContext(threadDmc);
    }

    /**
     * Receives a thread terminated event from the dsf session.
     * 
     * @param event A Thread Terminated event.
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ThreadTerminatedEvent event) {
        // A null ancestor still reaches remove and updateStatusLineManager; the latter skips null.
        ThreadDMContext threadDmc = DMContexts.getAncestorOfType(
                event.getDMContext(), ThreadDMContext.class);

        ProfileClockStatuskData clock = profileClocks.remove(threadDmc);
        if (clock != null) {
            if (clock.eventHandler != null) {
                // Disposes the handler before dropping it, so it no longer sends updates for the
                // finished thread.
                clock.eventHandler.dispose();
                clock.eventHandler = null;
            }
        }

        updateStatusLineManager(threadDmc);
    }

    /**
     * Connect to the debug service event handler
     * 
     * @param session The current DSF session.
     */
    @Override
    public void connectToSession(final DsfSession session) {
        // Same connect pattern as sessionStarted; both add this manager as a service event
        // listener on the session executor.
        if (session == null || !session.isActive()) {
            return;
        }
        try {
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    /* Add the event listener */
                    if (session.isActive()) {
                        session.addServiceEventListener(
                                ProfileClockStatusManager.this, null);
                    }
                }
            });
        } catch (RejectedExecutionException exc) {
        }
    }

    /**
     * Dis-connect from the debug service event handler
     * 
     * @param session The current DSF session.
     */
    @Override
    public void disconnectFromSession(final DsfSession session) {
        if (session == null || !session.isActive()) {
            return;
        }
        try {
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    /* Remove the event listener */
                    if (session.isActive()) {
                        session.removeServiceEventListener(ProfileClockStatusManager.this);
                    }
                }
            });
        } catch (RejectedExecutionException exc) {
        }
    }

    /**
     * A new CCS DSF session was started.
     * 
     * @param session The CCS DSF session.
     */
    public void sessionStarted(final DsfSession session) {
        if (session == null || !session.isActive()) {
            return;
        }
        try {
            session.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    /* Add the event listener */
                    if (session.isActive()) {
                        session.addServiceEventListener(
                                ProfileClockStatusManager.this, null);
                    }
                }
            });
        } catch (RejectedExecutionException exc) {
        }
    }

    /**
     * Makes one ProfileClockStatuskData with its own TargetEventHandler per thread context;
     * repeats are skipped.
     */
    private void addSessionToDebugContext(ThreadDMContext tdm) {
        if (tdm == null) {
            return;
        }
        // The user and task are read before the try, so an XPCOMException from them is not caught
        // here.
        IDspUser dspUser = tdm.getUser();
        IDspTask dspTask = tdm.getTask();

        try {
            if (profileClocks.get(tdm) == null) {
                ProfileClockStatuskData clock = null;
                String id = tdm.getTask().getFullPathName();
                TargetEventHandler targetEventHandler = new TargetEventHandler(
                        tdm, dspUser, dspTask, this);
                clock = new ProfileClockStatuskData(id, tdm, targetEventHandler);

                profileClocks.put(tdm, clock);

            }
        } catch (XPCOMException xcpe) {
        }
    }

    /**
     * Update the profile clock of the given context.
     * 
     * @param tdm The thread context.
     * @param srcDspUser The source DSP user.
     * @param updateAll Update all contexts.
     * @param force Force an update
     */
    @Override
    public void updateStatus(ThreadDMContext tdm, IDspUser srcDspUser,
            boolean updateAll, boolean force) {
        // If there are no listeners there is not need to process this
        // property change event.
        if (this.listeners.size() == 0) {
            // Skips the clock read from the target when nobody would display it.
            return;
        }

        ProfileClockStatuskData clock = profileClocks.get(tdm);
        if (clock == null) {
            return;
        }

        /* If this is not the current context then get out */
        if (!clock.equals(this.fNullContext)
                && (clock.getThreadDMContext().equals(tdm) || force)) {

            // A disabled clock is neither reset nor read.
            if (!clock.isEnabled()) {
                return;
            }

            // In auto reset mode the user count restarts on each update, so it shows only the
            // cycles since the last read.
            if (clock.isAutoReset()) {
                clock.resetClock();
            }

            clock.updateClock();
            updateStatusLineManager(tdm);
        }
    }

    /**
     * Notify the listeners that the clock data of the context changed.
     */
    private void updateStatusLineManager(final ThreadDMContext tdm) {
        if (tdm != null) {
            fireDataChanged(tdm);
        }
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        removeIndicator(window);

    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        createIndicator(window);
    }

    /**
     * Add a property change listener.
     * 
     * @param listener
     */
    public void addChangeListener(IProfileClockStatusListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Remove a property change listener.
     * 
     * @param listener
     */
    public void removeChangeListener(IProfileClockStatusListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * At most one indicator per window; it gets the window's status bar if one has already been
     * added.
     */
    private ProfileClockStatusIndicator createIndicator(
            IWorkbenchWindow window) {
        ProfileClockStatusIndicator instance = this.indicators.get(window);
        if (instance == null) {
            instance = new ProfileClockStatusIndicator(window,
                    statusBars.get(window));
            // indicators is a plain HashMap, so create and remove are expected on the workbench
            // (UI) thread.
            this.indicators.put(window, instance);
        }
        return instance;
    }

    private void removeIndicator(IWorkbenchWindow window) {
        ProfileClockStatusIndicator indicator = this.indicators.remove(window);
        if (indicator != null) {
            indicator.dispose();
        }
    }

    /**
     * Notify the listeners of the profile clock data of each context.
     * 
     * @param tdmList The ThreadDMContext updated.
     */
    public void updateProfileClock(ThreadDMContext[] tdmList) {
        for (final ThreadDMContext tdm : tdmList) {
            fireDataChanged(tdm);
        }
    }

    /**
     * Reset the clock.
     * 
     * @param tdmList The ThreadDMContext reset.
     */
    public void resetProfileClock(ThreadDMContext[] tdmList) {
        for (final ThreadDMContext tdm : tdmList) {
            resetClock(tdm);
        }
    }

    /**
     * Get the profile clock of the given context.
     * 
     * @param tdm The ThreadDMContext profile clock requested.
     * 
     * @return The profile clock data associated with the given thread context.
     */
    public ProfileClockStatuskData getProfileClock(ThreadDMContext tdm) {
        return profileClocks.get(tdm);
    }

    /**
     * Send a change notification.
     * 
     * @param tdm The thread context whose clock data changed.
     */
    private void fireDataChanged(ThreadDMContext tdm) {
        // Iterating a synchronizedSet is not locked here; a listener added or removed during the
        // loop can throw ConcurrentModificationException.
        for (final IProfileClockStatusListener listener : listeners) {
            listener.dataChanged(tdm);
        }
    }

    /**
     * Reset the clock to 0.
     * 
     * @param tdm The thread DM context whose clock is reset.
     */
    private void resetClock(final ThreadDMContext tdm) {
        ProfileClockStatuskData profileClock = profileClocks.get(tdm);
        if (profileClock != null) {
            profileClock.resetClock();
            fireDataChanged(tdm);
        }
    }

    /**
     * Add the status bar.
     * 
     * @param statusBar The status bar.
     */
    public void addStatusBar(CCSStatusBar statusBar) {
        // Keyed by window; a second bar for the same window replaces the first.
        IWorkbenchWindow window = statusBar.getWorkbenchWindow();
        this.statusBars.put(window, statusBar);

        // An indicator made before its bar arrives receives the bar here.
        ProfileClockStatusIndicator indicator = this.indicators.get(window);
        if (indicator != null) {
            indicator.setStatusBar(statusBar);
        }
    }

    /**
     * Remove the status bar.
     * 
     * @param statusBar The status bar.
     */
    public void removeStatusBar(CCSStatusBar statusBar) {
        IWorkbenchWindow window = statusBar.getWorkbenchWindow();
        this.statusBars.remove(window);

        ProfileClockStatusIndicator indicator = this.indicators.get(window);
        if (indicator != null) {
            // The indicator stays registered; with no bar its updates do nothing.
            indicator.setStatusBar(null);
        }
    }

    /**
     * Return the status bar.
     * 
     * @param window The workbench window.
     */
    public CCSStatusBar getStatusBar(IWorkbenchWindow window) {
        return this.statusBars.get(window);
    }
}
