/*
 * Presents a source viewer whose script line numbers count from the top visible line rather than
 * the document start. getLineCount returns how many lines fit in the visible client area. The
 * line-based methods wait until the requested line is within that count. They then add the top
 * index and delegate to SourceViewer with the resulting document line.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class VirtualSourceViewer extends SourceViewer {

	public VirtualSourceViewer(IWorkbenchPart part, IActivatable activatable) {
		super(part, activatable);
	}


	@Override
	public int getLineCount() throws ScriptingException {
		UIScripting.log();
		activateParent();

		SafeRunnable r = new SafeRunnable() {

			@Override
			protected void safeRun() throws ScriptingException {
				int lineHeightInPixel = fViewer.getTextWidget().getLineHeight(); // line height
				Rectangle r = fViewer.getTextWidget().getClientArea();
				// Partially visible rows count as whole lines: a 100-pixel area with 15-pixel
				// lines gives ceil(6.67) = 7.
				int visibleLines = (int)Math.ceil((float)r.height/(float)lineHeightInPixel);
				// When the window reaches one line past the document end, the last slot is empty
				// and is dropped. With 20 document lines, top index 14 and 7 visible slots, 21
				// equals 21, so 6 is returned.
				if (visibleLines + fViewer.getTopIndex() == fViewer.getDocument().getNumberOfLines()+1) {
					visibleLines --;
				}
				result = visibleLines;
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec( r );

		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		return (Integer)r.result;
	}

	@Override
	public String getLineText(int lineNumber) throws ScriptingException {
		UIScripting.log();
		activateParent();

		// For a positive line this waits until the visible count is at least that line; zero or
		// negative lines wait for a count above the value itself.
		if (lineNumber>0) {
			waitUntilLineCountGreater(lineNumber-1);
		} else {
			waitUntilLineCountGreater(lineNumber);
		}


		int topIndex = super.getTopIndex();
		return super.getLineText(lineNumber+topIndex-1);
	}

	@Override
	public String[] getRulerText(int lineNumber) throws ScriptingException {
		UIScripting.log();
		activateParent();

		if (lineNumber>0) {
			waitUntilLineCountGreater(lineNumber-1);
		} else {
			waitUntilLineCountGreater(lineNumber);
		}


		int topIndex = super.getTopIndex();
		return super.getRulerText(lineNumber+topIndex-1);
	}

	@Override
	public int[] getBreakpointRulerTextType(int lineNumber) throws ScriptingException {
		UIScripting.log();
		activateParent();

		if (lineNumber>0) {
			waitUntilLineCountGreater(lineNumber-1);
		} else {
			waitUntilLineCountGreater(lineNumber);
		}


		int topIndex = super.getTopIndex();
		return super.getBreakpointRulerTextType(lineNumber+topIndex-1);
	}

	@Override
	public IMenuAction getRulerContextMenuAction(final int line, final String menuPath)
		throws ScriptingException {
		UIScripting.log();
		activateParent();

		if (line>0) {
			waitUntilLineCountGreater(line-1);
		} else {
			waitUntilLineCountGreater(line);
		}

		SafeRunnable r = new SafeRunnable() {

			@Override
			protected void safeRun() throws ScriptingException {

				// This calls this class's own setSelection, so the line is translated by the top
				// index before the ruler menu is searched.
				setSelection(line, 0, 0);

				MenuItem mi = ObjectLocator.locateContextMenuItem(fRuler.getControl(), menuPath );

				if (null != mi) {
					result = new MenuAction( mi, fActivatable );
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec( r );

		// Null is returned both when no menu item matched and when the runnable failed, since
		// failure is not checked here.
		if (null != r.result) {
			return (IMenuAction)r.result;
		}
    	return null;
	}

	@Override
	public void setSelection(int line, int offset, int length) throws ScriptingException {
		UIScripting.log();
		activateParent();

		if (line>0) {
			waitUntilLineCountGreater(line-1);
		} else {
			waitUntilLineCountGreater(line);
		}

		int topIndex = super.getTopIndex();
		super.setSelection(line+topIndex-1, offset, length);
	}

	@Override
	public void setTopIndex(int index) throws ScriptingException {
		UIScripting.log();
		// Scrolling is done through scrollVertically with the given index, and unlike the other
		// overrides the parent is not activated first.
		super.scrollVertically(index);
	}
}
