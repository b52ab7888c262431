/*
 * Shows trace data for the active debug thread context in a virtual, multi-select table, with
 * toolbar actions to start, stop, reset, clear, toggle auto-restart and append mode, and configure
 * tracing. When a debug context is activated or the view becomes visible, contextActivated gets a
 * trace manager from TraceCore and makes it the viewer input through setViewerInput, which also
 * moves the change-listener registration to it. A manager that was just created is first seeded
 * from a property page. Context changes and trace change events both end in updateCmdUI, which
 * snapshots manager state on the calling thread and applies it to the toolbar actions later on the
 * UI thread. Every action reads its manager from the viewer input, and Copy exports the selected
 * rows as tab-separated text.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.internal.trace.core.TraceCore;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceChangeListener;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITracePropertyPage;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * View of trace data
 */
public class TraceView extends AbstractDebugView implements ITraceChangeListener
{
    /**
     * Serves as the help context id of the parent composite and is returned by getHelpContextId.
     */
    static final String VIEW_ID = TraceUI.getPluginId() + ".TraceView";

    /**
     * Keys into myActions, except ACTION_COPY, which is registered through setAction and so is
     * left out of the updateCmdUI refresh.
     */
    private static final String ACTION_COPY = "copy";
    private static final String ACTION_CONFIGURE = "configure";
    private static final String ACTION_APPEND_DATA = "appendData";
    private static final String ACTION_AUTO_RESTART = "autoRestart";
    private static final String ACTION_CLEAR = "clear";
    private static final String ACTION_RESET = "reset";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_START = "start";

    static final ImageDescriptor ICON_START_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/start.gif");
    static final ImageDescriptor ICON_STOP_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/stop.gif");
    static final ImageDescriptor ICON_RESET_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/reset.gif");
    static final ImageDescriptor ICON_AUTO_RESTART_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/auto_restart.gif");
    static final ImageDescriptor ICON_APPEND_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/append.gif");
    static final ImageDescriptor ICON_CLEAR_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/clear.gif");
    static final ImageDescriptor ICON_CONFIG_ENABLED =
        TraceUI.getImageDescriptor("icons/elcl16/configure.gif");

    /**
     * One instance is kept so the same object can be added in createViewer and removed in dispose.
     */
    private DebugContextListener debugContextListener = new DebugContextListener();

    /**
     * Created lazily by the first copy and released in dispose.
     */
    Clipboard clipboard;
    /**
     * updateCmdUI walks every value in this map, so each entry must implement
     * MyAction.updateCmdUI.
     */
    HashMap<String, MyAction> myActions = new HashMap<String, MyAction>();

    class DebugContextListener implements IDebugContextListener
    {
        public void debugContextChanged(DebugContextEvent event)
        {
            // Flags form a bitmask; only activation triggers a reload, and other flags are
            // ignored.
            if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0) {
                contextActivated();
            }
        }
    }

    /**
     * Only a busy state of false has an effect, asking the site's progress service, when it has
     * one, to flag changed content; true does nothing.
     */
    public void showBusy(boolean busy)
    {
        if (!busy) {
            IWorkbenchSiteProgressService svc = getSite().getAdapter(
                    IWorkbenchSiteProgressService.class);
            if (svc != null) {
                svc.warnOfContentChange();
            }
        }
    }

    @Override
    protected TraceTableViewer createViewer(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, VIEW_ID);
        TraceTableViewer viewer =
            new TraceTableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI);
        // The presentation context keeps a reference back to this view.
        viewer.setContext(new TracePresentationContext(this));
        IMemento memento = getMemento();
        // The memento is null when there is no saved state, and the viewer then keeps its
        // defaults.
        if (memento != null) {
            viewer.initState(memento);
        }

        // The listener is registered on this window's context service only, so contexts in other
        // windows don't reach this view.
        DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow()).addDebugContextListener(
                debugContextListener);
        return viewer;
    }

    @Override
    public TraceTableViewer getViewer()
    {
        return (TraceTableViewer) super.getViewer();
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#createActions()
     */
    @Override
    protected void createActions()
    {
        // Two StartStopAction instances with opposite goals; updateCmdUI enables only the one
        // whose goal differs from the manager's current state.
        myActions.put(ACTION_START, new StartStopAction(true));
        myActions.put(ACTION_STOP, new StartStopAction(false));
        myActions.put(ACTION_RESET, new ResetAction());
        myActions.put(ACTION_CLEAR, new ClearAction());
        myActions.put(ACTION_AUTO_RESTART, new AutoRestartAction());
        myActions.put(ACTION_APPEND_DATA, new AppendDataAction());
        myActions.put(ACTION_CONFIGURE, new ConfigureAction());

        CopyAction copyAction = new CopyAction();
        // Binding to the workbench copy command lets the standard copy command run this action.
        copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
        // As a selection listener the action updates its enablement through updateSelection
        // whenever the table selection changes.
        getViewer().addSelectionChangedListener(copyAction);
        setAction(ACTION_COPY, copyAction);
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#configureToolBar(org.eclipse.jface.action.IToolBarManager)
     */
    @Override
    protected void configureToolBar(IToolBarManager tbm)
    {
        tbm.add(myActions.get(ACTION_START));
        tbm.add(myActions.get(ACTION_STOP));
        tbm.add(new Separator());
        tbm.add(myActions.get(ACTION_RESET));
        tbm.add(myActions.get(ACTION_CLEAR));
        tbm.add(new Separator());
        tbm.add(myActions.get(ACTION_AUTO_RESTART));
        tbm.add(myActions.get(ACTION_APPEND_DATA));
        tbm.add(new Separator());
        tbm.add(myActions.get(ACTION_CONFIGURE));
        // The additions group at the end lets other contributions append toolbar items after the
        // built-in ones.
        tbm.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    @Override
    protected void fillContextMenu(IMenuManager menu)
    {
        menu.add(getAction(ACTION_COPY));
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#getHelpContextId()
     */
    @Override
    protected String getHelpContextId()
    {
        return VIEW_ID;
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#getPreferenceStore()
     */
    @Override
    protected IPreferenceStore getPreferenceStore()
    {
        return TraceUI.getDefault().getPreferenceStore();
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#saveState()
     */
    @Override
    public void saveState(IMemento memento)
    {
        super.saveState(memento);
        // The viewer's own state goes into the same memento, and createViewer reads it back with
        // initState.
        getViewer().saveState(memento);
    }

    // Modify input on viewer
    private void setViewerInput(Object context)
    {
        Object current = getViewer().getInput();

        // no change to input
        if (current == null && context == null) {
            // Both null: nothing to change and no listener to move.
            return;
        }

        // avoid unnecessary input change if there is no change input
        if (current != null && current.equals(context)) {
            // force the viewer to redisplay
            getViewer().setInput(context);
            return;
        }

        // remove previous viewer input's change listener
        if (current instanceof ITraceManager) {
            ((ITraceManager) current).removeTraceChangeListener(this);
        }

        // accept new input
        showViewer();
        getViewer().setInput(context);

        // register new viewer input listener
        if (context instanceof ITraceManager) {
            ((ITraceManager) context).addTraceChangeListener(this);
        }
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#becomesHidden()
     */
    @Override
    protected void becomesHidden()
    {
        // flush input to avoid receiving new trace events
        setViewerInput(null);
        super.becomesHidden();
    }

    /**
     * @see org.eclipse.debug.ui.AbstractDebugView#becomesVisible()
     */
    @Override
    protected void becomesVisible()
    {
        super.becomesVisible();
        // Context events are still received while hidden, but contextActivated ignores them then,
        // so the context is read again here.
        contextActivated();
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter)
    {
        // Matches a request for ITraceManager or any subtype; when the input is not a manager the
        // result is null and the super lookup is skipped.
        if (ITraceManager.class.isAssignableFrom(adapter)) {
            Object input = getViewer().getInput();
            return input instanceof ITraceManager ? input : null;
        }
        return super.getAdapter(adapter);
    }

    /**
     * Disposes this view.
     */
    @Override
    public void dispose()
    {
        // Removed first, so no context event can reach a view whose viewer is already disposed.
        DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow()).removeDebugContextListener(
                debugContextListener);

        // dispose
        if (getViewer() != null) {
            getViewer().dispose();
        }
        if (clipboard != null) {
            clipboard.dispose();
        }

        // release resources before disposing action
        super.dispose();
    }

    // Action on debug context active
    void contextActivated()
    {
        // A view that is hidden or unavailable keeps its current input; becomesVisible calls back
        // here once it is shown.
        if (!isAvailable() || !isVisible()) {
            return;
        }

        // Get the active debug thread context
        ThreadDMContext dmctx = DebugUIUtils.getActiveDebugThreadDMContext();
        // A one-element array acts as an out parameter; getTraceManager sets it to report whether
        // the manager was just created.
        boolean[] isNewMgr = new boolean[1];
        ITraceManager input =
            TraceCore.getDefault().getTraceManager(dmctx, isNewMgr);

        // input has been set here
        setViewerInput(input);

        // Detect if any trace managers can be associated with debug context
        if (input == null) {
            // diagnosis
            showMessage(TraceMessage.TraceView_SelectTarget);
        } else {
            // set viewer here and then viewer's input has been set
            showViewer();

            // set default value for trace manger
            if (isNewMgr[0]) {
                // Settings come from the configuration dialog's page for this manager, or from the
                // default page when none exists, and putMementoToMgr writes them into the new
                // manager.
                ITracePropertyPage pp = ConfigurationDialog.getDialogPage(input);
                if (pp == null) {
                    pp = new DefaultTracePropertyPage();
                }
                pp.putMementoToMgr(input);
            }
        }
        // With a null input every hint field stays false, so every action in myActions ends up
        // disabled and the append box unchecked.
        updateCmdUI(input, null);
    }

    // Keep UI responding to model's change
    static class MyActionUpdateHint
    {
        ITraceManager mgr = null;
        boolean isEnabled = false;
        boolean canAutoRestart = false;
        boolean isAutoRestart = false;
        boolean isAppendData = false;
        boolean hasData = false;
    }

    abstract class MyAction
        extends Action
    {
        MyAction(String label, ImageDescriptor imageDesc)
        {
            super(label, imageDesc);
        }

        MyAction(String label, int style)
        {
            super(label, style);
        }

        /**
         * Returns null whenever the input is not a manager, including after becomesHidden clears
         * it.
         */
        ITraceManager getTraceManager()
        {
            Object input = getViewer().getInput();
            return (input instanceof ITraceManager) ? (ITraceManager) input : null;
        }

        /**
         * Called on the UI thread with one shared hint for all actions.
         */
        abstract void updateCmdUI(MyActionUpdateHint hint);
    }

    // Handler definition
    class StartStopAction
        extends MyAction
    {
        /**
         * The enabled state this action gives the manager: true for Start, false for Stop.
         */
        private boolean goal;

        StartStopAction(boolean cmd)
        {
            super(cmd ? TraceMessage.TraceView_Start : TraceMessage.TraceView_Stop,
                    cmd ? ICON_START_ENABLED : ICON_STOP_ENABLED);
            setToolTipText(cmd ? TraceMessage.TraceView_StartTrace
                    : TraceMessage.TraceView_StopTrace);
            goal = cmd;
        }

        @Override
        public void run()
        {
            try {
                ITraceManager mgr = getTraceManager();
                mgr.setEnabled(goal);
            } catch (CoreException e) {
                // Failure is logged as an error and also shown to the user in an error dialog.
                Status status =
                    new Status(IStatus.ERROR, TraceUI.getPluginId(), 0,
                            TraceMessage.TraceView_EnableDisableTraceError, e);
                TraceUI.getDefault().getLog().log(status);
                ErrorDialog.openError(getSite().getShell(),
                        TraceMessage.TraceView_ErrorDialogTitle, null, status);
            }
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            // For example, with tracing enabled Start (goal true) is disabled and Stop (goal
            // false) is enabled; with no manager both are disabled.
            setEnabled(hint.mgr != null && hint.isEnabled != goal);
        }
    }

    class ResetAction
        extends MyAction
    {
        ResetAction()
        {
            super(TraceMessage.TraceView_Reset, ICON_RESET_ENABLED);
            setToolTipText(TraceMessage.TraceView_ResetTrace);
        }

        @Override
        public void run()
        {
            try {
                ITraceManager mgr = getTraceManager();
                if (null != mgr) {
                    mgr.reset();
                }
            } catch (CoreException e) {
                Status status =
                    new Status(IStatus.ERROR, TraceUI.getPluginId(), 0,
                            TraceMessage.TraceView_ResetTraceError, e);
                TraceUI.getDefault().getLog().log(status);
                ErrorDialog.openError(getSite().getShell(),
                        TraceMessage.TraceView_ErrorDialogTitle, null, status);
            }
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            // should be enable if data desires clearing or resetting
            setEnabled(hint.mgr != null && hint.isEnabled ? true : false);
        }
    }

    class ClearAction
        extends MyAction
    {
        ClearAction()
        {
            super(TraceMessage.TraceView_Clear, ICON_CLEAR_ENABLED);
            setToolTipText(TraceMessage.TraceView_ClearView);
        }

        @Override
        public void run()
        {
            ITraceManager mgr = getTraceManager();
            if (null != mgr) {
                mgr.clear();
            }
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            // should be enable if data desires clearing
            setEnabled(hint.mgr != null && hint.hasData ? true : false);
        }
    }

    class AutoRestartAction
        extends MyAction
    {
        AutoRestartAction()
        {
            // The style constructor takes no image, so the icon is set separately.
            super(TraceMessage.TraceView_AutoRestart, IAction.AS_CHECK_BOX);
            setImageDescriptor(ICON_AUTO_RESTART_ENABLED);
            setToolTipText(TraceMessage.TraceView_AutoRestart2);
        }

        @Override
        public void run()
        {
            ITraceManager mgr = getTraceManager();
            if (null != mgr) {
                // The check state goes straight to the manager; the next updateCmdUI sets it back
                // from the manager's reported value.
                mgr.setAutoRestart(isChecked());
            }
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            // With a manager, enablement follows canAutoRestart and the check mirrors
            // isAutoRestart; without one the action is disabled and its check is left as it was.
            if (hint.mgr != null) {
                setEnabled(hint.canAutoRestart);
                setChecked(hint.isAutoRestart);
            } else {
                setEnabled(false);
            }
        }
    }

    class AppendDataAction
        extends MyAction
    {
        AppendDataAction()
        {
            super(TraceMessage.TraceView_AppendData, IAction.AS_CHECK_BOX);
            setImageDescriptor(ICON_APPEND_ENABLED);
            setToolTipText(TraceMessage.TraceView_AppendData2);
        }

        @Override
        public void run()
        {
            ITraceManager mgr = getTraceManager();
            if (null != mgr) {
                mgr.setAppendData(isChecked());
            }
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            setEnabled(hint.mgr != null);
            // Without a manager the box is shown unchecked as well as disabled.
            setChecked(hint.mgr != null && hint.isAppendData ? true : false);
        }
    }

    class ConfigureAction
        extends MyAction
    {
        ConfigureAction()
        {
            super(TraceMessage.TraceView_Configure, ICON_CONFIG_ENABLED);
            setToolTipText(TraceMessage.TraceView_Configure2);
        }

        @Override
        public void run()
        {
            // The dialog is opened on the view's shell with whatever manager the viewer holds at
            // that moment.
            ConfigurationDialog dlg = new ConfigurationDialog(getSite().getShell(), getTraceManager());
            dlg.open();
        }

        @Override
        void updateCmdUI(MyActionUpdateHint hint)
        {
            setEnabled(hint.mgr != null);
        }
    }

    class CopyAction
        extends BaseSelectionListenerAction
    {
        CopyAction()
        {
            super(TraceMessage.TraceView_Copy);
        }

        @Override
        public void run()
        {
            if (null == clipboard) {
                // Created on the shell's display and reused for later copies.
                clipboard = new Clipboard(getSite().getShell().getDisplay());
            }
            String text = createClipboardContents();
            // The text is offered as a single plain-text transfer.
            clipboard.setContents(new Object[] { text },
                    new Transfer[] { TextTransfer.getInstance() });
        }

        @SuppressWarnings("unchecked")
        @Override
        protected boolean updateSelection(IStructuredSelection sel)
        {
            // Copy is enabled only when the selection is not empty.
            return super.updateSelection(sel) && !sel.isEmpty();
        }
    }

    /*
     * @see
     * com.ti.ccstudio.debug.trace.core.ITraceChangeListener#traceChanged(com
     * .ti.ccstudio.debug.trace.core.ITraceChangeListener.ITraceEvent)
     */
    @Override
    public void traceChanged(ITraceEvent event)
    {
        // The manager is taken from the event source, not from the viewer input.
        updateCmdUI(null, event);
    }

    void updateCmdUI(ITraceManager tmgr, ITraceEvent evt)
    {
        // Final so the posted runnable can read it after this method returns.
        final MyActionUpdateHint hint = new MyActionUpdateHint();
        hint.mgr = tmgr;
        if (evt != null) {
            // An event's source takes precedence over the given manager.
            hint.mgr = evt.getSource();
        }
        if (hint.mgr != null) {
            try {
                // If this query fails the failure is logged at INFO level and isEnabled stays
                // false, disabling Stop and Reset.
                hint.isEnabled = hint.mgr.isEnabled();
            } catch (CoreException e) {
                Status status =
                    new Status(IStatus.INFO, TraceUI.getPluginId(), 0,
                            TraceMessage.TraceView_EnablementUnknown, e);
                TraceUI.getDefault().getLog().log(status);
            }
            try {
                // If canAutoRestart throws, both flags stay false; if only isAutoRestart throws,
                // canAutoRestart keeps the value already read.
                hint.canAutoRestart = hint.mgr.canAutoRestart();
                hint.isAutoRestart = hint.mgr.isAutoRestart();
            } catch (CoreException e) {
                Status status =
                    new Status(IStatus.ERROR, TraceUI.getPluginId(), 0,
                            TraceMessage.TraceView_AutoRestartUnknown, e);
                TraceUI.getDefault().getLog().log(status);
            }
            hint.isAppendData = hint.mgr.isAppendData();
            hint.hasData = hint.mgr.hasTraces();
        }

        // Manager queries run on the caller's thread, while the action updates are posted to the
        // UI thread.
        asyncExec(new Runnable() {
            @Override
            public void run()
            {
                // The view may have been disposed before the runnable runs, in which case the
                // update is dropped.
                if (!isAvailable()) {
                    return;
                }
                // HashMap order is unspecified, which is harmless because each action reads only
                // the hint.
                Iterator<Map.Entry<String, MyAction>> i = myActions.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, MyAction> entry = i.next();
                    entry.getValue().updateCmdUI(hint);
                }
            }
        });
    }

    protected String createClipboardContents()
    {
        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        Table table = getViewer().getTable();
        // Column order is the displayed order, so moved columns are copied where the user placed
        // them.
        int[] columns = table.getColumnOrder();
        int[] rows = table.getSelectionIndices();
        // region is selected from left-top to bottom-right
        Arrays.sort(rows);

        // title
        out.print('#');
        boolean first = true;
        for (int column : columns) {
            TableColumn item = table.getColumn(column);
            if (!first) {
                out.print('\t');
            }
            out.print(item.getText());
            first = false;
        }
        out.println();

        // data in selected region
        for (int row : rows) {
            TableItem item = table.getItem(row);

            first = true;
            for (int column : columns) {
                if (!first) {
                    out.print('\t');
                }
                out.print(item.getText(column));
                first = false;
            }
            out.println();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        out.close();

        return buf.toString();
    }
}
