/*
 * Keeps debug command handlers' UI elements up to date by deciding when each registered
 * AbstractDebugHandler must redraw. It reacts to workbench window activation, to Eclipse debug
 * context changes, and, for each thread context in the current selection, to engine events:
 * refresh, global breakpoint changes, debug state restore or remove, and property changes. Every
 * trigger ends in doUpdateAll with a reason code (0 window or context change, 1 refresh, 2
 * breakpoints, 3 debug state, 4 property). doUpdateAll queues updateUIElement on the display
 * thread for each handler. On each context change the engine listeners are first detached from the
 * contexts in fThreadDmcs and then attached to the newly selected ones, so fThreadDmcs must keep
 * naming the contexts that were subscribed last.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RefreshListener implements IDebugContextListener {
    static RefreshListener fInstance;
    /**
     * Creates the single instance on first call. It is synchronized so that concurrent first
     * callers share one object. The constructor calls PlatformUI.getWorkbench, so the first call
     * needs a running workbench.
     */
    static synchronized RefreshListener instance()
    {
        if (fInstance == null)
        {
            fInstance = new RefreshListener();
        }
        return fInstance;
    }

    /**
     * A set, so registering the same handler twice keeps one entry and one removal drops it. The
     * synchronized wrapper guards add and remove, which may come from different threads.
     */
    Set<AbstractDebugHandler> fHandlers = Collections.synchronizedSet(new HashSet<AbstractDebugHandler>());
    /**
     * Thread contexts from the last debug context selection. It is empty until the first context
     * change, so the first detach loop does nothing.
     */
    ThreadDMContext[] fThreadDmcs = new ThreadDMContext[0];
    /**
     * The listener objects are built once and reused, so the same instance that was added to a
     * context can later be passed to the matching remove call.
     */
    IObjectEventListener<IRefreshEventData> fRefreshListener;
    IBooleanEventListener fGlobalBpListener;
    ISimpleEventListener fOnRestoreDebugStateListener;
    ISimpleEventListener fOnRemoveDebugStateListener;
    IStringEventListener fPropertyListener;

    private RefreshListener()
    {
        // add a listener to all windows so we always refresh on a window switch
        PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

            public void windowOpened(IWorkbenchWindow window) { }
            public void windowDeactivated(IWorkbenchWindow window) { }
            public void windowClosed(IWorkbenchWindow window) { }

            public void windowActivated(IWorkbenchWindow window) {
                doUpdateAll(0, null);
            }
        });

        // From here on debugContextChanged runs on every debug context change, which re-subscribes
        // the engine listeners and forces a refresh.
        DebugUITools.getDebugContextManager().addDebugContextListener(this);

        fRefreshListener = new IObjectEventListener<IRefreshEventData>() {
            public void onEvent(IRefreshEventData data) {
                doUpdateAll(1, data);
            }
        };

        fGlobalBpListener = new IBooleanEventListener() {
            public void onEvent(boolean data) {
                doUpdateAll(2, data);
            }
        };

        fOnRestoreDebugStateListener = new ISimpleEventListener() {
            public void onEvent() {
                doUpdateAll(3, null);
            }
        };

        // Uses the same reason 3 as restore, so an IRefreshFilter cannot tell a restore from a
        // removal.
        fOnRemoveDebugStateListener = new ISimpleEventListener() {
            public void onEvent() {
                doUpdateAll(3, null);
            }
        };

        fPropertyListener = new IStringEventListener() {
            public void onEvent(String data) {
                doUpdateAll(4, data);
            }
        };
    }

    /**
     * Add a debug command handler to be notified when it needs to refresh
     */
    public void addComandHandler(AbstractDebugHandler commandHandler) {
        fHandlers.add(commandHandler);
    }

    /**
     * Remove a debug command handler from being notified when it needs to refresh
     */
    public void removeCommandHandler(AbstractDebugHandler commandHandler) {
        fHandlers.remove(commandHandler);
    }

    /**
     * Schedule a UI element update of the given handler on the display thread
     */
    public void doUpdate(final AbstractDebugHandler handler) {
        // asyncExec only queues the work and returns, so engine event threads can call this. The
        // handler redraws later on the display thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                handler.updateUIElement();
            }
        });
    }

    /**
     * Handlers that implement IRefreshFilter are asked canRefresh(reason, detail); all other
     * handlers are always updated. For example, reason 2 with detail true refreshes a filtering
     * handler only if its filter accepts it, while reason 0 refreshes every handler.
     */
    public void doUpdateAll(int reason, Object detail) {
        for (AbstractDebugHandler handler : fHandlers) {
            // reason 0 forces a refresh regardless of any filter
            if (reason != 0 && handler instanceof IRefreshFilter) {
                if (((IRefreshFilter)handler).canRefresh(reason, detail)) {
                    doUpdate(handler);
                }
            } else {
                doUpdate(handler);
            }
        }
    }

    /**
     * Debug context changed
     */
    public void debugContextChanged(DebugContextEvent event) {
        // remove listeners for old context
        for (ThreadDMContext threadDmc : fThreadDmcs)
        {
            // The exception is caught per context, so one failing context does not stop the others
            // from being detached. Within one context, however, a failure skips the removals that
            // follow it.
            try {
                threadDmc.getUser().onRefreshWithReason().removeIObjectEventListener(fRefreshListener);
                threadDmc.getUser().onGlobalBreakpointsChanged().removeIBooleanEventListener(fGlobalBpListener);
                threadDmc.getTask().getTargetConnection().onRestoreDebugState().removeISimpleEventListener(fOnRestoreDebugStateListener);
                threadDmc.getTask().getTargetConnection().onRemoveDebugState().removeISimpleEventListener(fOnRemoveDebugStateListener);
                threadDmc.getPropertiesDMContext().removePropertyChangeListner(fPropertyListener);
            }
            catch (XPCOMException e) {
            }
        }

        // determine new context
        ISelection sel = event.getContext();
        // A null or non-structured selection fails this test and leaves no contexts subscribed.
        if (sel instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            // Selection elements that yield no thread context do not reach the subscribe loop
            // below.
            fThreadDmcs = DebugUIUtils.getDebugThreadDMContexts(ssel.toArray());
        }
        else
        {
            fThreadDmcs = new ThreadDMContext[0];
        }

        // add listeners for new context
        for (ThreadDMContext threadDmc : fThreadDmcs)
        {
            // As in the detach loop, a failure in one context skips only that context's remaining
            // subscriptions.
            try {
                threadDmc.getUser().onRefreshWithReason().addIObjectEventListener(fRefreshListener);
                threadDmc.getUser().onGlobalBreakpointsChanged().addIBooleanEventListener(fGlobalBpListener);
                threadDmc.getTask().getTargetConnection().onRestoreDebugState().addISimpleEventListener(fOnRestoreDebugStateListener);
                threadDmc.getTask().getTargetConnection().onRemoveDebugState().addISimpleEventListener(fOnRemoveDebugStateListener);
                threadDmc.getPropertiesDMContext().addPropertyChangeListener(fPropertyListener);
            }
            catch (XPCOMException e) {
            }
        }

        // force a refresh on debug context changes
        doUpdateAll(0, null);
    }
}
