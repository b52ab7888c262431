/*
 * Drives the debugger's launch tree by script: it runs step, run, suspend, reset and terminate
 * actions, then waits until the tree shows the resulting state. Most operations build
 * '<regexp>'-prefixed, '/'-separated path patterns from an IDebugContext (its qualified CPU name
 * plus a stack-frame pattern) and hand them to the wrapped Tree's wait and select calls.
 * performAction is the common driver: it reads the selected contexts, registers a selection
 * listener, runs the action, then waits on frame changes, suspension and selection in that order.
 * Pending selection waits are tracked in static fields guarded by one static lock, so only one
 * such wait can be in progress across all instances.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.FrameDMData;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.impl.DebugService;
import com.ti.ccstudio.scripting.gss.view.IDebugView;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.PathUtils;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;

/**
 * Wraps the debug view part's tree viewer; the tree and viewer fields are fixed at construction
 * and shared by every wait and selection call below.
 */
public class DebugView extends View implements IDebugView, CommonConstants {

    /*------------------------------------------------------------------*\
     |                         Internal Pattern Constants
    \*------------------------------------------------------------------*/
    static private final String TERMINATED_PATTERN = "<regexp>.*<.*terminated.*>.*"; //$NON-NLS-1$

    // Stack Frame
    static private final String STACK_FRAME_PATTERN = "<regexp>.*at.*:.*|.*"; //$NON-NLS-1$
    /**
     * Three-level tree path: any root node, a node whose text contains Suspended, then a child
     * under it.
     */
    static private final String SUSPENDED_CORE_PATTERN = "<regexp>.*/<regexp>.*Suspended.*/<regexp>.*at.*:.*|.*"; //$NON-NLS-1$
    /**
     * Two-level path whose second node shows Disconnected; used as an alternative to the suspended
     * pattern when waiting for a settled state.
     */
    static private final String DISCONNECTED_CORE_PATTERN = "<regexp>.*/<regexp>.*Disconnected.*"; //$NON-NLS-1$

    /*------------------------------------------------------------------*\
     |                         Attributes
    \*------------------------------------------------------------------*/
    private Tree tree;
    /**
     * Needed separately from the tree so selection-change listeners can be attached to the JFace
     * viewer itself.
     */
    private StructuredViewer viewer;

    /**
     * Constructor
     *
     * @param viewPart
     */
    public DebugView(IViewPart viewPart) {
        // Binds this wrapper to the platform debug view id and gives it a workbench window built
        // from the same part.
        super(viewPart, "org.eclipse.debug.ui.DebugView", new WorkbenchWindow(viewPart));

        // The cast requires the part to be an AbstractDebugView whose viewer is a StructuredViewer
        // over an SWT Tree; any other part fails here with a ClassCastException.
        AbstractDebugView debugPart = (AbstractDebugView) viewPart;
        viewer = (StructuredViewer) debugPart.getViewer();
        tree = new Tree((org.eclipse.swt.widgets.Tree) viewer.getControl(),
                this);
    }

    @Override
	public ITree getControl() throws ScriptingException {
        UIScripting.log();

        return tree;
    }

    /**
     * Terminates every launch, then blocks until the launch layer reports a new launch can start,
     * or about two minutes pass.
     */
    public void terminateAll() throws ScriptingException {
        UIScripting.log();

        // Check if anything to terminate
        if (tree.getRootNodesCount() == 0)
            return;

        // Selecting all roots first makes the Terminate toolbar action apply to every launch at
        // once.
        tree.selectAllRootNodes();

        IAction action = getWorkbenchWindow().getToolbarAction(
                "<regexp>Terminate.*");
        // If Terminate is disabled the action is skipped, but the wait below still runs and
        // returns as soon as a launch is allowed.
        if (action.isEnabled()) {
            action.run();
        }

        // Wait until a new launch is possible again
        int timeout = 120000; // 120 seconds
        // Polls every 300 ms; with a 120000 ms limit that is at most 400 checks. elapsed counts
        // sleep intervals rather than wall time, so slow polls stretch the real wait.
        int waitFor = 300;
        boolean terminated = false;
        
        for (int elapsed = 0;
        		!terminated && (elapsed < timeout);
        		elapsed = elapsed + waitFor) {
        	
			try {
				// An interrupt only cuts one sleep short; the loop keeps polling until launching
				// is possible or the counter reaches the limit.
				terminated = CCSLaunch.getCanLaunch();
				if (!terminated)
					Thread.sleep(waitFor);
			} 
			catch (InterruptedException e0) {
			}
        }
    }

    public void waitUntilRootNodeCountEquals(int count) throws ScriptingException {
        tree.waitUntilRootNodeCountEquals(count);
    }

    /**
     * Terminates only the launch whose node matches the given pattern and waits until the selected
     * node text shows it as terminated.
     */
    public void terminate(String configNamePattern) throws ScriptingException {
        // Check if anything to terminate
        if (tree.getRootNodesCount() == 0)
            return;

        // The false second argument is the same one selectContexts passes for its first,
        // non-additive selection, so the match should become the only selected node for Terminate
        // to act on.
        tree.selectNode(configNamePattern, false);

        IAction action = getWorkbenchWindow().getToolbarAction(
                "<regexp>Terminate.*");

        // Unlike terminateAll, this runs the action without checking that it is enabled.
        action.run();

        // Waits on the selected nodes because the terminated node stays selected;
        // TERMINATED_PATTERN matches any text containing an angle-bracketed word with terminated
        // in it.
        tree.waitUntilAllSelectedNodesHaveText(TERMINATED_PATTERN, 0);
    }

    /**
     * Uses the menu action rather than a toolbar button, with runToMain set so that, when no
     * contexts are selected, it waits for a top frame containing main.
     */
    public void runToMain() throws ScriptingException {

        UIScripting.log();

        // Invoke menu action
        performAction(false, "Run/Go Main", 1, true, false, true);

    }

    public void stepOver() throws ScriptingException {
        UIScripting.log();

        performStepAction("<regexp>Step Over.*", 1, true);

    }

    /**
     * The third argument becomes performAction's checkDiffStack, so assembly steps (passing false)
     * skip the wait for a changed top stack frame; waitTillEnd is always true here.
     */
    private void performStepAction(String resId, int count, boolean reportThrowException) throws ScriptingException {
        performAction(true, resId, count, false, reportThrowException, true);
    }

    /*
     * Overrides View.getToolbarAction to make the debug view toolbar visible first
     */
    public IToolbarAction getToolbarAction(String toolbarId) throws ScriptingException {
    	// This action is fetched directly, without the toolbar-visibility check below.
    	if ("Remove All Terminated Launches".equals(toolbarId)) {
    		return super.getToolbarAction(toolbarId);
    	}

    	// When the system property is not exactly "true", the menu toggle is run before looking up
    	// the button, so the toolbar can be shown first.
    	String value = System.getProperty("org.eclipse.debug.ui.debugViewToolbarVisible");
        if (!"true".equals(value)) {
        	getMenuAction("<regexp>Show Debug Too.*bar").run();        
        }
        
    	return super.getToolbarAction(toolbarId);
    }

    /**
     * Runs one action count times and synchronises on the result. toolbarAction picks toolbar
     * versus menu lookup by resId; runToMain adds a main frame wait; checkDiffStack waits for the
     * top frame text to change; waitTillEnd finally waits for each context's expected top frame.
     */
    private void performAction(boolean toolbarAction, String resId, int count, boolean runToMain,
            boolean checkDiffStack, boolean waitTillEnd) throws ScriptingException {

        // Read once before the loop, so every repetition targets the contexts that were selected
        // when the call started.
        IDebugContext[] ctxs = getSelectedContexts();

        // Get the action
        IToolbarAction toolbarAction2 = null;
        // Only the toolbar variant is kept separately, because only it offers waitUntilEnabled.
        IAction menuAction = null;
        IAction actionToRun;
        if (toolbarAction) {
            toolbarAction2 = getWorkbenchWindow().getToolbarAction(resId);
            actionToRun = toolbarAction2;

        } else {
            menuAction = getWorkbenchWindow().getMenuAction(resId);
            actionToRun = menuAction;
        }

        // Each repetition waits for enablement again, since a previous step normally disables the
        // buttons while the target runs.
        for (int i = 0; i < count; i++) {

            if (toolbarAction2 != null)
                toolbarAction2.waitUntilEnabled(true);

            // Selected contexts take the context-aware path; with none selected, the branch below
            // falls back to plain selected-node text.
            if (ctxs != null && ctxs.length > 0) {
                String[] topStackFrame = new String[ctxs.length];
                // Captures each context's top frame text before the action so the change can be
                // detected afterwards; topStackFrame stays all null when the check is off.
                if (checkDiffStack) {
                    for (int j = 0; j < ctxs.length; j++) {
                        topStackFrame[j] = getStackFrame(ctxs[j], 0);
                    }
                }
                // The listener is registered before the action runs so frame selections caused by
                // the action are recorded; it is skipped if no context is an ICCSDebugContext.
                ICCSDebugContext[] ccsCtxs = getCCSDebugContexts(ctxs);
                if (ccsCtxs.length > 0)
                    addSelectionListener(ccsCtxs);
                
                // Any resId containing STEP, case-insensitively, gets a 150 ms pause before the
                // action runs; for example "<regexp>Step Over.*" qualifies and "Restart" does not.
                if(resId.toUpperCase().contains("STEP")) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }                	
                }

                actionToRun.run();

                // waitUntilAnySelected also removes the listener in its finally block, pairing
                // with the addSelectionListener call above.
                if (ccsCtxs.length > 0)
                    waitUntilAnySelected();
                
                if (checkDiffStack) {
                    waitUntilTopStackFarmeChanged(ctxs, topStackFrame);
                }
                // Wait till all stack frames are suspended.
                for (IDebugContext ctx : ctxs)
                    waitUntilSuspended("<regexp>.*", ctx);

                // Wait till top stack frame is selected (single context only).
                if (ctxs.length == 1)
                    waitUntilTopStackFrameSelected(ctxs[0]);

            } else {

                // Stays null when checkDiffStack is off or nothing is selected; the change check
                // then succeeds as soon as any frame text is selected.
                String selectedFrame = null;
                if (checkDiffStack) {
                    selectedFrame = getFirstSelectedFrameText();
                }

                actionToRun.run();

                if (checkDiffStack) {
                    waitUntilSelectedStackFrameChanges(selectedFrame);
                }
                // Waits for a selected node matching the three-level suspended pattern.
                waitUntilThreadSuspended();
                if (runToMain) {
                    waitUntilTopStackFrameSelected("main");
                }
            }
        }

        // Wait until the expected top stack frame of each context shows up
        if (waitTillEnd && ctxs != null) {
            // Contexts with an expected top frame wait for it at child index 0; others only wait
            // for a main frame when runToMain is set, otherwise nothing is awaited.
            for (IDebugContext c : ctxs) {
                if (c.getTopStackFrame() != null)
                    waitUntilStackFrameExists(c, 0, c.getTopStackFrame());
                else if (runToMain)
                    waitUntilStackFrameExists(c, 0, "<regexp>.*main.*");
            }
        }
    }

    /**
     * Same as stepOver() but repeats the step count times, resynchronising after each one.
     */
    public void stepOver(int count) throws ScriptingException {
        UIScripting.log();

        performStepAction("<regexp>Step Over.*", count, true);
    }

    public void stepInto() throws ScriptingException {
        UIScripting.log();

        performStepAction("<regexp>Step Into.*", 1, true);
    }

    public void stepOut() throws ScriptingException {
        UIScripting.log();

        // Step out is found by its "Step Return" label.
        performStepAction("<regexp>.*Step Return.*", 1, true);
    }

    public void assemblyStepOver() throws ScriptingException {
        UIScripting.log();

        performStepAction("<regexp>.*Assembly Step Over.*", 1, false);
    }

    public void assemblyStepInto() throws ScriptingException {
        UIScripting.log();

        performStepAction("<regexp>.*Assembly Step Into.*", 1, false);
    }

    public void resume() throws ScriptingException {
        UIScripting.log();

        // Unlike the other actions, resume does not go through performAction, so it returns right
        // after the click without waiting for any state.
        getToolbarAction("<regexp>.*Resume.*").run();

    }

    public void suspend() throws ScriptingException {
        UIScripting.log();

        // waitTillEnd is false, so no expected top frame is awaited after suspending.
        performAction(true, "Suspend", 1, false, false, false);
    }

    public void restart() throws ScriptingException {
        UIScripting.log();

        performAction(true, "Restart", 1, false, false, true);
    }

    public void reset() throws ScriptingException {
        UIScripting.log();

        performAction(true, "<regexp>.*Reset.*", 1, false, false, true);
    }

    public void waitUntilThreadSuspended() throws ScriptingException {
        // Waits for the selection itself to reach a suspended frame, not only for one to exist.
        tree.waitUntilNodeSelected(SUSPENDED_CORE_PATTERN);
    }

    /**
     * Succeeds when the selected node matches either the suspended or the disconnected pattern.
     */
    public void waitUntilSuspendedOrDisconnected() throws ScriptingException {
        tree.waitUntilNodeSelected(new String[] { SUSPENDED_CORE_PATTERN,
                DISCONNECTED_CORE_PATTERN });
    }

    public void waitUntilStackFrameSelected(int level, String functionName)
            throws ScriptingException {
        // Example: level 2 and "foo" give "<regexp>2.*foo.*at.*:.*", matched against the text of
        // the selected node at position 0.
        tree.waitUntilSelectedNodeHasText(0, "<regexp>" + level + ".*"
                + functionName + ".*at.*:.*");
    }

    public void waitUntilTargetSuspended(int level, String functionName,
            int lineNumber) throws ScriptingException {
        tree.waitUntilSelectedNodeHasText(0, "<regexp>" + level + ".*"
                + functionName + ".*at.*:.*" + lineNumber + ".*");
    }

    private void waitUntilSelectedStackFrameChanges(
            final String originalFrameText) throws ScriptingException {
        // Compares the first selected node's text against the text captured before the action; a
        // null original means any selected text counts as a change.
        Waiter.ICondition condition = new Waiter.ICondition() {
            public boolean check() throws Exception {
                String newFrameText = getFirstSelectedFrameText();
                if (originalFrameText == null)
                    return newFrameText != null;
                else
                    return !originalFrameText.equals(newFrameText);
            }

            // Called by the waiter when the condition does not hold in time.
            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                        "Stackframe did not change");
            }
        };

        Waiter.waitUntilConditionOrTimeout(condition);
    }

    /**
     * Returns null when nothing is selected, which the change condition above relies on.
     */
    private String getFirstSelectedFrameText() throws ScriptingException {
        String[] selectedNodes = tree.getSelectedNodesText();
        if (selectedNodes != null && selectedNodes.length != 0) {
            return selectedNodes[0];
        }
        return null;
    }

    /*
     * Overrides IDebugView.removeAllTerminatedLaunches
     * (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#removeAllTerminatedLaunches()
     **/
   public void removeAllTerminatedLaunches() throws ScriptingException {
    	// Goes through the overriding getToolbarAction, which returns this action without touching
    	// toolbar visibility.
    	IToolbarAction action = getToolbarAction("Remove All Terminated Launches");
        // When nothing is terminated the action is disabled and the tree is not waited on.
        if (action.isEnabled()) {
            action.run();
            tree.waitUntilEmpty();
        }
    }

    public void waitUntilRunning() throws ScriptingException {
        tree.waitUntilSelectedNodeHasText(0, "<regexp>.*Running.*");
    }

    public void waitUntilDisconnected() throws ScriptingException {
        tree.waitUntilSelectedNodeHasText(0, "<regexp>.*Disconnected.*");
    }
    
    public void waitUntilStackFrameSelected(int level) throws ScriptingException {

    	// Accepts any selected node whose text contains "0x"; frame texts show the address that
    	// way, as in getStackFrameText.
    	tree.waitUntilSelectedNodeHasText(0, "<regexp>.*0x.*");
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#waitUntilTopStackFrameSelected()
     */
    public void waitUntilTopStackFrameSelected() throws ScriptingException {
        waitUntilStackFrameSelected(0);
    }

    /*
     * Overrides IDebugView.waitUntilTopStackFrameSelected(String functionName)
     */
    public void waitUntilTopStackFrameSelected(String functionName) throws ScriptingException {
        // Unlike waitUntilStackFrameSelected, this does not anchor the frame level, so any
        // selected frame whose text has the function name followed by at and a colon qualifies.
        getControl().waitUntilSelectedNodeHasText(0, "<regexp>.*" + functionName + ".*at.*:.*");
    }

    /*
     * Overrides IDebugView.waitUntilTopStackFrameSelected(String functionName, int lineNum)
     */
    public void waitUntilTopStackFrameSelected(String functionName, int lineNumber) throws Exception {
        // Builds "<regexp>.*main.*:42.*" for "main" and 42; no file part is added because filePath
        // is null.
        String stackFrame = getStackFramePattern(null, functionName, null, (new Integer(lineNumber)).toString(), null);
        getControl().waitUntilSelectedNodeHasText(0, stackFrame);    	
    }
    	
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#waitUntilSuspended(java.lang.String, com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public void waitUntilSuspended(String stackFrame, IDebugContext context) throws ScriptingException {
        UIScripting.log();
        // The pattern becomes the last path segment under the context's thread node, and the same
        // pattern is then required as that node's text.
        String path = getStackFramePath(context, stackFrame);
        getControl().waitUntilNodeHasText(path, 0, stackFrame);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#setActiveDebugContext(com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public void setActiveDebugContext(IDebugContext context)
            throws ScriptingException {
        UIScripting.log();
        // Any context that is not an ICCSDebugContext is rejected before the cast below.
        if( !(context instanceof ICCSDebugContext) )
            UIScripting.throwException("Debug context type not supported.");
        String path = getThreadPath((ICCSDebugContext)context);
        getControl().selectNode(path, false);
    }

    protected String getStackFramePath(IDebugContext context, String stackFramePattern)
                                        throws ScriptingException {
        if( !(context instanceof ICCSDebugContext) )
            UIScripting.throwException("Debug context type not supported.");
        // Example: a thread path followed by "/<regexp>.*main.*" gives a frame path one level
        // below the thread node.
        return getThreadPath((ICCSDebugContext)context) + "/" + stackFramePattern;
    }

    protected String getThreadPath(ICCSDebugContext context)
                                            throws ScriptingException {
        // Two-level path: any root, then a node containing the quoted qualified CPU name.
        return "<regexp>.*/" + getConfigRegExp(context);
    }
    
    protected String getConfigRegExp(ICCSDebugContext context) throws ScriptingException {
    	// The CPU name is quoted before being embedded so it is not read as a pattern, unlike
    	// getContextPath, which embeds it as given.
    	return "<regexp>.*" +
               PathUtils.quotePath(context.getQualifiedCpuName(false))
                + ".*";
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#getStackFramePattern
     */
    public String getStackFramePattern(IDebugContext context, String functionName, String filePath, String lineNumber, String pcAddressInHex) {
        // Parts are appended in a fixed order and each ends in ".*", so omitted parts still leave
        // a valid pattern; with every part null the result is "<regexp>.*", matching any frame.
        String pattern = "<regexp>.*";

        if (functionName != null) {
            pattern += functionName + ".*";
        }
        if (filePath != null) {
            pattern += "at.*" + filePath + ".*";
        }
        if (lineNumber != null) {
            pattern += ":" + lineNumber + ".*";
        }
        if (pcAddressInHex != null) {
            pattern += pcAddressInHex + ".*";
        }
        return pattern;
    }
    
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#getStackFrameSegment(com.ti.ccstudio.scripting.gss.IDebugContext, java.lang.String, int)
     */
    public String getStackFrameSegment(IDebugContext context, String stackFrame, int segmentNum) throws ScriptingException {
    	// Splits text of the form "func() at file:line pc" into four segments: 0 function, 1 file,
    	// 2 line, 3 PC address; segments missing from the text come back as null.
    	final int NUM_SEGMENTS = 4;
    	
		// Indexes outside 0 to 3 are rejected before the text is parsed.
		if ((segmentNum < 0) || (segmentNum >= NUM_SEGMENTS))
            UIScripting.throwException("Stack frame segment is not supported.");

		// Initialize to null
		String[] allSegments = new String[NUM_SEGMENTS];

		// Trimming first keeps a trailing space from being taken as the separator before the PC.
		stackFrame = stackFrame.trim();

		// Stack frame contains, "at"
		int atPos = stackFrame.indexOf(" at ");
		int atLen = new String(" at ").length();
		// Example: "main() at foo.c:12 0x1000" gives "main()", "foo.c", "12" and "0x1000".
		if (atPos != -1) {

			// Stack frame contains, ":" (file and line number)
			int columnPos = stackFrame.lastIndexOf(":");
			int columnLen = new String(":").length();
			// lastIndexOf is used so a colon inside the file part does not split it; the line
			// number is taken after the last colon.
			if (columnPos != -1) {

				// Stack frame contains, PC (Program Counter)
				int pcSpacePos = stackFrame.lastIndexOf(" ");
				int pcSpaceLen = new String(" ").length();
				// A space after the colon means a PC follows; "main() at foo.c:12" has none, so it
				// yields segments 0 to 2 and segment 3 stays null.
				if (pcSpacePos > columnPos) {
					allSegments[0] = stackFrame.substring(0, atPos);
					allSegments[1] = stackFrame.substring(atPos + atLen, columnPos);
					allSegments[2] = stackFrame.substring(columnPos + columnLen, pcSpacePos);
					allSegments[3] = stackFrame.substring(pcSpacePos + pcSpaceLen);

				// Stack frame does NOT contain, PC (Program Counter)
				} else {

					// Stack frame contains no PC (Program Counter)
					allSegments[0] = stackFrame.substring(0, atPos);
					allSegments[1] = stackFrame.substring(atPos + atLen, columnPos);
					allSegments[2] = stackFrame.substring(columnPos + columnLen);
				}
			// Stack frame does NOT contain, ":" (file and line number)
			} else {
				// With " at " but no colon, for example "f() at 0x20", the rest is taken as the
				// PC: "f()" and "0x20".
				allSegments[0] = stackFrame.substring(0, atPos);
				allSegments[3] = stackFrame.substring(atPos + atLen);
			}
		// Stack frame does NOT contain, "at"
		} else {
			// Assume the string only contains the 4th segment.
			
			// Find the first empty space delimiter
			int firstSpace = stackFrame.indexOf(" ");
			// Text without " at " is taken to be only the address, as getStackFrameText produces
			// when the file is unknown; "0x1000 extra" yields "0x1000".
			if( firstSpace != -1 )
				allSegments[3] = stackFrame.substring(0, firstSpace);
			else
				allSegments[3] = stackFrame;
		}
		
		return allSegments[segmentNum];
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#waitUntilStackFrameExists(com.ti.ccstudio.scripting.gss.IDebugContext, int, java.lang.String)
     */
    public void waitUntilStackFrameExists(IDebugContext context, int index, String stackFramePattern) throws ScriptingException {
    	// TODO Find better/less intrusive way of id'ing context type
    	if( !(context instanceof ICCSDebugContext) )
			UIScripting.throwException("Debug context type not supported.");
    	String threadPatttern = getThreadPath((ICCSDebugContext)context);
    	
    	// Waits until the child at index of the thread node matches the pattern, so index 0 checks
    	// the top frame.
    	getControl().waitUntilChildNodeHasText(threadPatttern, index, stackFramePattern, 0);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#selectTopStackFrame(com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public void selectTopStackFrame(IDebugContext context) throws ScriptingException {
    	// With all parts null the pattern is "<regexp>.*", so the path addresses the first frame
    	// under the context's thread.
    	String stackFramePattern = getStackFramePattern(context, null, null, null, null);
    	String path = getStackFramePath(context, stackFramePattern);
    	// Waits for the frame to exist first, so the select call does not run before the node
    	// appears.
    	getControl().waitUntilNodeHasText(path, 0, stackFramePattern);
        getControl().selectNode(path, false, true);
    }

    /*
     * Waits until the stack frame exists before selecting it.
     */
    public void selectStackFrame(IDebugContext context, String stackFrame)
            throws ScriptingException {
        // The passed frame text doubles as the path segment and the expected node text.
        String path = getStackFramePath(context, stackFrame);
    	getControl().waitUntilNodeHasText(path, 0, stackFrame);
        getControl().selectNode(path, false);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#waitUntilSuspended(com.ti.ccstudio.scripting.gss.IDebugContext[])
     */
    public void waitUntilSuspended(IDebugContext... context)
            throws ScriptingException {

        // An empty vararg list is an error rather than returning at once.
        if (context.length == 0)
            UIScripting.throwException("Debug context list cannot be empty.");

        // Contexts are waited on one after another, so the total wait can be up to one timeout per
        // context.
        for( IDebugContext ctx : context ) {
        	String stackFramePattern = getStackFramePattern(ctx, null, null, null, null);
        	String path = getStackFramePath(ctx, stackFramePattern);
        	getControl().waitUntilNodeHasText(path, 0, stackFramePattern);
        }
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#waitUntilState(java.lang.String, com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public void waitUntilState(String stateTxt, IDebugContext... context)
            throws ScriptingException {
        if (context.length == 0)
            UIScripting.throwException("Debug context list cannot be empty.");

        // Uses the context path with the name turned into a pattern, so the state text is matched
        // on the core node itself rather than on a frame.
        for( IDebugContext ctx : context ) {
        	String path = getContextPath(ctx, true);
        	getControl().waitUntilNodeHasText(path, 0, stateTxt);
        }
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#selectContexts(com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public void selectContexts(IDebugContext... contexts)
            throws ScriptingException {
        // An empty list is rejected rather than clearing the selection.
        if (contexts.length == 0)
            UIScripting.throwException("Debug context list cannot be empty.");

        String[] paths = new String[contexts.length];
        boolean firstSelection = true;
        for (int i = 0; i < contexts.length; ++i) {
            String pathContext = getContextPath(contexts[i], true);
            // Only the first context passes false; later ones pass true so they add to the
            // selection built so far.
            getControl().selectNode(pathContext, !firstSelection);
            paths[i] = pathContext;
            firstSelection = false;
       }
       // Waits until all the built paths are selected together.
       getControl().waitUntilNodeSelected(paths);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#getContextPath(com.ti.ccstudio.scripting.gss.IDebugContext)
     */
    public String getContextPath(IDebugContext context, boolean replaceNameWithPattern)
                            throws ScriptingException {
        // TODO Find better/less intrusive way of id'ing context type
        if( !(context instanceof ICCSDebugContext) )
        	UIScripting.throwException("Debug context type not supported.");
    	// Non-debuggable cores sit one level deeper, under a "Non Debuggable Devices" node, so
    	// their path gets that extra segment.
    	if (isDebuggable((ICCSDebugContext)context))
        	return "<regexp>.*/" +
                	((ICCSDebugContext)context).getQualifiedCpuName(replaceNameWithPattern) +
                	".*";
        else
        	return "<regexp>.*/<regexp>.*Non Debuggable Devices.*/" +
             ((ICCSDebugContext)context).getQualifiedCpuName(replaceNameWithPattern) +
             ".*";
    }
    
    private boolean isDebuggable(ICCSDebugContext context) {
        // Processor type values below 4 are treated as debuggable; 4 and above go under the
        // non-debuggable node.
        if(context.getCpuInfo().getProcID().getType() < 4)
        	return true;
        return false;
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#getSelectedContexts()
     */
    public IDebugContext[] getSelectedContexts() throws ScriptingException {
        String[] paths = new String[0];
        // With an empty tree the selection is not queried and an empty path list is passed on.
        if( getControl().getRootNodesCount() != 0 ) {
        	paths = getControl().getSelectedNodesPath();
    	}
        // The debug service maps tree paths back to debug contexts.
        return getDebugService().findDebugContexts(paths);
    }

    public String[] getSelectedCCSCores() throws ScriptingException {
        final ArrayList<String> ret = new ArrayList<String>();
        // Reads the debug thread contexts on the UI thread, where DebugUIUtils is called.
        final SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = DebugUIUtils.getDebugThreadDMContexts();
            }
        };

        try {
            ShellUtils.execOnUIThreadAndThrow(r);
    
            // Ids are added only when the result is a ThreadDMContext array; any other result
            // leaves the list empty.
            if( r.result instanceof ThreadDMContext[] ) {
                for( ThreadDMContext thread : (ThreadDMContext[]) r.result ) {
                    ret.add(thread.getId());
                }
            }
        } catch (Exception e) {
            // Any failure returns the ids gathered so far, possibly none, instead of propagating.
            ;
        }
        
        return ret.toArray(new String[0]);
    }

    private DebugService getDebugService() throws ScriptingException {
        return (DebugService) ((WorkbenchWindow) getWorkbenchWindow()).getDebugService();
    }

    /**
     * With contexts given, every context's selected frame must be the top frame; with none given,
     * it is enough that any selected context has its top frame selected.
     */
    public void waitUntilTopStackFrameSelected(final IDebugContext... contexts) throws ScriptingException {

        Waiter.ICondition condition = new Waiter.ICondition() {
            public boolean check() throws Exception {
            	// Selected paths are re-read on every check, so the condition follows the live
            	// selection.
            	String[] selectedNodes = getControl().getSelectedNodesPath();
            	if (contexts.length != 0) {
	            	for (IDebugContext c : contexts) {
	                    int selectionIndex = findStackFrameOfContext(selectedNodes, c);
	
	                    if (selectionIndex == -1) {
	                    	return false;
	                    }
	                    // A last-segment index of 0 means the selected frame is the first child of
	                    // its thread node, the top of the stack.
	                    int childIndex = getControl().getIndexOfLastSegment(selectedNodes[selectionIndex]);
	                    if (childIndex != 0)
	                        return false;
	            	}
            	} else {
            		// The contexts are recomputed from the current selection on each check.
            		for (IDebugContext c : getSelectedContexts()) {
	                    int selectionIndex = findStackFrameOfContext(selectedNodes, c);
	
	                    if (selectionIndex != -1) {
		                    int childIndex = getControl().getIndexOfLastSegment(selectedNodes[selectionIndex]);
		                    if (childIndex == 0)
		                        return true;
	                    }
            		}
                	return false;
            	}
                return true;
            }

            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                                            "Stack frame is not selected");
            }
        };

        Waiter.waitUntilConditionOrTimeout(condition);
    }

    private int findStackFrameOfContext(String[] paths, IDebugContext context) throws ScriptingException {
        for (int i = 0; i < paths.length; i++) {
            if (isStackFrameofContext(paths[i], context))
                return i;
        }
        return -1;
    }

    private boolean isStackFrameofContext(String path, IDebugContext context) throws ScriptingException {

        // A path without a slash has no parent node, so it cannot be a frame of any context.
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash == -1) {
            return false;
        }

        // Example: "a/b/c" is cut to "a/b", the thread node that owns the frame.
        String debugContextPath = path.substring(0, lastSlash);

        // Resolves the parent path through the debug service and compares the results with equals.
        IDebugContext[] matched = getDebugService().findDebugContexts(new String[] { debugContextPath });
        for (IDebugContext m : matched) {
            if (m.equals(context))
                return true;
        }
        return false;
    }


    private void waitUntilTopStackFarmeChanged(final IDebugContext[] contexts, final String[] oldStackFrames)
                                throws ScriptingException {

        Waiter.ICondition condition = new Waiter.ICondition() {
            public boolean check() throws Exception {

                // Every context must show a new top frame; a single unchanged one keeps the wait
                // going.
                for (int i = 0; i < contexts.length; i++) {
                    String newStackFrame = getStackFrame(contexts[i], 0);
                    // oldStackFrames must line up index by index with contexts, as performAction
                    // fills it.
                    if (newStackFrame.equals(oldStackFrames[i]))
                        return false;
                }
                return true;
            }

            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                                            "Stackframe did not change");
            }
        };

        Waiter.waitUntilConditionOrTimeout(condition);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.view.IDebugView#getStackFrame(com.ti.ccstudio.scripting.gss.IDebugContext, int)
     */
    public String getStackFrame(IDebugContext context, int level) throws ScriptingException {
        // Only level 0, the top frame, is handled; any other level throws.
        if (level != 0)
			UIScripting.throwException("The calling method is not yet implemented." );
        // Waits until the thread has at least one frame so the read below finds a node.
        waitUntilStackFrameExists(context, 0, "<regexp>.*");
        String contextPath = getContextPath(context, true);
        // Returns the text of the first node under the context path, which is the top frame.
        return getControl().getFirstNodeText(contextPath + "/<regexp>.*", 0);
    }

    /**
     * Listens for viewer selections and passes each selected frame context to
     * markContextAsSelected; other selection types and elements are ignored.
     */
    class DebugViewSelectionListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {

            ISelection selection = event.getSelection();
            if (!(selection instanceof IStructuredSelection)) {
                return;
            }
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object[] elements = structuredSelection.toArray();

            for (Object element : elements) {
                // Only view-model elements backed by a data-model context are inspected.
                if (element instanceof IDMVMContext) {
                    IDMVMContext dmvmContext = (IDMVMContext) element;
                    IDMContext dmContext = dmvmContext.getDMContext();
                    if (dmContext instanceof FrameDMContext) {
                        markContextAsSelected((FrameDMContext) dmContext);
                    }
                }
            }
        }
    }

    private String getStackFrameText(FrameDMData frameDMData) {

        // The address is printed in hexadecimal; for example 4096 gives "0x1000".
        String addr = "0x" + frameDMData.getAddress().toString(16);
        String file = frameDMData.getFile();
        String func = frameDMData.getFunction();
        String line = (new Integer(frameDMData.getLine())).toString();

        if (file == null || file.length() == 0)
            return addr;
        else
            return func + "() at " + file + ":" + line + " " + addr;

    }

    /**
     * Marks the first not-yet-marked pending context whose qualified CPU name equals the frame's
     * thread id and whose expected top frame matches the frame text.
     */
    private void markContextAsSelected(FrameDMContext frameDMContext) {

        // Get the Thread name of this frame. ex "Cortex_A8 (core 0)"
        ThreadDMContext threadDMContext = DMContexts
                .getAncestorOfType(frameDMContext, ThreadDMContext.class);
        // Frames without a thread ancestor cannot be matched to a core and are ignored.
        if (threadDMContext == null) {
            return;
        }

        String threadName = threadDMContext.getId();

        synchronized (watingForSelectionLock) {

            // Called on the listener's thread while waiters poll the same arrays, so the lock is
            // held for the whole scan.
            for (int i = 0; i < contextsToBeSelected.size(); i++) {

                if (contextHasBeenSelected[i])
                    continue;

                ICCSDebugContext ccsContext = contextsToBeSelected.get(i);

                // Thread id and qualified CPU name must be equal strings.
                if (!ccsContext.getQualifiedCpuName(false).equals(threadName))
                    continue;

                FrameDMData frameDMData = frameDMContext.getFrameData();

                // Without frame data the frame text cannot be built, so the whole event is
                // dropped.
                if (frameDMData == null) {
                    return;
                }

                String frameText = getStackFrameText(frameDMData);

                // At most one context is marked per frame; the scan stops at the first match.
                if (StringUtils.match(frameText, ccsContext.getTopStackFrame())) {
                    contextHasBeenSelected[i] = true;
                    return;
                }
            }

        }

    }

    /**
     * Guards the pending-selection fields below, which are static and so shared by every
     * DebugView.
     */
    static Object watingForSelectionLock = new Object();
    static DebugViewSelectionListener selectionListener;
    /**
     * Only contexts with an expected top frame; null when none had one.
     */
    static ArrayList<ICCSDebugContext> contextsToBeSelected;
    /**
     * Parallel to contextsToBeSelected: entry i turns true once context i's expected frame has
     * been selected.
     */
    static boolean[] contextHasBeenSelected;

    /**
     * Resets the pending contexts and attaches a fresh listener; must be called before the action
     * whose selections are to be recorded.
     */
    public void addSelectionListener(ICCSDebugContext[] contexts) throws ScriptingException {

        synchronized (watingForSelectionLock) {
            contextsToBeSelected = new ArrayList<ICCSDebugContext>();
            for (ICCSDebugContext c : contexts) {
            	// Contexts without an expected top frame cannot be matched, so they are left out.
            	if (c.getTopStackFrame() != null) {
	                contextsToBeSelected.add(c);
            	}
            }
    		// With nothing to watch, no listener is added and contextsToBeSelected is null.
    		if (contextsToBeSelected.size() == 0) {
    			contextsToBeSelected = null;
    			return;
    		}

            // The flags are sized to the filtered list, so index i refers to the same context in
            // both.
            contextHasBeenSelected = new boolean[contextsToBeSelected.size()];
            selectionListener = new DebugViewSelectionListener();
            viewer.addSelectionChangedListener(selectionListener);
        }
    }

    public void removeSelectionListener() throws ScriptingException {

        synchronized (watingForSelectionLock) {
            // Safe to call repeatedly; after the first removal the field is null and the call
            // returns.
            if (selectionListener == null)
                return;
            viewer.removeSelectionChangedListener(selectionListener);
            selectionListener = null;
        }
    }

    /**
     * Waits until at least one pending context is marked and always removes the listener
     * afterwards, even on timeout.
     */
    public void waitUntilAnySelected() throws ScriptingException {

        try {
            Waiter.ICondition condition = new Waiter.ICondition() {
                public boolean check() throws Exception {
                    synchronized (watingForSelectionLock) {
                    	if (contextHasBeenSelected == null) {
                    		// Context to be selected contained no top stack frame and can't be selected
                    		return true;
                    	}
                        // One marked context is enough for this wait.
                        for (boolean cur : contextHasBeenSelected) {
                            if (cur)
                                return true;
                        }
                    }
                    return false;
                }

                public void fail() throws ScriptingException {
                    UIScripting.throwException("Wait condition time out.",
                            "Not stack frames have been selected during luanch.");
                }
            };

            Waiter.waitUntilConditionOrTimeout(condition);
        } finally {
            // Runs on success and on timeout, so the listener never stays attached after the wait.
            removeSelectionListener();
        }
    }

    /**
     * Like waitUntilAnySelected, but every pending context must be marked.
     */
    public void waitUntilAllSelected() throws ScriptingException {

        try {
            Waiter.ICondition condition = new Waiter.ICondition() {
                public boolean check() throws Exception {
                    synchronized (watingForSelectionLock) {
                    	if (contextHasBeenSelected == null) {
                    		// Context to be selected contained no top stack frame and can't be selected
                    		return true;
                    	}
                        // A single unmarked context keeps the wait going.
                        for (boolean cur : contextHasBeenSelected) {
                            if (!cur)
                                return false;
                        }
                    }
                    return true;
                }

                public void fail() throws ScriptingException {
                    UIScripting.throwException("Wait condition time out.",
                            "Not all stack frames have been selected during luanch.");
                }
            };

            Waiter.waitUntilConditionOrTimeout(condition);
        } finally {
            removeSelectionListener();
        }
    }

    /**
     * Keeps only ICCSDebugContext entries, in their original order.
     */
    private ICCSDebugContext[] getCCSDebugContexts(IDebugContext[] contexts) {
        ArrayList<ICCSDebugContext> ccsAsArray = new ArrayList<ICCSDebugContext>();
        for (IDebugContext c : contexts) {
            if (c instanceof ICCSDebugContext) {
                ccsAsArray.add((ICCSDebugContext) c);
            }
        }
        return ccsAsArray.toArray(new ICCSDebugContext[0]);
    }

    /**
     * Time of the most recent viewer selection change; 0 means none since the last reset.
     */
    static long lastSelectionTime = 0;
    static DebugViewSelectionListener2 selectionListener2;

    class DebugViewSelectionListener2 implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            // Records when any selection change happens.
            lastSelectionTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns once a full UI update passes with no selection change, and throws if changes
     * continue past the scripting timeout.
     */
    public void ensureIntervalWithNoSelectionChange() throws ScriptingException {

        try {

            long start = System.currentTimeMillis();
            // The listener is attached for the duration of this call only and removed in the
            // finally block.
            selectionListener2 = new DebugViewSelectionListener2();
            viewer.addSelectionChangedListener(selectionListener2);

            while (true) {
                // Cleared before each UI update so only changes during that update count.
                lastSelectionTime = 0;
                Waiter.waitUntilUIUpdates();

                // No selection event arrived during the update, so the view has settled.
                if (lastSelectionTime == 0)
                    return;

                long elapsedTime = (System.currentTimeMillis() - start);
                // The timeout is measured from the start of the call, not from the last change.
                if (elapsedTime > UIScripting.getScriptingTimeout())
                    UIScripting.throwException("Items in the Debug View constantly are being selected.");

            }

        } finally {
            viewer.removeSelectionChangedListener(selectionListener2);
            selectionListener2 = null;
        }

    }
}
