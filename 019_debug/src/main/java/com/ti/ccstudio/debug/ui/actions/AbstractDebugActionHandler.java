package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.commands.IRefreshFilter;
import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The Class AbstractDebugActionHandler.
 */
public abstract class AbstractDebugActionHandler extends ActionDelegate implements
        IDebugContextListener, IViewActionDelegate {
    /** The f id. */
    private String fID;

    /** The f action. */
    private IAction fAction;

    /** The f view part. */
    protected IViewPart fViewPart;

    /** The f thread dmcs. */
    protected ThreadDMContext[] fThreadDmcs = new ThreadDMContext[0];

    /** The f refresh listener. */
    IObjectEventListener<IRefreshEventData> fRefreshListener;

    /** The f global bp listener. */
    IBooleanEventListener fGlobalBpListener;

    /** The f on restore debug state listener. */
    ISimpleEventListener fOnRestoreDebugStateListener;

    /** The f on remove debug state listener. */
    ISimpleEventListener fOnRemoveDebugStateListener;

    /** The f property listener. */
    IStringEventListener fPropertyListener;

    /** The f context service. */
    private IDebugContextService fContextService;

    /** The f contexts. */
    private Object[] fContexts;

    /** The f workbench window. */
    private IWorkbenchWindow fWorkbenchWindow;

    /**
     * Instantiates a new abstract debug action handler.
     * 
     * @param id
     *            the id
     */
    public AbstractDebugActionHandler(String id) {
        // The id is used only to name the background job and the failure log entry in run().
        fID = id;

        /*
         * These are the event listeners this class registers with and how they
         * are used: fRefreshListener -- use to refresh UI when refresh event
         * happens. See update(). fGlobalBpListener - use to update UI when
         * global breakpoints change. fOnRestoreDebugStateListener and
         * fOnRemoveDebugStateListener - use to update UI when the debug state
         * changes. fPropertyListener - use to update UI when particular
         * properties change.
         */

        fRefreshListener = new IObjectEventListener<IRefreshEventData>() {
            // Refresh events carry their reason, which a filter can inspect through update type 1.
            public void onEvent(IRefreshEventData data) {
                update(1, data); // refresh
            }
        };
        fGlobalBpListener = new IBooleanEventListener() {
            @Override
            public void onEvent(boolean data) {
                update(2, data); // global breakpoints changed
            }
        };
        // Restore and remove share update type 3, so a filter cannot tell them apart.
        fOnRestoreDebugStateListener = new ISimpleEventListener() {
            @Override
            public void onEvent() {
                update(3, null); // debug state changed
            }
        };
        fOnRemoveDebugStateListener = new ISimpleEventListener() {
            @Override
            public void onEvent() {
                update(3, null); // debug state changed
            }
        };
        fPropertyListener = new IStringEventListener() {
            public void onEvent(String data) {
                update(4, data); // property changed
            }
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.ActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        // Detach from every thread context still held, or the engine would keep calling update()
        // on a disposed handler.
        super.dispose();
        // remove other contexts from refresh list
        for (ThreadDMContext threadDmc : fThreadDmcs) {
            // A failure on one context aborts only that context's remaining removals; the loop
            // still visits the rest.
            try {
                threadDmc.getUser().onRefreshWithReason()
                        .removeIObjectEventListener(fRefreshListener);
                threadDmc.getUser().onGlobalBreakpointsChanged()
                        .removeIBooleanEventListener(fGlobalBpListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRestoreDebugState()
                        .removeISimpleEventListener(
                                fOnRestoreDebugStateListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRemoveDebugState()
                        .removeISimpleEventListener(fOnRemoveDebugStateListener);
                threadDmc.getPropertiesDMContext()
                        .removePropertyChangeListner(fPropertyListener);
            } catch (XPCOMException e) {
                // ignore, disposed
            }
        }
        // Assumes init(IViewPart) ran first; otherwise the context service is null here.
        fContextService.removeDebugContextListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.ActionDelegate#init(org.eclipse.jface.action.
     * IAction)
     */
    @Override
    public void init(IAction action) {
        fAction = action;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    @Override
    public void init(IViewPart viewPart) {
        fViewPart = viewPart;
        fWorkbenchWindow = fViewPart.getViewSite().getWorkbenchWindow();

        fContextService = DebugUITools
        .getDebugContextManager().getContextService(fWorkbenchWindow);

        // Seeds the listened-to threads with the active one so the first debugContextChanged can
        // detach from it; no listeners are attached to it here.
        ThreadDMContext currentThreadDmc = DebugUIUtils
        .getActiveDebugThreadDMContext();
        if (currentThreadDmc != null) {
            fThreadDmcs = new ThreadDMContext[] { currentThreadDmc };
        }

        // Registered last, after the context array is set, since a context event removes listeners
        // from whatever array is current.
        fContextService.addDebugContextListener(this);
    }

    /**
     * Updates the UI element, asking an {@link IRefreshFilter} first unless
     * the update type is unknown (0).
     * 
     * @param updateType
     *            the update type
     * @param data1
     *            the event data
     */
    public void update(int updateType, Object data1) {
        // Type 0 comes from a selection change and always updates; other types pass through the
        // filter only when the subclass implements IRefreshFilter.
        if (updateType == 0
                || (!(this instanceof IRefreshFilter)))
            doUpdate();
        else {
            IRefreshFilter rf = (IRefreshFilter) this;
            if (rf.canRefresh(updateType, data1)) {
                doUpdate();
            }
        }
        return;
    }

    /**
     * Do update.
     */
    public void doUpdate() {

        // Events arrive on engine threads, so the UI update is posted to the display thread and
        // never blocks the caller.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                updateUIElement();
            }

        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.contexts.IDebugContextListener#
     * debugContextChanged(org.eclipse.debug.ui.contexts.DebugContextEvent)
     */
    public void debugContextChanged(DebugContextEvent event) {

        // remove other contexts from refresh list
        for (ThreadDMContext threadDmc : fThreadDmcs) {
            // Listeners must come off the old contexts before the array is replaced, or they would
            // stay attached with no way to remove them later.
            try {
                threadDmc.getUser().onRefreshWithReason()
                        .removeIObjectEventListener(fRefreshListener);
                threadDmc.getUser().onGlobalBreakpointsChanged()
                        .removeIBooleanEventListener(fGlobalBpListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRestoreDebugState()
                        .removeISimpleEventListener(
                                fOnRestoreDebugStateListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRemoveDebugState()
                        .removeISimpleEventListener(fOnRemoveDebugStateListener);
                threadDmc.getPropertiesDMContext()
                        .removePropertyChangeListner(fPropertyListener);
            } catch (XPCOMException e) {
                // ignored, disposed
            }
        }

        ISelection sel = event.getContext();
        // A non-structured or missing selection leaves empty arrays, so later loops and doExecute
        // see no threads rather than null.
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) sel;

            fContexts = ssel.toArray();
            fThreadDmcs = DebugUIUtils.getDebugThreadDMContexts(ssel.toArray());
        } else {
            fContexts = new Object[0];
            fThreadDmcs = new ThreadDMContext[0];
        }

        // add other contexts to refresh list

        for (ThreadDMContext threadDmc : fThreadDmcs) {
            // The same five listeners are added per thread; dispose and the next context change
            // remove exactly this set, so keep the three lists in step.
            try {
                threadDmc.getUser().onRefreshWithReason()
                        .addIObjectEventListener(fRefreshListener);
                threadDmc.getUser().onGlobalBreakpointsChanged()
                        .addIBooleanEventListener(fGlobalBpListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRestoreDebugState()
                        .addISimpleEventListener(fOnRestoreDebugStateListener);
                threadDmc.getTask()
                        .getTargetConnection()
                        .onRemoveDebugState()
                        .addISimpleEventListener(fOnRemoveDebugStateListener);
                threadDmc.getPropertiesDMContext().addPropertyChangeListener(
                        fPropertyListener);
            } catch (XPCOMException e) {
                // Ignore failure if context is already disposed.
            }
        }

        // Type 0 bypasses any refresh filter so the element always reflects a new selection.
        update(0, null);
    }

    /**
     * Do action.
     * 
     * @param action
     *            the action
     */
    protected abstract void doExecute(IAction action, ThreadDMContext[] tdmc);

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction
     * )
     */
    public void run(final IAction action) {
        // Disabled until the job finishes so the action cannot be started twice at once.
        action.setEnabled(false); // safety disable

        new Job("Executing " + fID) { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The job reads the current array when it runs, which may differ from the
                    // selection at the time of the click.
                    doExecute(action, fThreadDmcs);
                } catch (Exception e) {
                    CCStudioUIPlugin.log(
                            "Failed to execute " + fID + " action", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Re-enabled even when doExecute throws, then the subclass recomputes its state;
                // this runs on the job thread, not the display thread.
                action.setEnabled(true);
                updateUIElement();
                return Status.OK_STATUS;
            }

        }.schedule();
    }

    /**
     * The subclass will need to implement this method to do the actual update
     * of the element.
     */
    public abstract void updateUIElement();

    /**
     * Gets the selected container dm context.
     * 
     * @return the selected container dm context
     */
    public static final ContainerDMContext getSelectedContainerDMContext() {
        // Only answers on the display thread; any other thread gets null.
        if (Thread.currentThread().equals(Display.getDefault().getThread())) {
            try {
                ThreadDMContext[] tdmcs = DebugUIUtils.getDebugThreadDMContexts();
                if (tdmcs.length <= 0) {
                    return null;
                }
                ApplicationDMContext ctx = DMContexts.getAncestorOfType(
                        tdmcs[0], ApplicationDMContext.class);
                if (ctx == null) {
                    return null;
                }
                // Uses the first thread's application as the parent, so all threads are assumed to
                // share it.
                return ctx.createContainerDMContext(tdmcs);
            } catch (CoreException e) {
                CCSDebugPlugin.log(e);
            }
        }
        return null;
    }

    /**
     * Gets the container dm context.
     * 
     * @param tdmcs
     *            the tdmcs
     * @return the container dm context
     */
    public static final ContainerDMContext getContainerDMContext(
            ThreadDMContext[] tdmcs) {
        // An empty array yields null; a null array would throw.
        if (tdmcs.length > 0) {
            ApplicationDMContext ctx = DMContexts.getAncestorOfType(tdmcs[0],
                    ApplicationDMContext.class);
            if (ctx != null) {
                return ctx.createContainerDMContext(tdmcs);
            }
        }
        return null;
    }

    /**
     * Executes a <code>Runnable</code> synchronously in the display thread.
     * 
     * @param r
     *            the r
     */
    protected final void syncExec(Runnable r) {
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Executes a <code>Runnable</code> asynchronously in the display thread.
     * 
     * @param r
     *            the r
     */
    protected final void asyncExec(Runnable r) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(r);
    }

    /**
     * Sets the enabled.
     * 
     * @param enabled
     *            the new enabled
     */
    protected void setEnabled(boolean enabled) {
        fAction.setEnabled(enabled);
    }

    /**
     * Sets the checked.
     * 
     * @param checked
     *            the new checked
     */
    protected void setChecked(boolean checked) {
        fAction.setChecked(checked);
    }

    /**
     * Checks if is enabled.
     * 
     * @return true, if is enabled
     */
    protected boolean isEnabled() {
        return fAction.isEnabled();
    }

    /**
     * Checks if is checked.
     * 
     * @return true, if is checked
     */
    protected boolean isChecked() {
        return fAction.isChecked();
    }

    /**
     * Gets the workbench window.
     * 
     * @return the workbench window
     */
    protected IWorkbenchWindow getWorkbenchWindow() {
        return this.fWorkbenchWindow;
    }

    /**
     * Sets the tool tip text.
     * 
     * @param text
     *            the new tool tip text
     */
    protected void setToolTipText(String text) {
        // Sets the label as well as the tooltip to the same text.
        fAction.setText(text);
        fAction.setToolTipText(text);
    }
}
