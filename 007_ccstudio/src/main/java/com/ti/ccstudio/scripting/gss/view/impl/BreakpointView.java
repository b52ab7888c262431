/*
 * Drives the debugger's Breakpoints view through its own toolbar, menus and dialogs so scripts can
 * add, remove, regroup and edit breakpoints as a user would. Add, remove, modify and skip-all
 * first raise a pending count in the shared SyncRequestTracker, then trigger the UI action and
 * block until that count drains. If the wait times out, each of them takes back its own increment.
 * Property edits go through helperModifyBreakpointProperty, which expects the caller to have
 * selected the target row first. The breakpoint tree wrapper is created lazily and then reused.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.SyncRequestTracker.RTYPE;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.actions.NewBreakpointContextProvider;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IBreakpointView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Control;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class BreakpointView extends View implements IBreakpointView {

    /**
     * Wrapper around the view's SWT tree, built on the first getControl call and returned
     * unchanged afterwards.
     */
    private ITree       fTree;

    public BreakpointView(IViewPart viewPart)
    {
        super(viewPart, "org.eclipse.debug.ui.BreakpointView", new WorkbenchWindow(viewPart));
    }

    /**
     * Wraps the SWT control of the view part's structured viewer. The casts assume the part is an
     * AbstractDebugView whose viewer control is a Tree; any other part fails with
     * ClassCastException.
     */
    public ITree getControl() throws ScriptingException
    {
        if (fTree == null) {

            Viewer viewer = ((AbstractDebugView) fViewPart).getViewer();
            fTree = new com.ti.ccstudio.scripting.ui.control.impl.Tree(
                            (org.eclipse.swt.widgets.Tree) (Object) ((StructuredViewer) (Object) viewer).getControl(), this);

        }

        return fTree;
    }

    /**
     * Adds a breakpoint by running the New Breakpoint toolbar action, filling the dialog it opens
     * with the given location text, and waiting for the debugger to report the add.
     */
    public void newBreakpoint(final String breakpoint) throws ScriptingException
    {
        UIScripting.log();

        activate();

        final IToolbarAction action = getToolbarAction("New Breakpoint (Code Composer Studio)");

        // Counted before the action runs, so the add request it triggers is already expected when
        // the wait below starts polling.
        SyncRequestTracker.getTracker().inc(RTYPE.bpAdd);

        action.run();

        // The dialog handling is posted to the display thread with asyncExec, so it runs after
        // this method has moved on. The dialog is found by a title regex containing "Breakpoint",
        // and a text control inside it receives the location before OK is pressed.
        SafeRunnable safeRunnable = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception
            {
                IDialog dialog = getWorkbenchWindow().waitUntilDialogOpens(
                                "<regexp>.*Breakpoint.*");

                IText control = dialog.findControl(IText.class);
                control.setText(breakpoint);
                dialog.pressButton("OK");
                dialog.waitUntilClosed();
            }
        };

        PlatformUI.getWorkbench().getDisplay().asyncExec(safeRunnable);

        if (safeRunnable.failure != null) {
            UIScripting.throwException(safeRunnable.failure);
        }

        // Polls until no add is pending. On timeout the fail handler removes this call's increment
        // so later waits are not held up by it, then reports the failure through the inherited
        // handler.
        Waiter.waitUntilConditionOrTimeout(new ICondition() {
            @Override
            public boolean check() throws Exception
            {
                return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpAdd);
            }

            @Override
            public void fail() throws ScriptingException
            {
                SyncRequestTracker.getTracker().dec(RTYPE.bpAdd);
                super.fail();
            }

        });

    }

    /**
     * Runs Remove All Breakpoints and confirms with Yes. Returns silently without touching the
     * tracker if the action is disabled.
     */
    public void removeAllBreakpoints() throws ScriptingException
    {
        UIScripting.log();

        activate();

        final IToolbarAction action = getToolbarAction("Remove All Breakpoints");

        if (!action.isEnabled())
            return;

        final int count;

        // Expects one bpRemove for each breakpoint of this debug model that has data attached. A
        // breakpoint with null data, or whose getData throws CoreException, adds nothing; for
        // example, three breakpoints with one lacking data raise the count by 2.
        IBreakpoint bps[] =
                        DebugPlugin.getDefault().getBreakpointManager()
                                        .getBreakpoints("com.ti.ccstudio.debug.debugModel");
        count = bps.length;
        for (int i = 0; i < count; i++) {
            try {
                if (((CCSBreakpoint) (Object) bps[i]).getData() != null) {
                    SyncRequestTracker.getTracker().inc(RTYPE.bpRemove);
                }
            } catch (CoreException e) {
            }
        }

        // The counts are raised before the action, so the removals are already pending when the
        // dialog is confirmed.
        action.run();

        IDialog dialog = fWorkbenchWindow.waitUntilDialogOpens("Remove All Breakpoints");
        dialog.pressButton("Yes");
        dialog.waitUntilClosed();

        // On timeout, fail calls dec count times, once per breakpoint found above, then defers to
        // the inherited failure.
        Waiter.waitUntilConditionOrTimeout(new ICondition() {
            @Override
            public boolean check() throws Exception
            {
                return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpRemove);
            }

            @Override
            public void fail() throws ScriptingException
            {
                for (int i = 0; i < count; i++) {
                    SyncRequestTracker.getTracker().dec(RTYPE.bpRemove);
                }
                super.fail();
            }

        });

    }

    /**
     * Waits until the named node shows any text in column 0, selects it, and removes it with
     * Remove Selected Breakpoints, waiting for one removal to be confirmed. A disabled action
     * makes this a no-op.
     */
    public void removeBreakpoint(String breakpoint) throws ScriptingException
    {
        UIScripting.log();

        activate();

        getControl().waitUntilNodeHasText(breakpoint, 0, "<regexp>.*");
        getControl().selectNode(breakpoint, false);

        IToolbarAction action = getToolbarAction("Remove Selected Breakpoints");

        if (!action.isEnabled())
            return;

        SyncRequestTracker.getTracker().inc(RTYPE.bpRemove);
        action.run();

        Waiter.waitUntilConditionOrTimeout(new ICondition() {
            @Override
            public boolean check() throws Exception
            {
                return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpRemove);
            }

            @Override
            public void fail() throws ScriptingException
            {
                SyncRequestTracker.getTracker().dec(RTYPE.bpRemove);
                super.fail();
            }

        });

    }

    public void selectGroup(String group) throws ScriptingException
    {
        UIScripting.log();

        activate();

        // The group text is placed inside a regex, so characters such as "." or "(" in group act
        // as regex syntax when matching the Group By submenu label.
        getMenuAction("Group By/<regexp>.*" + group + ".*").run();
        getMenuAction("Group By/<regexp>.*" + group + ".*").run();

    }

    /**
     * Opens Breakpoint Properties for the current selection and edits the value in column 1 of
     * propertyNode. The dialog is confirmed only when the value actually differs, so an unchanged
     * value sends no modify request.
     */
    protected void helperModifyBreakpointProperty(String propertyNode, String value)
                    throws ScriptingException
    {
        IMenuAction properties = getContextMenuAction("Breakpoint Properties...");

        if (!properties.isEnabled()) {
            UIScripting.throwException("Properties action is disabled");
        } else {

            // A modify request is counted before the dialog opens; the Cancel path below takes it
            // back because nothing is sent.
            SyncRequestTracker.getTracker().inc(RTYPE.bpModify);
            boolean pressOK = false;
            properties.run();

            IDialog dialog =
                            getWorkbenchWindow().waitUntilDialogOpens("<regexp>.*Properties.*");

            // Skips the first tree in the dialog and uses the next one as the property grid.
            ITree propertyTree = dialog.findControlSkip(ITree.class, 1);
            // One-element array used as an out parameter, filled with the checkbox's current value
            // when the row is a checkbox.
            String[] currentValue = new String[1];

            if (((Tree) propertyTree).isCheckboxPropertyDescriptor(propertyNode, 1,
                            currentValue)) {
                //If the checkbox value is different from the desired value
                if (!value.trim().equalsIgnoreCase(currentValue[0].trim())) {
                    // Activating the cell editor is relied on to flip the checkbox, so it is done
                    // only when the state differs. For example, value " True" against current
                    // "true" compares equal after trimming and case folding, and nothing is
                    // flipped.
                    propertyTree.activateCellEditor(propertyNode, 1, 3);
                    pressOK = true;
                }
            } else {
                // Non-checkbox rows get a text or combo editor. Here the comparison is exact and
                // case-sensitive, unlike the checkbox case.
                IControl cellControl =
                                propertyTree.activateCellEditor(propertyNode, 1, 3);
                if (!cellControl.getText().equals(value)) {
                    if (cellControl instanceof IText) {
                        ((IText) cellControl).setText(value);
                    } else if (cellControl instanceof ICombo) {
                        ((ICombo) cellControl).setText(value);
                    }

                    // The traverse commits the typed value. It is skipped if the editor widget is
                    // already disposed, and any exception from it is ignored so the dialog can
                    // still be confirmed.
                    if (!((Control) cellControl).getSWTControl().isDisposed()) {
                        try {
                            cellControl.executeTraverseCommand();
                        } catch (Exception e) {
                        }
                    }

                    pressOK = true;
                }
            }

            if (pressOK) {
                // The property dialog's OK button carries the platform's label ("Apply and Close")
                dialog.pressButton(JFaceResources.getString("PreferencesDialog.okButtonLabel"));

                // Waits for the modify to be acknowledged, taking back the increment on timeout.
                Waiter.waitUntilConditionOrTimeout(new ICondition() {
                    @Override
                    public boolean check() throws Exception
                    {
                        return !SyncRequestTracker.getTracker().hasPending(RTYPE.bpModify);
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        SyncRequestTracker.getTracker().dec(RTYPE.bpModify);
                        super.fail();
                    }

                });

            } else {
                dialog.pressButton("Cancel");
                SyncRequestTracker.getTracker().dec(RTYPE.bpModify);
            }
        }

    }

    /**
     * Waits for the breakpoint node, located by path, to show text and selects it before editing
     * one of its properties.
     */
    public void modifyBreakpointProperty(String breakpointNode, String propertyNode,
                    String value) throws ScriptingException
    {
        UIScripting.log();

        activate();

        getControl().waitUntilNodeHasText(breakpointNode, 0, "<regexp>.*");
        getControl().selectNode(breakpointNode, false);

        helperModifyBreakpointProperty(propertyNode, value);

    }

    /**
     * Same as the path-based overload, but selects the breakpoint by row index.
     */
    public void modifyBreakpointProperty(int row, String propertyNode, String value)
                    throws ScriptingException
    {
        UIScripting.log();

        activate();

        getControl().waitUntilNodeHasText(row, 0, "<regexp>.*");
        getControl().selectNode(row, false);

        helperModifyBreakpointProperty(propertyNode, value);

    }

    /**
     * Toggles Skip All Breakpoints only when its checked state differs from enable. An
     * auto-clicker presses OK on any "Skip All Breakpoints" dialog the toggle raises. The finally
     * block stops the clicker even if the wait fails.
     */
    public void setSkipAll(boolean enable) throws ScriptingException
    {
        UIScripting.log();

        activate();

        final IToolbarAction action = getToolbarAction("Skip All Breakpoints");

        if (action == null || !action.isEnabled()) {
            UIScripting.throwException("Skip All Breakpoints is not accessible.");
        }

        if (action.isChecked() != enable) {
            SyncRequestTracker.getTracker().inc(RTYPE.bpSkipAll);

            IDialogBtnAutoClicker clicker =
                            getWorkbenchWindow().createBtnAutoClicker();
            clicker.setTitle("Skip All Breakpoints");
            clicker.setButtons(new String[] { "OK" });
            try {
                clicker.run();

                action.run();

                Waiter.waitUntilConditionOrTimeout(new ICondition() {
                    @Override
                    public boolean check() throws Exception
                    {
                        return !SyncRequestTracker.getTracker()
                                        .hasPending(RTYPE.bpSkipAll);
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        SyncRequestTracker.getTracker().dec(RTYPE.bpSkipAll);
                        super.fail();
                    }

                });

            } finally {
                clicker.stop();
            }
        }
    }

    public void setFullPath(boolean enable) throws ScriptingException
    {
        UIScripting.log();

        activate();

        // Runs Show Full Paths only when its checked state differs from enable, so repeated calls
        // with the same value leave the view unchanged.
        IMenuAction action = getMenuAction("Show Full Paths");

        if (action == null || !action.isEnabled()) {
            UIScripting.throwException("Show Full Paths is not accessible");
        }

        if (action.isChecked() == enable) {
            return;
        } else {
            action.run();
        }
    }

    /**
     * For a CCS debug context, temporarily turns on the Address column through Select Columns,
     * reads column 1 of the first node matching nodePath, then turns the column off again. Other
     * context types are rejected.
     */
    public String getInstallLocationText(IDebugContext debugContext, String nodePath)
                    throws ScriptingException
    {
        UIScripting.log();

        if (debugContext instanceof ICCSDebugContext) {
            IMenuAction action = getMenuAction("Layout/Select Columns...");

            if (action != null) {
                action.run();
                IDialog dialog =
                                getWorkbenchWindow().waitUntilDialogOpens("Select Columns");
                if (dialog != null) {
                    ITable table = dialog.findControl(ITable.class);
                    table.setChecked("Address", true);
                    dialog.pressButton("OK");
                }
            }

            // Lets the tree redraw with the new column before column 1 is read.
            Waiter.waitUntilUIUpdates();

            String text = getControl().getFirstNodeText(nodePath, 1);

            if (action != null) {
                action.run();
                IDialog dialog =
                                getWorkbenchWindow().waitUntilDialogOpens("Select Columns");
                if (dialog != null) {
                    ITable table = dialog.findControl(ITable.class);
                    table.setChecked("Address", false);
                    dialog.pressButton("OK");
                }
            }

            return text;
        } else {
            UIScripting.throwException("Debug context type not supported.");
        }
        return null;
    }

    /**
     * Clears the new-breakpoint information cache held by NewBreakpointContextProvider.
     */
    public void reinitialize() throws ScriptingException
    {
        NewBreakpointContextProvider.flushNewBpInfoCache();
    }

}
