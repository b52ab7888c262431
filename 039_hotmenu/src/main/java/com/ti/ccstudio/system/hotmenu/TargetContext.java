package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class TargetContext implements IDebugContextListener, ICCSDsfSessionListener {

    // Hot menu being managed by this Target Context.
    UserScriptMenu hotmenu;

    // Workbench Window this context is for.
    IWorkbenchWindow workbenchWindow;

    // Active DC context
    ThreadDMContext activeContext;

    CCSSessionListener fCCSSessionListener;

    // List of property change listeners.
    private ArrayList<IPropertyListener> propertyChangeListeners;

    /**
     * @param window
     *            for this Target Context
     */
    TargetContext(IWorkbenchWindow window) {
        super();
        propertyChangeListeners = new ArrayList<IPropertyListener>();
        workbenchWindow = window;

        // The session listener routes connect and disconnect calls to this object so it can
        // subscribe to thread termination events.
        fCCSSessionListener = new CCSSessionListener(this);
        fCCSSessionListener.init();

        // Active context listener
        DebugUITools.getDebugContextManager().getContextService(PlatformUI.getWorkbench().getActiveWorkbenchWindow())
                .addDebugContextListener(this);

        // Picks up a context that was already active before this object existed, since no
        // context-changed event will arrive for it.
        activeContext = DebugUIUtils.getActiveDebugThreadDMContext();
        UserScriptMenu menu = null;
        if (activeContext != null) {
            menu = UserScriptManager.INSTANCE.getMenu(activeContext);
        }
        if (menu != null) {
            setMenu(activeContext);
        }
    }

    /**
     * Dispose of Target Context object.
     */
    public void dispose() {
        propertyChangeListeners.clear();

        // Shutting down the session listener stops further session callbacks before the UI is
        // closed.
        fCCSSessionListener.shutdown();

        // The listener is removed from the active window's service, which is the same window it
        // was added to only if that window is still active.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            // Removes the debug context listener
            DebugUITools.getDebugContextManager().getContextService(window).removeDebugContextListener(this);
        }

        if (hotmenu != null) {
            hotmenu.closeUI(workbenchWindow);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.contexts.IDebugContextListener#debugContextChanged(org.eclipse.debug.ui.contexts.
     * DebugContextEvent)
     */
    @Override
    synchronized public void debugContextChanged(DebugContextEvent event) {
        // Synchronized so concurrent context events cannot interleave updates of activeContext and
        // hotmenu.
        UserScriptMenu menu = null;
        activeContext = DebugUIUtils.getActiveDebugThreadDMContext();
        ISelection selection = event.getContext();

        // An empty or non-structured selection leaves menu null, which clears the current context
        // and menu below.
        if (selection instanceof IStructuredSelection) {
            // Only look up a menu if the selection is not empty
            if (((IStructuredSelection) selection).getFirstElement() != null) {
                if (activeContext != null) {
                    menu = UserScriptManager.INSTANCE.getMenu(activeContext);
                }
            }
        }

        // Switch to the menu of the active context, or clear it if there is none
        if (menu != null) {
            setMenu(activeContext);
        } else {
            activeContext = null;
            setMenu(null);
        }
    }

    /**
     * Get notified of a new DSF debugger session.
     *
     * @param session
     *            the new active session
     */
    @Override
    public void connectToSession(final DsfSession session) {

        // Listener registration must run on the session executor thread; an inactive session is
        // skipped.
        if (session != null && session.isActive()) {
            try {
                // Register for service events on the session executor.
                session.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The session is checked again because it may end between scheduling and
                        // running.
                        if (session.isActive()) {
                            session.addServiceEventListener(TargetContext.this, null);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {}
        }
    }

    /**
     * Get notified of the ending of a DSF debugger session.
     *
     * @param session
     *            the session being disconnected from
     */
    @Override
    public void disconnectFromSession(final DsfSession session) {

        if (session != null && session.isActive()) {
            try {
                // Unregister service event listener.
                session.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (session.isActive()) {
                            session.removeServiceEventListener(TargetContext.this);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {}
        }
    }

    /**
     * Invoked through DSF service events once connectToSession has registered this object.
     */
    @DsfServiceEventHandler
    public void eventDispatched(ThreadTerminatedEvent event) {
        // If the active thread terminates, clear the currently active
        // thread context and its menu.

        if (activeContext != null) {
            // Only termination of the thread whose menu is shown clears it; other threads leave it
            // unchanged.
            if (activeContext.equals(event.getDMContext())) {
                activeContext = null;
                setMenu(activeContext);
            }
        }
    }

    /**
     * Adds the property listener...
     *
     * @param listener
     */
    public void addPropertyChangeListener(IPropertyListener listener) {
        // Duplicate registrations are ignored so a listener gets one callback per change.
        if (!propertyChangeListeners.contains(listener)) {
            propertyChangeListeners.add(listener);
        }
    }

    /**
     * Removes a property listener...
     *
     * @param listener
     */
    public void removePropertyChangeListener(IPropertyListener listener) {
        propertyChangeListeners.remove(listener);
    }

    /* Fire a property change event...
     */
    private void firePropertyChangeEvent(final int propertyChanged) {
        for (int i = 0; i < propertyChangeListeners.size(); i++) {
            final IPropertyListener listener = propertyChangeListeners.get(i);
            // Each callback runs later on the UI thread so listeners can update widgets; the index
            // loop reads the list without locking.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    listener.propertyChanged(propertyChanged);
                }
            });
        }
    }

    private void setMenu(ThreadDMContext dmc) {
        if (dmc != null) {
            // The menu is fetched from the manager each time, so the latest registered menu for
            // the context is used.
            hotmenu = UserScriptManager.INSTANCE.getMenu(dmc);
        } else {
            hotmenu = null;
        }
        // Fired on every call, including when the menu goes from null to null.
        firePropertyChangeEvent(IPropertyListener.MENU_CHANGE);
    }

    public UserScriptMenu getMenu() {
        return hotmenu;
    }

}
