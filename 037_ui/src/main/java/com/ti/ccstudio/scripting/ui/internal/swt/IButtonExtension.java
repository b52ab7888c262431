/*
 * Declares a single hook that clicks an SWT Button and may fail with ScriptingException.
 */
package com.ti.ccstudio.scripting.ui.internal.swt;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.swt.widgets.Button;

public interface IButtonExtension {
	void click(Button control) throws ScriptingException;
}
