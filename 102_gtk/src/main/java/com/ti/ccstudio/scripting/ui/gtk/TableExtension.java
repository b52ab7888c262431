package com.ti.ccstudio.scripting.ui.gtk;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.internal.swt.ITableExtension;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;

/**
 * Counts the rows of a table that show whole from its top index down, for the UI scripting's
 * bottom index. The first row's bounds give where the rows start, below the header where GTK
 * shows one.
 */
public class TableExtension implements ITableExtension {

	public int getBottomIndex0(Table control) throws ScriptingException {
		int top = control.getTopIndex();
		if (top >= control.getItemCount()) {
			return 0;
		}
		Rectangle area = control.getClientArea();
		int rowsStart = control.getItem(top).getBounds().y;
		return Math.max(0, (area.y + area.height - rowsStart) / control.getItemHeight());
	}
}
