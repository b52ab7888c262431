/*
 * Declares a single hook that returns an int for a given SWT Table.
 */
package com.ti.ccstudio.scripting.ui.internal.swt;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.swt.widgets.Table;

public interface ITableExtension {
	int getBottomIndex0(Table control) throws ScriptingException;
}
