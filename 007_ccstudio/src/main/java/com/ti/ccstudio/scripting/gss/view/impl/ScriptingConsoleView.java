/*
 * Adapts the scripting console view for scripts: getControl exposes the console's text widget, and
 * sendCommand types a command into it once the "js:>" prompt shows, then presses Enter.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.console.internal.ConsoleView;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IScriptingConsoleView;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.impl.StyledText;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;

/**
 * This component provides an editable view into a scripting console.
 */
public class ScriptingConsoleView extends View implements IScriptingConsoleView {
	/**
	 * ScriptingConsoleView implementation.
	 * @param viewPart IViewPart
	 */
	public ScriptingConsoleView(final IViewPart viewPart) {
		// The fixed string is the console view's ID, passed with a workbench window built from the
		// same part.
		super(viewPart, "com.ti.ccstudio.scripting.console.ConsoleView", new WorkbenchWindow(viewPart));
	}
	
	@Override
	public IText getControl() throws ScriptingException {
		if (fViewPart instanceof ConsoleView) {
			ConsoleView view = (ConsoleView)fViewPart;
			return new StyledText(view.getControl(), this);
		}
		// Returns null when the wrapped part is not a ConsoleView.
		return null;
	}
	
	@Override
	public void sendCommand(final String command) throws ScriptingException {
		UIScripting.log();
		IText control = this.getControl();
		// Typing starts only once the last non-empty console line contains the "js:>" prompt.
		control.waitUntilLastNotEmptyLineHasText("<regexp>.*js:>.*");
		for (char c : command.toCharArray()) {
			// Each character, and then the newline that submits the command, is sent as its own
			// key-down event.
			control.sendKeyDownEvent(0, c);
		}
		control.sendKeyDownEvent(0, '\n');
		// When the calling thread's name contains "Rhino", the method returns without waiting for
		// the prompt to reappear; from other threads it returns only after it does.
		if (!Thread.currentThread().getName().contains("Rhino")) {
			control.waitUntilLastNotEmptyLineHasText("<regexp>js:> ");
		}
	}
}
