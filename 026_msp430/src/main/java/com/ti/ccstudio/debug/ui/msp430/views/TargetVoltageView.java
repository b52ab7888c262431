/*
 * Shows the target voltage of the selected MSP430 emulator debug thread as a one-row table.
 * Debug-context changes and becoming visible call refreshViewer, which disposes the previous
 * ViewerInputObject and sets a new one as viewer input. The content provider then starts or stops
 * the viewer's periodic update thread, whose ticks call ViewerInputObject.refresh and so
 * getTargetVoltage. That method runs a DSF query which asks the debug engine to evaluate a GEL
 * expression, writes a formatted label into the input object and then schedules a viewer refresh
 * on the UI thread, where getElements returns that label. Disposed or replaced input objects drop
 * late results.
 */
package com.ti.ccstudio.debug.ui.msp430.views;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.msp430.CCEMsp430DebugUIMessages;
import com.ti.ccstudio.debug.ui.msp430.dialogs.RefreshIntervalDialog;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.text.MessageFormat;
import java.util.Formatter;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.ViewPart;

public class TargetVoltageView extends ViewPart implements IDebugContextListener, IPartListener2
{
    /**
     * Name of the workbench dialog-settings section; createPartControl and the refresh-interval
     * action both use it, so the stored interval is shared.
     */
    static final String RRESH_INTERVAL_DIALOG_ID = "TargetVoltageRefreshIntervalAction"; //$NON-NLS-1$
    /**
     * Expression passed to the engine's expression evaluator; it also appears in the log text and
     * the error label.
     */
    private final String GEL_COMMAND = "GEL_GetTargetVoltage()";
    /**
     * refreshViewer enables updates only when getTargetType equals this value and the family ID is
     * 430.
     */
    static final int DRVTYPE_EMU = 0;

    private TargetVoltageViewer viewer;
    /**
     * Current debug thread context; null when the selection is not a single element that maps to a
     * thread context.
     */
    ThreadDMContext fThreadDMContext = null;
    private Action refreshIntervalAction;

    /**
     * Starts false and is toggled only by partVisible and partHidden; debugContextChanged records
     * the new context but skips the refresh while false.
     */
    private boolean isVisible;

    /**
     * The viewer's current input; refreshViewer disposes it and replaces it with a fresh instance.
     */
    private ViewerInputObject fViewerInputObject;

    /**
     * One refresh cycle's state: the context, whether updates are enabled, the latest label and
     * status flags. Each refreshViewer creates a new instance, so the asynchronous callbacks
     * compare object identity with viewer.getInput() to tell the current input from stale ones.
     */
    class ViewerInputObject
    {
        ThreadDMContext tdmc;
        boolean enabled;
        String label;
        boolean disposed;
        /**
         * Set by handleError after a failed evaluation; inputChanged reads it to restart updates
         * when the same context is selected again.
         */
        boolean stopped;

        ViewerInputObject()
        {
            label = ""; //$NON-NLS-1$
            disposed = false;
        }

        /**
         * Invoked on the UI thread by the viewer's update thread through asyncExec, once per
         * interval.
         */
        public void refresh()
        {
            if (!isDisposed())
            {
                getTargetVoltage(this);
            }
        }

        /**
         * Only sets the flag; pending queries and scheduled runnables check it before touching the
         * label or the viewer.
         */
        public void dispose()
        {
            disposed = true;
        }

        public boolean isDisposed()
        {
            return disposed;
        }
    };

    /**
     * The content provider class is responsible for providing objects to the view. It can wrap existing objects in
     * adapters or simply return objects as-is. These objects may be sensitive to the current input of the view, or
     * ignore it and always show the same content (like Task List, for example).
     */
    class ViewContentProvider implements IStructuredContentProvider
    {
        /**
         * Single-element array that getElements returns; the label provider shows the String as
         * the row text.
         */
        String[] labels = {""}; //$NON-NLS-1$
        /**
         * True only while the current input is enabled; getElements then shows the input's label
         * instead of the text chosen in inputChanged.
         */
        boolean updateEnabled = false;
        ThreadDMContext tdmc = null;
        TargetVoltageViewer viewer = null;
        ViewerInputObject inputObject;

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
         * .viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput)
        {
            // refreshViewer is the only place that sets input, so both values are
            // ViewerInputObject or null.
            ViewerInputObject oldInputObject = (ViewerInputObject)oldInput;
            inputObject = (ViewerInputObject)newInput;

            ThreadDMContext oldTdmc = ((oldInputObject == null) ? null : oldInputObject.tdmc);
            tdmc = ((inputObject == null) ? null : inputObject.tdmc);

            boolean oldEnabled = ((oldInputObject == null) ? false : oldInputObject.enabled);
            boolean newEnabled = ((inputObject == null) ? false : inputObject.enabled);

            viewer = (TargetVoltageViewer)v;

            // The contexts are compared by identity, so selecting a different thread object counts
            // as a new context. For example, moving from an emulator thread to a non-emulator
            // thread gives newEnabled false, stops the thread and shows the not-supported text.
            if (oldTdmc != tdmc)
            {
                if (newEnabled)
                {
                    updateEnabled = true;
                    viewer.startUpdate();
                }
                else
                {
                    updateEnabled = false;
                    viewer.stopUpdate();

                    // No context, or an emulator that is disabled for another reason, shows an
                    // empty row; other targets show the not-supported message.
                    if ((tdmc == null) || tdmc.isMsp430Emulator())
                    {
                        labels[0] = ""; //$NON-NLS-1$
                    }
                    else
                    {
                        labels[0] = CCEMsp430DebugUIMessages.TargetVoltageAction_msg_notSupported;
                    }
                }
            }
            else
            {
                // For the same context, the thread is started or stopped only when the enabled
                // flag changes.
                if (oldEnabled != newEnabled)
                {
                    if (newEnabled)
                    {
                        updateEnabled = true;
                        viewer.startUpdate();
                    }
                    else
                    {
                        updateEnabled = false;
                        viewer.stopUpdate();
                    }
                }
                else if (newEnabled && oldInputObject.stopped)
                {
                    // Reached when the context is unchanged, updates are enabled before and after,
                    // and the previous input stopped after an error. oldEnabled being true means
                    // oldInputObject is non-null here. startUpdate replaces any thread, so
                    // reselecting the thread retries the evaluation.
                    viewer.startUpdate();
                }
            }
        }

        public void dispose()
        {
        }

        // Return the target voltage label
        public Object[] getElements(Object parent)
        {
            // tdmc is non-null here, because updateEnabled is set only for inputs that
            // refreshViewer marked enabled, and it does that only for a non-null context.
            if (updateEnabled)
            {
                labels[0] = CCEMsp430DebugUIMessages.TargetVoltageAction_msg_notSupported;

                if (!tdmc.isMsp430Emulator())
                {
                    return labels;
                }

                // The label is "" until the first successful evaluation, so the row starts blank.
                labels[0] = inputObject.label;
            }

            return labels;
        }
    }

    /**
     * Single-column label provider: getColumnText delegates to LabelProvider.getText, which
     * renders the String element itself.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public String getColumnText(Object obj, int index)
        {
            return getText(obj);
        }

        public Image getColumnImage(Object obj, int index)
        {
            return null;
        }

        public Image getImage(Object obj)
        {
            return null;
        }
    }

    /**
     * Cleanup
     */
    public void dispose()
    {
        // Removes the two listeners that createPartControl registered, so later part or context
        // events do not reach the disposed view.
        if (getSite() != null && getSite().getPage() != null)
        {
            getSite().getPage().removePartListener(this);
        }
        DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow())
            .removeDebugContextListener(this);

        super.dispose();
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent)
    {
        // The viewer owns the periodic update thread that drives getTargetVoltage.
        viewer = new TargetVoltageViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        createActions();
        createContextMenu(viewer.getControl());

        // The content provider must be set before refreshViewer calls setInput, because its
        // inputChanged starts and stops updates.
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());

        // This is the section the refresh-interval dialog writes to, and the stored value is
        // applied before the first update thread starts. That dialog only stores positive
        // integers, so Integer.valueOf parses values written through it.
        IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings wizardSettings = workbenchSettings.getSection(RRESH_INTERVAL_DIALOG_ID);
        if (wizardSettings == null)
        {
            wizardSettings = workbenchSettings.addNewSection(RRESH_INTERVAL_DIALOG_ID);
        }

        String refreshIntevalText = wizardSettings.get("TargetVoltageRefreshInterval.REFRESH_INTERVAL"); //$NON-NLS-1$
        if (refreshIntevalText != null)
        {
            viewer.setRefreshInterval(Integer.valueOf(refreshIntevalText));
        }

        // hook listener
        getSite().getPage().addPartListener(this);
        // Listens for selection changes in this window's debug context so the view follows the
        // selected thread.
        DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow())
            .addDebugContextListener(this);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(),
            "com.ti.ccstudio.debug.ui.msp430.target_voltage_help");

        // Initialize the debug context according to the active debug context
        fThreadDMContext = DebugUIUtils.getActiveDebugThreadDMContext();
        // reset the viewer input
        refreshViewer();
    }

    private void createContextMenu(final Control menuControl)
    {
        // setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds
        // it every time.
        MenuManager menuMgr = new MenuManager("#PopUp");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager mgr)
            {
                fillContextMenu(mgr);
            }
        });
        Menu menu = menuMgr.createContextMenu(menuControl);
        menuControl.setMenu(menu);
        if (getSite() != null)
        {
            // Registration lets other plug-ins add entries at the "additions" separator.
            getSite().registerContextMenu(menuMgr, viewer);
        }
    }

    private void fillContextMenu(IMenuManager manager)
    {
        manager.add(refreshIntervalAction);
        // Other plug-ins can contribute there actions here
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    private void createActions()
    {
        // open blocks until the dialog closes. getData returns -1 on cancel, so only a validated
        // positive value reaches the viewer, which passes it to any running thread and wakes that
        // thread.
        refreshIntervalAction = new Action()
        {
            public void run()
            {
                IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
                IDialogSettings wizardSettings = workbenchSettings.getSection(RRESH_INTERVAL_DIALOG_ID);
                if (wizardSettings == null)
                {
                    wizardSettings = workbenchSettings.addNewSection(RRESH_INTERVAL_DIALOG_ID);
                }
                RefreshIntervalDialog dialog = new RefreshIntervalDialog(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell());
                dialog.setDialogSettings(wizardSettings);
                dialog.open();
                int data = dialog.getData();
                if (data > 0)
                {
                    viewer.setRefreshInterval(data);
                }
            }
        };
        refreshIntervalAction.setText(CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalAction_title);
    }

    /**
     * Re-enables the paused thread, then rebuilds the input, because the selected context may have
     * changed while the view was hidden.
     */
    private void becomesVisible()
    {
        viewer.becomesVisible();
        refreshViewer();
    }

    /**
     * Pauses the update thread without disposing it, so becomesVisible can resume it.
     */
    private void becomesHidden()
    {
        viewer.becomesHidden();
    }

    private void showErrorMessage(String message)
    {
        MessageDialog.openError(viewer.getControl().getShell(),
            CCEMsp430DebugUIMessages.TargetVoltageView_title, message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.contexts.IDebugContextListener#debugContextChanged
     * (org.eclipse.debug.ui.contexts.DebugContextEvent)
     */
    public void debugContextChanged(DebugContextEvent event)
    {
        // Only a one-element structured selection can yield a context; empty, multiple or
        // non-structured selections give null, which disables updates.
        ISelection selection = event.getContext();
        ThreadDMContext tdm = null;
        if (selection instanceof IStructuredSelection)
        {
            if (((IStructuredSelection)selection).size() == 1)
            {
                Object elem = ((IStructuredSelection)selection).getFirstElement();
                tdm = DebugUIUtils.getDebugThreadDMContext(elem);
            }
        }
        if (tdm != fThreadDMContext)
        {
            fThreadDMContext = tdm;
        }

        if (!isVisible)
        {
            // The Target Voltage view is not visible
            return;
        }

        // Refresh the view
        refreshViewer();
    }

    /**
     * Check to see if the currently selected debug thread is an MSP430. If it is, enable updates of the target voltage
     * continuously, using the current refresh interval. If this context represents a new thread then the command will
     * be executed immediately.
     */
    private void refreshViewer()
    {
        // Updates are enabled only for a non-null context whose user reports family 430 and target
        // type DRVTYPE_EMU.
        boolean enabled = true;
        if (fThreadDMContext != null)
        {
            IDspUser dspUser = fThreadDMContext.getUser();
            int targetFamilyId = dspUser.getTargetFamilyID();
            int targetType = dspUser.getTargetType();
            if ((targetFamilyId != 430) || (targetType != DRVTYPE_EMU))
            {
                enabled = false;
            }
        }
        else
        {
            enabled = false;
        }

        // Disposing the old input makes its in-flight query and any scheduled refresh ignore their
        // results.
        if (fViewerInputObject != null)
        {
            fViewerInputObject.dispose();
        }

        fViewerInputObject = new ViewerInputObject();
        fViewerInputObject.tdmc = fThreadDMContext;
        fViewerInputObject.enabled = enabled;
        // setInput calls the content provider's inputChanged, which starts or stops the update
        // thread for this input.
        viewer.setInput(fViewerInputObject);

        // Runs one evaluation at once instead of waiting a full interval for the first thread
        // tick.
        getTargetVoltage(fViewerInputObject);
    }

    /**
     * See if we should update the current target voltage. An update will occur if the current target is MSP430.
     * Execution is spawned off to a separate thread, in order not to lock up the UI.
     */
    private void getTargetVoltage(final ViewerInputObject inputObject)
    {
        String label = ""; //$NON-NLS-1$

        if (inputObject.isDisposed())
        {
            return;
        }

        if (!inputObject.enabled)
        {
            return;
        }

        // Label used when the context is not an MSP430 emulator or its DSF session no longer
        // exists; no query is sent in either case.
        label = CCEMsp430DebugUIMessages.TargetVoltageAction_msg_notSupported;

        final ThreadDMContext tdmc = inputObject.tdmc;
        if (!tdmc.isMsp430Emulator())
        {
            inputObject.label = label;
            return;
        }

        // Request the data from the target
        final DsfSession session = DsfSession.getSession(tdmc.getSessionId());
        if (session == null)
        {
            inputObject.label = label;
            return;
        }
        // The query is only executed on the session executor and its result is never read; it
        // serves to run execute() on that thread.
        Query<Object> query = new Query<Object>()
        {

            @Override
            protected void execute(final DataRequestMonitor<Object> rm)
            {
                // drm wraps the query's monitor; the engine listener completes it or fails it. Its
                // super.handleCompleted dispatches to handleSuccess or handleError, so the label
                // is set before the UI refresh below is scheduled.
                final DataRequestMonitor<Object> drm = new DataRequestMonitor<Object>(session.getExecutor(), rm)
                {

                    @Override
                    protected void handleCompleted()
                    {
                        // Handle error checking
                        super.handleCompleted();

                        // Completes the query, then schedules the UI refresh on both success and
                        // failure.
                        rm.done();

                        // Notify the viewer to refresh once we return to the UI thread.
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                // Refreshes only if this input is still live and still the
                                // viewer's input, so results from a replaced context are dropped.
                                if (!inputObject.isDisposed())
                                {
                                    Object currentInputObject = viewer.getInput();
                                    if ((currentInputObject != null) && inputObject.equals(currentInputObject))
                                    {
                                        viewer.refresh();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    protected void handleSuccess()
                    {
                        // onEvent stored the engine's IExpressionEvaluationData here through
                        // setData.
                        Object result = getData();
                        if (result instanceof IExpressionEvaluationData)
                        {
                            if (!inputObject.isDisposed())
                            {
                                try
                                {
                                    // The value text is parsed as a float, divided by 1000 and
                                    // formatted to two decimals: "3300" gives 3.3, shown as
                                    // "3.30V" after the label prefix. Non-numeric text throws, and
                                    // the catch shows the error label instead.
                                    IValue value = ((IExpressionEvaluationData)result).getLValue().getValue();
                                    inputObject.label = CCEMsp430DebugUIMessages.TargetVoltageAction_label
                                        + new Formatter().format("%.2f",
                                            Float.valueOf(Float.valueOf(value.getString()) / 1000)).toString() + "V"; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                catch (Exception e)
                                {
                                    // Show the evaluation failure in the label
                                    CCSDebugPlugin.log(GEL_COMMAND + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                                    // The command and the exception message fill the placeholders
                                    // of the error text.
                                    inputObject.label = MessageFormat.format(CCEMsp430DebugUIMessages.TargetVoltageAction_execute_error, new String[] {
                                        GEL_COMMAND, e.getMessage()});
                                }
                            }
                        }
                    }

                    @Override
                    protected void handleError()
                    {
                        // For the current input only: shows the error label, marks the input as
                        // stopped and stops the update thread so it does not keep retrying;
                        // inputChanged restarts it when the context is reselected.
                        if (!inputObject.isDisposed())
                        {
                            Object currentInputObject = viewer.getInput();
                            if ((currentInputObject != null) && inputObject.equals(currentInputObject))
                            {
                                inputObject.label = CCEMsp430DebugUIMessages.TargetVoltageAction_error;
                                inputObject.stopped = true;
                                viewer.stopUpdate();
                            }
                        }
                    }
                };

                try
                {
                    tdmc.getTask().getExpressionEvaluator().requestEvaluation(GEL_COMMAND,
                        new IObjectEventListener<IExpressionEvaluationData>()
                        {
                            public void onEvent(IExpressionEvaluationData data)
                            {
                                CCSDebugPlugin.debug("DS: on loadSaveMemory ", IDebugFilter.RUNCONTROL);
                                String errorMessage = data.getErrorMessage();
                                // A non-empty engine error message fails drm with code 10004,
                                // which leads to handleError; otherwise the data is attached and
                                // done() leads to handleSuccess.
                                if (errorMessage != null && errorMessage.length() > 0)
                                {
                                    CCSDebugPlugin.failRequest(drm, 10004, errorMessage);
                                    return;
                                }
                                drm.setData(data);
                                drm.done();
                            }
                        }, false);
                }
                catch (XPCOMException e)
                {
                    // If the request cannot be issued, drm fails the same way, so the view takes
                    // the same error path.
                    CCSDebugPlugin.failRequest(drm, 10004, e);
                }
            }

        };

        // Execute the query
        session.getExecutor().execute(query);
    }

    /**
     * Passing the focus request to the table.
     */
    public void setFocus()
    {
        // Gives keyboard focus to the viewer's table control.
        viewer.getControl().setFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partActivated(IWorkbenchPartReference partRef)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partBroughtToTop(IWorkbenchPartReference partRef)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partClosed(IWorkbenchPartReference partRef)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partDeactivated(IWorkbenchPartReference partRef)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partOpened(IWorkbenchPartReference partRef)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partHidden(IWorkbenchPartReference partRef)
    {
        // Called for every part on the page; the flag skips repeat transitions, and the identity
        // check reacts only to this view. getPart(false) does not restore a part that has not been
        // created.
        if (!isVisible)
        {
            return;
        }

        IWorkbenchPart part = partRef.getPart(false);
        if (part == this)
        {
            isVisible = false;
            becomesHidden();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partVisible(IWorkbenchPartReference partRef)
    {
        // Mirrors partHidden; the first time the view becomes visible after creation,
        // becomesVisible runs refreshViewer again for the current context.
        if (isVisible)
        {
            return;
        }

        IWorkbenchPart part = partRef.getPart(false);
        if (part == this)
        {
            isVisible = true;
            becomesVisible();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partInputChanged(IWorkbenchPartReference partRef)
    {
        // Not used.
    }
}
