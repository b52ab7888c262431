/*
 * Drives the debugger UI of the workbench through scripting controls to launch and connect
 * targets, step, run to a line, load or remove symbols and edit launch configurations. Most target
 * actions follow one sequence: read the contexts selected in the Debug view, add one pending
 * request per context to the SyncRequestTracker, run a menu action, then wait until the tracker
 * has no pending requests and the stack frames and selection have settled. Launch configuration
 * edits open the launch dialog, select or create a configuration, change controls, press Apply
 * only when something changed, then close the dialog. A static map shared by all instances links
 * launch configuration names to registered context sets; registerDebugContexts and debug fill it
 * and findDebugContexts reads it.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchAttributes;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.ICCSDebugContexts;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.gss.IDebugContexts;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IDebugService;
import com.ti.ccstudio.scripting.gss.view.ITargetConfigurationView;
import com.ti.ccstudio.scripting.gss.view.impl.DebugView;
import com.ti.ccstudio.scripting.gss.view.impl.ModulesView;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.IToolBar;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;

@SuppressWarnings("restriction")
public class DebugService implements IDebugService, CommonConstants {

    /**
     * Tree node of the launch dialog under which device launch configurations are listed; paths
     * are built as this text plus "/<regexp>" and a name pattern.
     */
    protected static final String LAUNCH_TYPE_DEVICE = "Code Composer Studio - Device Debugging";

    /**
     * Picks the gesture removeSymbols uses to remove the selected modules; any other value, null
     * included, sends neither gesture.
     */
    public enum RemoveSymbolUI {
        REMOVE_SYMBOL_VIA_DEL_KEY,
        REMOVE_SYMBOL_VIA_VIEW_CONTEXT_MENU,
    }

    /**
     * Every view, menu action, editor and dialog is reached through this window; getWB casts it to
     * WorkbenchWindow, so the launch dialog paths need that concrete type.
     */
    private IWorkbenchWindow window;

    /**
     * Static, so registrations are shared by every DebugService; keyed by launch configuration
     * name, so registering a second set under the same name replaces the first.
     */
    private static Map<String, IDebugContexts> registeredDebugContexts = new HashMap<String, IDebugContexts>();

    public DebugService(IWorkbenchWindow window)
    {

        this.window = window;
    }

    /**
     * Looks the view up by id and casts it on each call; callers call it repeatedly rather than
     * keeping a reference.
     */
    protected DebugView getDebugView() throws ScriptingException {
        return (DebugView)window.openView("org.eclipse.debug.ui.DebugView");
    }

    protected ModulesView getModulesView() throws ScriptingException {
        return (ModulesView)window.openView("org.eclipse.debug.ui.ModuleView");
    }

    @Override
    public void launchTIDebugger() throws ScriptingException {
        UIScripting.log();
        //launch debugger and wait for stack frame to be selected
        launchTIDebugger(true);
    }

    @Override
    public void launchTIDebugger(boolean waitForStackframeSelection) throws ScriptingException {
        UIScripting.log();
        getDebugView().removeAllTerminatedLaunches();

        ITargetConfigurationView targetConfigView = (ITargetConfigurationView)window.openView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");
        targetConfigView.launchDefaultConfig(waitForStackframeSelection);

        if (waitForStackframeSelection) {
            waitUntilThreadSuspended();
        }
    }

    /**
     * Needs at least one selected node in the Debug view after the first wait, since only the
     * first selected node's text is checked for "Disconnected"; in that case the target is
     * connected and a second wait runs for a suspended thread.
     */
    protected void waitUntilThreadSuspended() throws ScriptingException {
        //wait until a thread is suspended or disconnected
        getDebugView().waitUntilSuspendedOrDisconnected();
        //check we disconnected from target and reconnect
        if (getDebugView().getControl().getSelectedNodesText()[0].contains("Disconnected")) {
            connectTarget( true);
            getDebugView().waitUntilThreadSuspended();
        }
    }

    @Override
    public void runToLine(String filePath, int lineNumber) throws ScriptingException {
        UIScripting.log();

        IDebugContext[] ctxs = getDebugView().getSelectedContexts();


        window.openFile(filePath);

        // The editor's control is cast to IRulerText so the caret can be placed by line; a missing
        // editor raises a ScriptingException naming the path.
        IRulerText editor = (IRulerText)window.findOpenEditor(filePath).getControl();
        if (editor == null)
            UIScripting.throwException("Could not find editor for file '" + filePath + "'");

        // The caret goes to column 0 of the target line before the menu action runs, so Run to
        // Line acts on that line.
        editor.setSelection(lineNumber, 0, 0);
        IMenuAction runToLineAction = window.getMenuAction("Run/Run to Line");

        // Requests are counted before the action runs so none raised by it are missed; with three
        // selected contexts three stackChanged requests are added and waitTracker later waits
        // until none remain.
        int count = incrementTracker(ctxs, SyncRequestTracker.RTYPE.stackChanged);
        runToLineAction.run();

        // Stack frame patterns match on the bare file name, e.g. "main.c" from "src/main.c",
        // together with the line number.
        String fileName = new Path(filePath).lastSegment();

        if (ctxs != null) {
            //make sure the previous contexts reached the line
            for (IDebugContext c : ctxs) {
                // Each context is waited on separately until it is suspended at a frame matching
                // this file and line.
                String stackFramePattern = getDebugView().getStackFramePattern(c, null, fileName, new Integer(lineNumber).toString(), null);
                getDebugView().waitUntilSuspended(stackFramePattern, c);
            }
            //if we have a single context, wait for stack frame to be selected - even if the previous context
            //substituted - just to make sure we have a valid stack frame
            if (ctxs.length == 1) {
                // The timeout is cut to 10 seconds for this one wait; the finally restores the old
                // value whether the wait succeeds or the fallback selection runs or throws.
                int currentTimeout = UIScripting.getScriptingTimeout();
                UIScripting.setScriptingTimeout(10000); //10 seconds
                try {
                    getDebugView().waitUntilTopStackFrameSelected(ctxs[0]);
                }
                catch (Exception e) {
                    //the top stack frame was not selected in time,
                    //so select it explicitly
                    getDebugView().selectTopStackFrame(ctxs[0]);
                }
                finally {
                    UIScripting.setScriptingTimeout(currentTimeout);
                }
            }
        }
        else {
            // With no selected contexts there is nothing to match, so any suspended thread ends
            // the wait.
            getDebugView().waitUntilThreadSuspended();
        }

        waitTracker(SyncRequestTracker.RTYPE.stackChanged, count);

        Waiter.waitUntilUIUpdates();
    }

    @Override
    public void deleteAllLaunchConfigurations() throws ScriptingException
    {
        // ".*" with no project matches every configuration under the device launch type.
        deleteLaunchConfigurations(".*", null);
    }

    @Override
    public void deleteLaunchConfigurations(String name, String projectName) throws ScriptingException
    {
        if (projectName != null) {
            name = getProjectLaunchConfigurationsPattern(name, projectName);
            if (name == null)
                return;
        }

        IDialog launchDialog = getWB().openLaunchDialog();


        try {

            ITree tree = launchDialog.findControl(ITree.class);
            // The count taken before deletion lets the wait below know the end state: with 5
            // configurations and 2 selected, it waits until 3 remain.
            int total = tree.getNodesCount(LAUNCH_TYPE_DEVICE + "/<regexp>.*");



            String path = LAUNCH_TYPE_DEVICE + "/<regexp>" + name;
            // Nothing matches, so the method returns without deleting; the finally still closes
            // the dialog.
            if (!tree.isNodeExist(path))
                return;

            tree.selectNode(path, false);
            // The number of nodes selected after selecting the path is taken as the number that
            // will be deleted.
            int selected = tree.getSelectedNodesText().length;


            IToolBar toolbar = launchDialog.findControl(IToolBar.class);
            IToolbarAction deleteSelectedConfigAction = toolbar.getToolbarAction("Delete selected launch configuration(s)");
            deleteSelectedConfigAction.run();

            // The confirmation must be answered and closed before the node count can drop.
            IDialog dialog = window.waitUntilDialogOpens("Confirm Launch Configuration Deletion");
            dialog.pressButton("Yes");
            dialog.waitUntilClosed();

            tree.waitUntilNodeCountEquals(LAUNCH_TYPE_DEVICE + "/<regexp>.*", total - selected);
        }
        finally {
            // Runs on every exit, including the early return, so the launch dialog is never left
            // open.
            launchDialog.pressButton("Close");
            launchDialog.waitUntilClosed();
        }
    }

    /**
     * @return a pattern that matches the names of the launch configurations whose names match
     *         <code>name</code> and whose project is <code>projectName</code>, or null if there
     *         are none
     */
    private String getProjectLaunchConfigurationsPattern(String name, String projectName) throws ScriptingException
    {
        StringBuilder pattern = new StringBuilder();
        try {
            for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
                if (config.getName().matches(name + ".*")
                        && projectName.equals(config.getAttribute(CCSLaunchAttributes.ATTR_PROJECT, (String) null))) {
                    // The first match opens the group with "(", later ones are joined with "|";
                    // the closing ")" is added only on return.
                    pattern.append(pattern.length() == 0 ? "(" : "|").append(Pattern.quote(config.getName()));
                }
            }
        } catch (CoreException e) {
            throw new ScriptingException(EXCEPTION_GENERIC, e);
        }
        return pattern.length() == 0 ? null : pattern.append(")").toString();
    }

    @Override
    public void sourceStepIn() throws ScriptingException
    {
        UIScripting.log();
        getDebugView().stepInto();
    }

    @Override
    public void sourceStepOver() throws ScriptingException
    {
        UIScripting.log();
        getDebugView().stepOver();
    }

    /**
     * A disabled action, or one already in the wanted state, is left alone with no error;
     * otherwise it runs and the call waits until it is enabled again and its check state equals
     * expectedResult.
     */
    private void runMenuToggleAction(String menuPath, boolean expectedResult) throws ScriptingException
    {
        IMenuAction action = window.getMenuAction(menuPath);
        if (action.isEnabled() && action.isChecked() != expectedResult) {
            action.run();
            action.waitUntilEnabled(true);
            action.waitUntilChecked(expectedResult);
        }
    }

    @Override
    public void connectTarget(boolean connect) throws ScriptingException
    {
        UIScripting.log();

        IDebugContext[] ctxs = getDebugView().getSelectedContexts();

        runMenuToggleAction("Run/Connect Target", connect);

        if (ctxs != null && ctxs.length > 0 && connect) {
            for (IDebugContext c : ctxs) {
                if (c instanceof ICCSDebugContext) {
                    ICCSDebugContext ccsDC = (ICCSDebugContext)c;
                    if (isFullyDebuggable(ccsDC)) {
                        getDebugView().waitUntilStackFrameExists(c, 0, "<regexp>...*");
                    }
                    else {
                        // The expected state begins with the qualified CPU name followed by a
                        // space.
                        getDebugView().waitUntilState(ccsDC.getQualifiedCpuName(false) + " ", ccsDC);
                    }
                }
                else {
                    getDebugView().waitUntilState("<regexp>.*Disconnected.*", ctxs);
                }
            }
        }
    }

    @Override
    public void restoreDebugState() throws ScriptingException
    {
        UIScripting.log();
        window.getMenuAction("Run/Restore Debug State").run();
        window.getMenuAction("Run/Restore Debug State").waitUntilEnabled(false);
    }

    protected WorkbenchWindow getWB()
    {
        return (WorkbenchWindow)window;
    }

    /**
     * Any configuration whose name matches launchConfigName as a pattern is deleted first, in its
     * own dialog, before this dialog opens. The returned dialog is still open with the new
     * configuration applied and selected; the caller must close it.
     */
    protected IDialog createLaunchAndSetTargetConfig(String launchConfigName, String targetConfigName, String initScriptPath) throws ScriptingException
    {
        //delete old config
        deleteLaunchConfigurations(launchConfigName, null);

        //display launch dialog
        IDialog launchDialog = getWB().openLaunchDialog();

        //create new launch config
        ITree tree = launchDialog.findControl(ITree.class);
        // The launch type node must be selected so "New launch configuration" creates a
        // configuration of that type.
        tree.selectNode(LAUNCH_TYPE_DEVICE, false);
        IToolBar toolbar = launchDialog.findControl(IToolBar.class);
        toolbar.getToolbarAction("New launch configuration").run();

        IText text = launchDialog.findControlByLabel(IText.class, "Name:");
        text.setText(launchConfigName);

        text = launchDialog.findControlByLabel(IText.class, "Target Configuration");
        text.setText(targetConfigName);

        text = launchDialog.findControlByLabel(IText.class, "Initialization Script");
        text.setText(initScriptPath);

        pressApplyButton(launchDialog);

        //wait until the new config is selected in the tree
        tree.waitUntilSelectedNodeHasText(0, launchConfigName);
        // Reached only after the tree's selected node shows the new name, meaning Apply has
        // created the configuration.
        return launchDialog;
    }

    /**
     * Selects the configuration under any launch type whose node text contains "Code Composer
     * Studio" and returns the open dialog; the caller presses a button to close or launch.
     */
    protected IDialog selectLaunchConfig(String launchConfigName) throws ScriptingException
    {
        //display launch dialog
        IDialog launchDialog = getWB().openLaunchDialog();

        //select the launch config
        ITree configsTree = launchDialog.findControl(ITree.class);
        String configNode = "<regexp>.*Code Composer Studio.*/" + launchConfigName;
        configsTree.selectNode(configNode, false);
        return launchDialog;
    }

    @Override
    public void createLaunchConfiguration(String launchConfigName, String targetConfigName) throws ScriptingException
    {
        // An empty initialization script path is written, and the dialog is closed without
        // launching.
        IDialog launchDialog = createLaunchAndSetTargetConfig(launchConfigName,
                                                              targetConfigName,
                                                              "");
        launchDialog.pressButton("Close");
    }

    @Override
    public void launchTIDebugger(String launchConfigName, boolean waitUntilOneThreadIsSuspeded) throws ScriptingException
    {
        IDialog launchDialog = selectLaunchConfig(launchConfigName);
        launchDialog.pressButton("Debug");

        if (waitUntilOneThreadIsSuspeded) {
            waitUntilThreadSuspended();
        }
    }

    @Override
    public void loadProgram(String path) throws ScriptingException
    {
        UIScripting.log();
        // Offsets are not written for a program load, so the values 0 passed here are ignored.
        executeSymbolAction("Run/Load/Load Program...", path, false, 0, 0);
    }

    @Override
    public void reloadProgram() throws ScriptingException
    {
        UIScripting.log();
        IDebugContext[] ctxs = getDebugView().getSelectedContexts();
        ICCSDebugContext[] ccscntxs = getCCSContexts(ctxs);

        if (ccscntxs.length > 0) getDebugView().addSelectionListener(ccscntxs);

        int count = incrementTracker(ctxs, SyncRequestTracker.RTYPE.loadProgram);

        window.getMenuAction("Run/Load/Reload Program").run();

        waitTracker(SyncRequestTracker.RTYPE.loadProgram, count);

        if (ccscntxs.length > 0) getDebugView().waitUntilAnySelected();

        if (ctxs != null) {
            for (IDebugContext c : ctxs) {
                if (c.getTopStackFrame() != null)
                    getDebugView().waitUntilStackFrameExists(c, 0, c.getTopStackFrame());
            }
        }

        getDebugView().ensureIntervalWithNoSelectionChange();
    }

    @Override
    public void loadSymbols(String path, int codeOffset, int dataOffset) throws ScriptingException
    {
        UIScripting.log();
        executeSymbolAction("Run/Load/Load Symbols...", path, true, codeOffset, dataOffset);
    }

    @Override
    public void addSymbols(String path, int codeOffset, int dataOffset) throws ScriptingException
    {
        UIScripting.log();
        executeSymbolAction("Run/Load/Add Symbols...", path, true, codeOffset, dataOffset);
    }

    @Override
    public void removeAllSymbols() throws ScriptingException
    {
        IDebugContext[] ctxs = getDebugView().getSelectedContexts();

        if (ctxs.length > 0) {

            if (getNumSybmolsFiles(ctxs) != 0) {

                // Expected top frames are set to match any frame, because frames change once
                // symbols are gone; the old values are returned for the finally to restore.
                String oldFrames[] = setTopStackFrames("<regexp>.*", ctxs);

                try {
                    int count = incrementTracker(ctxs, SyncRequestTracker.RTYPE.removeAllSymbols);

                    ICCSDebugContext[] ccscntxs = getCCSContexts(ctxs);
                    if (ccscntxs.length > 0) getDebugView().addSelectionListener(ccscntxs);

                    window.getMenuAction("Run/Load/Remove All Symbols").run();

                    waitTracker(SyncRequestTracker.RTYPE.removeAllSymbols, count);

                    // The Modules view showing no root nodes is the sign that every symbol file is
                    // gone.
                    getModulesView().getControl().waitUntilRootNodeCountEquals(0);

                    if (ccscntxs.length > 0) getDebugView().waitUntilAnySelected();

                    for (IDebugContext c : ctxs) {
                        if (c.getTopStackFrame() != null)
                            getDebugView().waitUntilStackFrameExists(c, 0, c.getTopStackFrame());
                    }
                }
                finally {
                    restoreTopStackFrames(oldFrames, ctxs);
                }
            }
        }
        else {

            if (getModulesView().getControl().getRootNodesCount() != 0) {

                window.getMenuAction("Run/Load/Remove All Symbols").run();

                getModulesView().getControl().waitUntilNodeCountEquals("<regexp>.*", 0);
            }
        }

        getDebugView().ensureIntervalWithNoSelectionChange();
    }

    public static int REMOVE_SYMBOL_VIA_VIEW_CONTEXT_MENU = 2;

    /**
     * The context is cast to ICCSDebugContext, so other context types fail. The nodes matching
     * patternToRemove are removed, then the call waits for the tracker, for expectedCount root
     * modules, for a Debug view selection and a top frame, and finally for exactly one selected
     * module whose text matches patternExpectedSelection.
     */
    public void removeSymbols(String patternToRemove, IDebugContext cntx, RemoveSymbolUI how, int expectedCount, String patternExpectedSelection) throws ScriptingException
    {
        String oldFrames = cntx.getTopStackFrame();
        // While removal runs the expected top frame matches anything, so the stack frame wait
        // below accepts any frame; the old value is restored in the finally.
        cntx.setTopStackFrame("<regexp>.*");

        ICCSDebugContext[] ccscntxs = {(ICCSDebugContext)cntx};

        try {
            getModulesView().getControl().selectNode(patternToRemove, false);


            int count = incrementTracker(ccscntxs, SyncRequestTracker.RTYPE.removeSymbols);

            getDebugView().addSelectionListener(ccscntxs);

            if (how == RemoveSymbolUI.REMOVE_SYMBOL_VIA_DEL_KEY)
                getModulesView().getControl().sendKeyDownEvent(SWT.DEL, ' ');
            else if (how == RemoveSymbolUI.REMOVE_SYMBOL_VIA_VIEW_CONTEXT_MENU)
                getModulesView().getContextMenuAction("Remove Symbols").run();

            waitTracker(SyncRequestTracker.RTYPE.removeSymbols, count);

            getModulesView().getControl().waitUntilRootNodeCountEquals(expectedCount);

            getDebugView().waitUntilAnySelected();
            getDebugView().waitUntilStackFrameExists(cntx, 0, cntx.getTopStackFrame());

            // Polls until the Modules view has exactly one selected node before its text is
            // checked.
            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition(){

                public boolean check() throws Exception
                {
                    return getModulesView().getControl().getSelectedNodesText().length == 1;
                }
            });
            getModulesView().getControl().waitUntilNodeHasText(patternExpectedSelection, 0, patternExpectedSelection);
        }
        finally {
            cntx.setTopStackFrame(oldFrames);
        }

        getDebugView().ensureIntervalWithNoSelectionChange();
    }

    /**
     * Returns the old expected frames in context order so restoreTopStackFrames can put them back
     * one for one.
     */
    private String[] setTopStackFrames(String pattern, IDebugContext[] cntxs) throws ScriptingException
    {
        String[] ret = new String[cntxs.length];

        for (int i = 0; i < cntxs.length; i++) {
            ret[i] = cntxs[i].getTopStackFrame();
            cntxs[i].setTopStackFrame(pattern);
        }

        return ret;
    }

    /**
     * values must come from setTopStackFrames on the same array, since entries are paired by
     * index.
     */
    private void restoreTopStackFrames(String[] values, IDebugContext[] cntxs) throws ScriptingException
    {
        for (int i = 0; i < cntxs.length; i++) {
            cntxs[i].setTopStackFrame(values[i]);
        }
    }

    /**
     * Sums symbol file counts over CCS contexts that have a matching thread; other contexts, and
     * those whose thread lookup returns null, add zero.
     */
    private int getNumSybmolsFiles(IDebugContext[] ctxs)
    {
        int num = 0;

        for (IDebugContext ctx : ctxs) {
            if (ctx instanceof ICCSDebugContext) {
                ThreadDMContext thread = getThreadDMContext((ICCSDebugContext)ctx);
                if (thread != null) {
                    num += thread.getModulesDMContext().getNumSymbolFiles();
                }
            }
        }

        return num;
    }

    /**
     * Walks from the active CCS launch to its application context and returns the thread whose id
     * equals the context's qualified CPU name; a missing launch, application, name or match gives
     * null.
     */
    private ThreadDMContext getThreadDMContext(ICCSDebugContext ctx)
    {
        if (!(ctx instanceof ICCSDebugContext)) return null;

        CCSLaunch launch = CCSLaunch.getActiveCCSLaunch();

        if (launch == null) return null;

        ApplicationDMContext app = launch.getApplicationDMContext();

        if (app == null) return null;

        String ctxName = ctx.getQualifiedCpuName(false);

        if (ctxName == null) return null;

        for (ThreadDMContext thread : app.getThreads()) {
            if (ctxName.equals(thread.getId())) return thread;
        }

        return null;
    }

    /**
     * One request is counted per context, but never fewer than one: null, empty or single
     * selections give 1, four contexts give 4. The count is returned so waitTracker can take back
     * the same number on timeout.
     */
    private int incrementTracker(IDebugContext[] ctxs, SyncRequestTracker.RTYPE rtype) throws ScriptingException
    {
        int count = 1;

        if (ctxs != null && ctxs.length > 1) {
            count = ctxs.length;
        }

        for (int i = 0; i < count; i++) SyncRequestTracker.getTracker().inc(rtype);

        return count;
    }

    /**
     * Waits until no request of this type is pending. On timeout the same count is decremented
     * before failing, so requests that never completed do not stay pending and block later waits;
     * with count 3 the tracker drops by 3.
     */
    private void waitTracker(final SyncRequestTracker.RTYPE rtype, final int count) throws ScriptingException
    {
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition(){

            public boolean check() throws Exception
            {
                return !SyncRequestTracker.getTracker().hasPending(rtype);
            }

            @Override
            public void fail() throws ScriptingException
            {
                for (int i = 0; i < count; i++) SyncRequestTracker.getTracker().dec(rtype);

                super.fail();
            }
        });
    }

    /**
     * Shared by Load Program, Load Symbols and Add Symbols, all tracked as loadProgram requests.
     * The dialog title may be any of the three. Offsets are written only when setOffsets is true,
     * so program loads keep the dialog's own values. Afterwards the call waits for the tracker, a
     * Debug view selection and each expected top frame.
     */
    private void executeSymbolAction(String action, String programName, boolean setOffsets, int codeOffset, int dataOffset) throws ScriptingException
    {
        IDebugContext[] cntxs = getDebugView().getSelectedContexts();
        ICCSDebugContext[] ccscntxs = getCCSContexts(cntxs);
        if (ccscntxs.length > 0) getDebugView().addSelectionListener(ccscntxs);

        int count = incrementTracker(cntxs, SyncRequestTracker.RTYPE.loadProgram);

        window.getMenuAction(action).run();
        IDialog loadProgramDialog = window.waitUntilDialogOpens("<regexp>Load Program|Load Symbols|Add Symbols");
        // The "Program file" control is found as IText and then cast to ICombo.
        ICombo combo = (ICombo)loadProgramDialog.findControlByLabel(IText.class, "Program file");
        combo.setText(programName);
        if (setOffsets) {
            IText edit = loadProgramDialog.findControlByLabel(IText.class, "Code offset" );
            // Offsets are written in decimal, e.g. 4096 becomes "4096".
            edit.setText(Integer.toString(codeOffset));

            edit = loadProgramDialog.findControlByLabel(IText.class, "Data offset");
            edit.setText(Integer.toString(dataOffset));

        }

        loadProgramDialog.pressButton("OK");
        loadProgramDialog.waitUntilClosed();

        waitTracker(SyncRequestTracker.RTYPE.loadProgram, count);

        if (ccscntxs.length > 0) getDebugView().waitUntilAnySelected();

        for (IDebugContext c : cntxs) {
            if (c.getTopStackFrame() != null)
                getDebugView().waitUntilStackFrameExists(c, 0, c.getTopStackFrame());
        }

        getDebugView().ensureIntervalWithNoSelectionChange();
    }


    /**
     * Keeps only CCS contexts in their original order; gives an empty array when there are none,
     * which callers check before attaching selection listeners.
     */
    private ICCSDebugContext[] getCCSContexts(IDebugContext[] cntxs)
    {
        ArrayList<ICCSDebugContext> ccs = new ArrayList<ICCSDebugContext>();

        for (IDebugContext c : cntxs) {
            if (c instanceof ICCSDebugContext) ccs.add((ICCSDebugContext)c);
        }

        return ccs.toArray(new ICCSDebugContext[0]);
    }

    @Override
    public void createLaunchConfig(ICCSDebugContexts contexts) throws ScriptingException
    {
        UIScripting.log();
        IDialog dlg = createLaunchAndSetTargetConfig(contexts.getLaunchConfigName(), contexts.getTargetConfigPath().toString(), contexts.getInitScriptPath().toString());

        ITabFolder tab = dlg.findControl(ITabFolder.class);
        tab.activateTab("Program");

        boolean changed = false;
        for (ICCSDebugContext c : contexts.getContexts()) {

            String project = c.getProject();

            if (project != null) {
                //select the device and its project
                changed = true;

                ICombo device = dlg.findControlByLabel(ICombo.class, "Device");
                if (device != null && device.isEnabled()) {
                    String fullpath = c.getQualifiedCpuName(false);
                    device.setText(fullpath);
                }

                dlg.pressButton("Workspace...");
                IDialog projDlg = getWB().waitUntilDialogOpens("Select Project");
                ITree projTree = projDlg.findControl(ITree.class);
                projTree.selectNode(project, false);
                projDlg.pressButton("OK");

                IText projectBox = dlg.findControlByLabel(IText.class, "Project");
                projectBox.waitUntilTextAppears(project);

                IText programBox = dlg.findControlByLabel(IText.class, "Program");
                // The project name is wrapped in \Q and \E so its characters are matched literally
                // inside the pattern.
                programBox.waitUntilTextAppears("<regexp>.*\\Q" + project + "\\E.*");

            }
        }

        if (changed) pressApplyButton(dlg);

        dlg.pressButton("Close");
    }

    @Override
    public void debug(ICCSDebugContexts context) throws ScriptingException
    {
        UIScripting.log();

        ICCSDebugContext[] cntx = context.getContexts();
        // Indexed like cntx; marks contexts whose temporary "<regexp>.*" pattern must be reset to
        // null afterwards.
        boolean[] stackFrameToClear = new boolean[cntx.length];

        IDialogBtnAutoClicker clicker = getDebugView().getWorkbenchWindow().createBtnAutoClicker();
        clicker.setTitle("<regexp>.*MSP430.*");
        clicker.setButtons(new String[] {"Update" });

        IDialogBtnAutoClicker clicker2 = getDebugView().getWorkbenchWindow().createBtnAutoClicker();
        clicker2.setTitle("<regexp>.*ULP.*remarks.*");
        clicker2.setButtons(new String[] {"Proceed" });


        try {
            registerDebugContexts(context);

            for (int i = 0; i < cntx.length; i++) {
                // Simulator contexts without an expected top stack frame
                // wait for any stack frame; the pattern is cleared again
                // when done.
                if (cntx[i].getTopStackFrame() == null && isSimulator(cntx[i])) {
                    stackFrameToClear[i] = true;
                    cntx[i].setTopStackFrame("<regexp>.*");
                }
            }

            getDebugView().addSelectionListener(cntx);

            IDialog launchDialog = selectLaunchConfig(context.getLaunchConfigName());
            // Clickers start after the launch dialog is open and before Debug is pressed, so
            // dialogs raised by the launch are answered.
            clicker.run();
            clicker2.run();
            launchDialog.pressButton("Debug");

            //wait for the top stack frame to be selected
            for (ICCSDebugContext c : context.getContexts()) {
                if (c.getTopStackFrame() != null)
                    getDebugView().waitUntilStackFrameExists(c, 0, c.getTopStackFrame());
                else
                    getDebugView().waitUntilState("<regexp>.*", c);
            }

            getDebugView().waitUntilAnySelected();
            getDebugView().ensureIntervalWithNoSelectionChange();
        }
        finally {
           clicker2.stop();
           clicker.stop();

           for (int i = 0; i < cntx.length; i++)
               if (stackFrameToClear[i]) cntx[i].setTopStackFrame(null);
        }
    }



    /**
     * Options listed in the map sit on a page that is first selected in the tree found with a skip
     * count of 1; "<fs>" stands for a slash inside one node name, as in findDebugContexts. A
     * Boolean sets the checkbox with that text and a String sets the text field with that label;
     * other value types change nothing. Returns true only if a control's value actually changed.
     */
    protected boolean changeProperty(IDialog debugConfigsDlg, String name, Object value) throws ScriptingException
    {

        boolean changed = false;

        final String PROGRAM_MEMORY_OPTIONS = "Program<fs>Memory Load Options";
        final String AUTO_RUN_OPTIONS = "Auto Run and Launch Options";
        HashMap<String, String> propToPageMap = new HashMap<String, String>();
        propToPageMap.put("On a program load or restart", AUTO_RUN_OPTIONS);
        propToPageMap.put("On a reset", AUTO_RUN_OPTIONS);
        propToPageMap.put("Halt the target before any debugger access (will impact servicing of interrupts)", AUTO_RUN_OPTIONS);
        propToPageMap.put("Halt at program termination (requires setting a breakpoint)", PROGRAM_MEMORY_OPTIONS);
        propToPageMap.put("Enable CIO function use (requires setting a breakpoint)", PROGRAM_MEMORY_OPTIONS);

        String page = propToPageMap.get(name);

        if (page != null) {
            ITree tree = debugConfigsDlg.findControlSkip(ITree.class, 1);
            if (tree != null) tree.selectNode(page, false);
        }

        if (value instanceof Boolean) {
            IButton optButton = debugConfigsDlg.findControlByText(IButton.class, name);
            boolean valueToSet = (boolean)(Boolean)value;
            if (optButton.isChecked() != valueToSet) {
                changed = true;
                optButton.setChecked(valueToSet);
            }
        }
        else if (value instanceof String) {
            IText optText = debugConfigsDlg.findControlByLabel(IText.class, name);
            String valueToSet = (String)value;
            if (!optText.getText().equals(valueToSet)) {
                changed = true;
                optText.setText(valueToSet);
            }
        }

        return changed;
    }

    /**
     * names and values are paired by index; every pair is applied even after one has changed, and
     * the result is true if any did.
     */
    protected boolean changeProperties(IDialog debugConfigsDlg, String[] names, Object[] values) throws ScriptingException
    {
        boolean changed = false;
        for (int i = 0; i < names.length; i++) {
            if (changeProperty(debugConfigsDlg, names[i], values[i])) changed = true;
        }

        return changed;
    }

    @Override
    public void setDebuggerProperties(String[] names, Object[] values, ICCSDebugContext ... contexts) throws ScriptingException
    {
        setLaunchProperties("Target", names, values, contexts);
    }

    @Override
    public void setLaunchProperties(String pageName, String[] names, Object[] values, ICCSDebugContext ... contexts) throws ScriptingException
    {
        if (contexts.length == 0) UIScripting.throwException("Debug context list cannot be empty.");

        Boolean valueChanged = false;
        IDialog debugConfigsDlg = selectLaunchConfig(contexts[0].getParentContainer().getLaunchConfigName());
        ITabFolder tabFolder = debugConfigsDlg.findControl(ITabFolder.class);
        tabFolder.activateTab(pageName);

        if (pageName.equals("Main")) {
            valueChanged = changeProperties(debugConfigsDlg, names, values);
        }
        else {
            ICombo device = (ICombo)debugConfigsDlg.findControlByLabel(IText.class, "Device");

            if (contexts.length != 1) {
                for (ICCSDebugContext context : contexts) {
                    //assume all contexts have the same value
                    device.setText(context.getQualifiedCpuName(false));
                    if (changeProperties(debugConfigsDlg, names, values)) valueChanged = true;
                }
            }
            else {
                if (device.isEnabled())
                    device.setText(contexts[0].getQualifiedCpuName(false));

                valueChanged = changeProperties(debugConfigsDlg, names, values);
            }
        }

        if (valueChanged) pressApplyButton(debugConfigsDlg);
        debugConfigsDlg.pressButton("Close");
    }

    @Override
    public void setLaunchProperties(String pageName, String name, Map<String, Object> values, ICCSDebugContext ... contexts) throws ScriptingException
    {
        if (contexts.length == 0) UIScripting.throwException("Debug context list cannot be empty.");

        boolean changed = false;
        IDialog debugConfigsDlg = selectLaunchConfig(contexts[0].getParentContainer().getLaunchConfigName());
        ITabFolder tabFolder = debugConfigsDlg.findControl(ITabFolder.class);
        tabFolder.activateTab(pageName);

        if (!pageName.equals("Main")) {

            ICombo device = (ICombo)debugConfigsDlg.findControlByLabel(IText.class, "Device");

            for (ICCSDebugContext context : contexts) {
                String contextName = context.getQualifiedCpuName(false);
                Object value = values.get(contextName);
                if (value != null) {
                    if (device.isEnabled())
                        device.setText(contextName);

                    if (changeProperty(debugConfigsDlg, name, value)) changed = true;
                }
            }
        }
        else {
            Object value = values.get(contexts[0].getQualifiedCpuName(false));
            if (value != null) {
                changed = changeProperty(debugConfigsDlg, name, value);
            }
        }

        if (changed) pressApplyButton(debugConfigsDlg);
        debugConfigsDlg.pressButton("Close");
    }

    @Override
    public void registerDebugContexts(IDebugContexts debugContexts) throws ScriptingException
    {
        registeredDebugContexts.put(debugContexts.getLaunchConfigName(), debugContexts);
    }

    /**
     * A path's first segment, with "<fs>" turned back into "/", names the launch; a trailing "
     * [...]" is cut off, together with the character before "[", so "myLaunch [Device]" gives
     * "myLaunch". Matching registered sets go into a HashSet so each is queried once with all
     * paths. The result order follows set iteration, not path order.
     */
    public IDebugContext[] findDebugContexts(String[] debugViewFullPaths)
    {
        ArrayList<IDebugContext> contexts = new ArrayList<IDebugContext>();
        HashSet<IDebugContexts> launchContexts = new HashSet<IDebugContexts>();

        for (String path : debugViewFullPaths) {
            // Segments are separated by "/", which is why a slash inside a node name is written as
            // "<fs>".
            String[] nodes = path.split("/");
            if (nodes.length > 0) {
                String root = nodes[0].replace("<fs>", "/");
                for (Map.Entry<String, IDebugContexts> entry : registeredDebugContexts.entrySet()) {

                    String launchOnlyName = root;
                    int index = root.lastIndexOf("[");
                    if (index != -1) launchOnlyName = root.substring(0, index - 1);

                    if (launchOnlyName.equals(entry.getKey())) {
                        launchContexts.add(entry.getValue());
                    }
                }
            }
        }

        for (IDebugContexts launchContext : launchContexts) {
            for (IDebugContext current : launchContext.findDebugContext(debugViewFullPaths)) {
                contexts.add(current);
            }
        }

        return contexts.toArray(new IDebugContext[0]);
    }

    /**
     * Apply becoming disabled again is taken as the sign that the change has been saved.
     */
    protected void pressApplyButton(IDialog dlg) throws ScriptingException
    {
        dlg.pressButton("Apply");
        IButton btn = dlg.findControlByText(IButton.class, "Apply");
        btn.waitUntilEnabled(false);
    }

    /**
     * True only for processor type 1; debug uses it to give such contexts without an expected
     * frame a temporary any-frame pattern.
     */
    private boolean isSimulator(ICCSDebugContext context)
    {
        if (context.getCpuInfo().getProcID().getType() == 1) {
            return true;
        }
        return false;
    }

    /**
     * True for processor types below 4; connectTarget uses it to choose between waiting for a
     * stack frame and waiting for a state text.
     */
    public boolean isFullyDebuggable( ICCSDebugContext context )
    {
        if (context.getCpuInfo().getProcID().getType() < 4) {
            return true;
        }
        return false;
    }

    @Override
    public void showAllDeviceTypes(ICCSDebugContexts contexts, boolean show) throws ScriptingException
    {
        IDialog debugConfigsDlg = selectLaunchConfig(contexts.getLaunchConfigName());
        try {
            ITabFolder tabFolder = debugConfigsDlg.findControl(ITabFolder.class);
            tabFolder.activateTab("Main");

            ITree tree = debugConfigsDlg.findControlSkip(ITree.class, 2);

            String[] names = new String[] {
                            "Routers",
                            "Non Debuggable Devices"
            };

            Boolean changed = false;

            for (String name : names) {
                if (tree.isChecked(name) != show) changed = true;
            }

            if (changed) {
                for (String name : names) {
                    tree.setChecked(name, show);
                }

                pressApplyButton(debugConfigsDlg);
            }
        }
        finally {
            debugConfigsDlg.pressButton("Close");
        }
    }
}
