package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Debug view, which covers stepping, run control, contexts and stack
 * frames.
 */
public interface IDebugView extends IView
{
	/**
	 * This must equal the workbench ID of the Debug view.
	 */
	String ID = "org.eclipse.debug.ui.DebugView";

	/* View Toolbar and Menu item names */
	String STEP_OVER_VT            = "<regexp>Step Over.*";
	/**
	 * Labels with the "<regexp>" prefix are matched as patterns, so suffixes such as key bindings
	 * after the name are tolerated.
	 */
	String STEP_INTO_VT            = "<regexp>Step Into.*";
	/**
	 * The leading ".*" lets this match even when the label has text in front of "Assembly".
	 */
	String STEP_ASM_INTO_VT        = "<regexp>.*Assembly Step Into.*";
	String STEP_ASM_OVER_VT        = "<regexp>.*Assembly Step Over.*";
	String STEP_OUT_VT             = "<regexp>.*Step Return.*";
	String RESUME_VT               = "<regexp>.*Resume.*";
	String RESET_VT                = "<regexp>.*Reset.*";
	/**
	 * Without a prefix this is matched literally, so the label must read exactly "Suspend".
	 */
	String HALT_VT				   = "Suspend";
	String RESTART_VT              = "Restart";
	String TERMINATE_VTM		   = "<regexp>Terminate.*";
	/**
	 * This one is also matched literally.
	 */
	String REMOVE_ALL_TERMINATED_LAUNCHES_VT = "Remove All Terminated Launches";
	
	/* Debug view toolbar item names */
	String STEP_OVER_TB            = "<regexp>Step Over.*";
	/**
	 * The toolbar lookups use the same patterns as the view menu entries above.
	 */
	String STEP_INTO_TB            = "<regexp>Step Into.*";
	String STEP_ASM_INTO_TB        = "<regexp>.*Assembly Step Into.*";
	String STEP_ASM_OVER_TB        = "<regexp>.*Assembly Step Over.*";
	String STEP_OUT_TB             = "<regexp>.*Step Return.*";
	String RESUME_TB               = "<regexp>.*Resume.*";
	String RESET_TB                = "<regexp>.*Reset.*";
	String HALT_TB 				   = "Suspend";
	String RESTART_TB              = "Restart";
	String TERMINATE_TB			   = "<regexp>Terminate.*";

	/* Debug menu item names */
	String STEP_OVER_MM            = "Run/<regexp>Step Over.*";
	/**
	 * The part before "/" is the top-level menu, and the part after it is the item pattern.
	 */
	String STEP_INTO_MM            = "Run/<regexp>Step Into.*";
	String STEP_ASM_INTO_MM        = "Run/<regexp>Assembly Step Into.*";
	String STEP_ASM_OVER_MM        = "Run/<regexp>Assembly Step Over.*";
	String STEP_OUT_MM             = "Run/<regexp>Step Return.*";
	String RESUME_MM               = "Run/<regexp>Resume.*";
	String HALT_MM				   = "Run/<regexp>Suspend.*";
	String RESTART_MM              = "Run/<regexp>Restart.*";
	
	/* View Context menu item names */
	String TERMINATE_VCM		   = "<regexp>Terminate.*All.*";
	
	/* Debug states */
	String STATE_DISCONNECTED		     = "Disconnected";
	/**
	 * The plain state strings are exact labels, while the PATTERN variants match the state
	 * wherever it appears in a node's text.
	 */
	String STATE_RUNNING				 = "Running";
	String STATE_PATTERN_DISCONNECTED    = "<regexp>.*Disconnected.*";
	String STATE_PATTERN_RUNNING		 = "<regexp>.*Running.*";
	String STATE_PATTERN_SUSPENDED		 = "<regexp>.*Suspended.*";
	
	/* Stack frame segment indices to be used with IDebugView.getStackFrameSegment() */
	int STACK_FRAME_SEGMENT_FUNCTION 	 = 0;
	/**
	 * The order is function, source file, source line, pc, which matches the four capture groups
	 * used by getStackFramePattern.
	 */
	int STACK_FRAME_SEGMENT_SOURCE_FILE  = 1;
	int STACK_FRAME_SEGMENT_SOURCE_LINE  = 2;
	int STACK_FRAME_SEGMENT_PC 			 = 3;
	
	/**
	 * The debug targets, contexts and stack frames are exposed as a single tree.
	 */
	ITree getControl() throws ScriptingException;

	/**
	 * Terminate all debug contexts of the selected debug target by pressing the "Terminate"
	 * button.
	 *  
	 * @throws ScriptingException
	 */
	void terminateAll() throws ScriptingException;
	
	/**
	 * Creates a breakpoint at main and executes to that point.
	 * 
	 * @throws ScriptingException
	 */
	void runToMain() throws ScriptingException;
	
	/**
	 * Execute the "Step Over" operation.
	 * 
	 * @throws ScriptingException
	 */
	void stepOver() throws ScriptingException;

	/**
	 * Execute the "Step Over" operation. Specify the delay
	 * to execute before pressing the "Step Over" action button. The value
	 * of the delay is dependent on the target. The delay is to be used in
	 * situation where the debugger is busy with some operation and step over
	 * is requested. For example, after opening a file the CallStack operation
	 * is performed and while this happen a user request step over operation. 
	 * 
	 * @param delay in seconds.
	 * @throws ScriptingException
	 */
	void stepOver(final int delay) throws ScriptingException;
	
	/**
	 * Execute the "Step Into" operation.
	 * 
	 * @throws ScriptingException
	 */
	void stepInto() throws ScriptingException;

	/**
	 * Execute the "Step Out" operation.
	 * 
	 * @throws ScriptingException
	 */
	void stepOut() throws ScriptingException;
	
	/**
	 * Execute the "Assembly Step Over" operation.
	 * 
	 * @throws ScriptingException
	 */
	void assemblyStepOver() throws ScriptingException;
	
	/**
	 * Execute the "Assembly Step Into" operation.
	 * 
	 * @throws ScriptingException
	 */
	void assemblyStepInto() throws ScriptingException;
	
	/**
	 * Execute the "Resume" operation.
	 * 
	 * @throws ScriptingException
	 */
	void resume() throws ScriptingException;
	
	/**
	 * Execute the "Halt" operation.
	 * 
	 * @throws ScriptingException
	 */
	void suspend() throws ScriptingException;

	/**
	 * Execute the "Restart" operation.
	 * 
	 * @throws ScriptingException
	 */
	void restart() throws ScriptingException;

	/**
	 * Execute the "Reset" operation.
	 * 
	 * @throws ScriptingException
	 */
	void reset() throws ScriptingException;
	
	/**
	 * Remove all launches in the terminated state
	 * @throws ScriptingException
	 */
	void removeAllTerminatedLaunches() throws ScriptingException;

	/**
	 * Wait until this view's main debug context display state is "Running"
	 * 
	 * @throws ScriptingException
	 */
    void waitUntilRunning() throws ScriptingException;

	/**
	 * Wait until this view's main debug context display state is "Disconnected"
	 * 
	 * @throws ScriptingException
	 */
    void waitUntilDisconnected() throws ScriptingException;

    /**
     * Terminates the top context containing the active stack frame. 
     * 
     * @param stackTraceFrame
     * @throws ScriptingException
     */
	void terminate(String stackTraceFrame) throws ScriptingException;

	/**
	 * Waits until the top stack frame of the first debug context is
	 * selected. 
	 * 
	 * @throws ScriptingException
	 */
	void waitUntilTopStackFrameSelected() throws ScriptingException;
	
	/**
	 * Waits until the top stack frame is selected. This method finds the first 
	 * occurrence of match.
	 * 
	 * @param pattern Regular expression used to find the stack frame
	 * 
	 * @throws ScriptingException
	 */
	void waitUntilTopStackFrameSelected(String pattern) throws ScriptingException;

	/**
	 * Waits until the top stack frame is selected. This method finds the first 
	 * occurrence of match.
	 * 
	 * @param pattern Regular expression used to find the stack frame
	 * @param index Index of the stack frame
	 * @throws Exception
	 */
	void waitUntilTopStackFrameSelected(String pattern, int index) throws Exception;

	/**
	 * Set the active CCS Debug Context. This will select the specified context
	 * in the Debug View, and make it's registers active.
	 * Note: If the context is not displayed in the system, it does not 
	 * do anything. 
	 * 
	 * @param debugContext context to be set as active
	 * @throws ScriptingException
	 */
	void setActiveDebugContext(IDebugContext debugContext) throws ScriptingException;
	
	/**
	 * Get the first stack frame of selected debug context matching the provided Regular Expression
	 * pattern. This method may take an unknown amount of time to return depending on the delay
	 * in the appearance of a stack frame. This method allows you to specify a regular expression
	 * for the 4 possible capture groups, one for each possible value of the stack frame string.
	 * This allows you to provide a pattern for each possibility that only catches that element
	 * while ignoring the remaining possibilities.
	 * See also getStackFrameSegment for another way to extract a single element from the frame. 
	 * This method is preferred if the pattern roughly specifies the entire string, for
	 * example if you only care about pieces of it but want to avoid the tedium of adding
	 * .*? at the beginning and end and strewn about. It's especially preferred if you want
	 * to capture multiple segments of the stack frame such as the function and pc.
	 * 
	 * @param context
	 * @param functionPattern
	 * @param sourceFilePattern
	 * @param sourceLinePattern
	 * @param pcPattern
	 * @return matching stack frame text
	 * @throws ScriptingException
	 */
	String getStackFramePattern(IDebugContext context, String functionPattern, String sourceFilePattern, String sourceLinePattern, String pcPattern) throws ScriptingException;
	
	/**
	 * Get the first stack frame of selected debug context matching the provided Regular Expression
	 * pattern. This method may take an unknown amount of time to return depending on the delay
	 * in the appearance of a stack frame. This method allows you to specify a regular expression
	 * that captures only one of the possible segments of the stack frame (function, source file,
	 * source line, or pc are the 4 possible values).
	 * See also getStackFramePattern for another way to extract a single element from the frame. 
	 * This method is preferred if the pattern does not roughly match the entire string, for
	 * example if you only care about pieces of it.
	 * 
	 * @param context
	 * @param stackFramePattern
	 * @param segment one of the STACK_FRAME_SEGMENT values of this interface
	 * @throws ScriptingException
	 */
	String getStackFrameSegment(IDebugContext context, String stackFramePattern, int segment) throws ScriptingException;

	/**
	 * This method determines when a stack frame is visible in the Debug View. It 
	 * will wait until a stack frame that matches the pattern at the specified index
	 * appears.
	 * 
	 * @param context
	 * @param frameIndex
	 * @param pattern
	 * @throws ScriptingException
	 */
	void waitUntilStackFrameExists(IDebugContext context, int frameIndex, String pattern) throws ScriptingException;

	/**
	 * Make the top stack frame selected
	 * 
	 * @param context
	 * @throws ScriptingException
	 */
	void selectTopStackFrame(IDebugContext context) throws ScriptingException;

	/**
	 * Make the specified stack frame selected
	 * 
	 * @param context
	 * @param pattern
	 * @throws ScriptingException
	 */
	void selectStackFrame(IDebugContext context, String pattern) throws ScriptingException;
	
	/**
	 * Wait until the specified Debug Context(s) is(are) suspended.
	 * 
	 * @param context
	 * @throws ScriptingException
	 */
	void waitUntilSuspended(IDebugContext... context) throws ScriptingException;

	/**
	 * Selects the specified Debug Context(s).
	 * 
	 * @param context IDebugContext to select
	 * @throws ScriptingException
	 */
	void selectContexts(IDebugContext ... context) throws ScriptingException;

	/**
	 * Gets the full path to the node for this context.
	 * 
	 * @param context
	 * @param fullPath
	 * @return path to the node of the context
	 * @throws ScriptingException
	 */
	String getContextPath(IDebugContext context, boolean fullPath) throws ScriptingException;
	
	/**
	 * Gets the stack frame for the provided IDebugContext specified at the given
	 * index in the list of stack frames. This value is not guaranteed. Stack frames
	 * can pop up and disappear, and if the state of the Debug View has changed at
	 * all since your call to get this value, it could be wrong even in the success 
	 * case. 
	 * 
	 * You should be careful to ensure that this is not the case or use an alternative
	 * method of achieving your goals. For example, if you want to wait until a certain 
	 * stack frame is present, use the waitUntilStackFrameExists(context, stackFrameIndex,
	 * text) method. It will wait until that stack frame is present after the call to that
	 * method. Note that this does not prevent it from disappearing after that, so if there's
	 * some processing that also depends on that being the case, you should ensure that the
	 * method that requires it is stateless (that is, when it is called it will ensure
	 * the correct state itself rather than relying on waitUntilStackFrameExists or this
	 * method to do it before calling).
	 * 
	 * @param context
	 * @param stackFrameIndex
	 * @return stack frame at specified index
	 * @throws ScriptingException
	 */
	String getStackFrame(IDebugContext context, int stackFrameIndex) throws ScriptingException;

	/**
	 * Gets the list of all selected debug contexts
	 * @return DebugContext[] of each selected item
	 * @throws ScriptingException
	 */
	IDebugContext[] getSelectedContexts() throws ScriptingException;
	
	/**
	 * Wait until all of the specified contexts are suspended and have their top stack
	 * frame at the same point. This is useful if the debugger has stopped on stepping
	 * or running or for some other reason and moved multiple program cursors to a 
	 * common location. This method will wait until all cursors are at that location.
	 * Note that unlike most other methods, it's perfectly fine if other contexts
	 * have program cursors somewhere else (and even fine if some have no cursors at
	 * all - that's what happens for example in separate processor debugging of an
	 * application if one processor hits a hardware breakpoint but not another - the
	 * other processor doesn't have a cursor if it has no stack frames). It only 
	 * cares about the specified contexts it's given and those contexts only. So for
	 * example UC1.waitUntilTopStackFrameSelected(CPU1) is exactly equivalent to 
	 * CPU1.waitUntilTopStackFrameSelected() - it will wait until the CPU1 context in
	 * UC1 is at the top stack frame qualification state. This behavior varies from
	 * that in the regular selectTopStackFrame method, although it is preferred for 
	 * a variety of reasons.
	 * 
	 * @param context Debug Contexts to wait on
	 * @throws ScriptingException
	 */
	void waitUntilTopStackFrameSelected(IDebugContext ... context) throws ScriptingException;
	
	/**
	 * Waits for specified state to appear in the tree. This method will wait until
	 * the entire tree is in that state. If you sepcify particular contexts, your
	 * specified contexts must be in that state, and the remaining are ignored and
	 * are free to be in any state.
	 * 
	 * @param state State text to wait for
	 * @param context Set of CCS Debug Contexts that will be waited upon. If set
	 * 					 is empty, entire tree is checked for the state
	 * @throws ScriptingException
	 */
	void waitUntilState(String state, IDebugContext ... context) throws ScriptingException;
	
	/**
	 * This overload waits on one context; the state argument is the text to wait for.
	 */
	void waitUntilSuspended(String state, IDebugContext context) throws ScriptingException;
}
