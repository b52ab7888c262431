/*
 * Drives breakpoint commands for a source viewer's vertical ruler by finding the named entry of
 * the ruler context menu at a line and running it. Every public method starts with
 * publicAPIProlog, which activates the owning part and, unless the viewer is a
 * VirtualSourceViewer, scrolls so the line is the top line. getAction polls the text's ruler
 * context menu until the named action exists and is enabled. doubleClicksRulerLine offers a second
 * route that sends a synthetic double-click to a ruler column on the UI thread.
 */
package com.ti.ccstudio.scripting.ui.action.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IRulerBreakpointActions;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.control.impl.SourceViewer;
import com.ti.ccstudio.scripting.ui.control.impl.VirtualSourceViewer;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Provides functions to execute breakpoint related action which reside in
 * source viewer's ruler vertical ruler.
 * </p>
 */
public class RulerBreakpointActions implements IRulerBreakpointActions {
	protected IRulerText fText;
	protected IActivatable fActivatable;

	public RulerBreakpointActions(IRulerText text, IActivatable activatable) {
		this.fText = text;
		this.fActivatable = activatable;
	}

	/**
	 * Picks the "Enable Breakpoint" or "Disable Breakpoint" menu entry. If getAction yields null,
	 * nothing happens and no error is raised.
	 */
	public void enableBreakpoint(int line, boolean enabled)
			throws ScriptingException {
		publicAPIProlog(line);

		IMenuAction action = null;

		if (enabled) {
			action = getAction(line, "Enable Breakpoint");
		} else {
			action = getAction(line, "Disable Breakpoint");
		}

		if (action != null) {
			action.run();
		}
	}

	/**
	 * Performs the prolog, including activation and scrolling, and then always raises an
	 * unsupported-operation error; toggleSoftwareBreakpoint does the same.
	 */
	public void toggleHardwareBreakpoint(int line) throws ScriptingException {
		publicAPIProlog(line);
		UIScripting.throwException("The calling method is not supported.");
	}

	public void toggleSoftwareBreakpoint(int line) throws ScriptingException {
		publicAPIProlog(line);
		UIScripting.throwException("The calling method is not supported.");
	}

	public void toggleBreakpoint(int line) throws ScriptingException {
		publicAPIProlog(line);

		IMenuAction action = getAction(line, "Toggle Breakpoint");

		if (action != null) {
			action.run();
		} else {
			// Unlike enableBreakpoint, a missing Toggle Breakpoint entry is reported as an error.
			UIScripting.throwException("Can't find Toggle Breakpoint action"
					+ " at line " + line + ".");
		}
	}

	protected void ensureLineVisible(int line) throws ScriptingException {
		if (fText.getTopIndex() < line || fText.getTopIndex() > line) {
			fText.setTopIndex(line);
		}
	}

	protected void publicAPIProlog(int line) throws ScriptingException {
		UIScripting.logSkip(1);
		fActivatable.activate();
		if (!isViewerVirtual()) {
			ensureLineVisible(line);
		}
	}

	protected boolean isViewerVirtual() {
		return fText instanceof VirtualSourceViewer;
	}

	protected IMenuAction getAction(final int line, final String path)
			throws ScriptingException {
		// A one-element array lets the anonymous condition store the action it found for the
		// caller.
		final IMenuAction[] action = new IMenuAction[1];
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				action[0] = fText.getRulerContextMenuAction(line, path);
				if (action[0] != null && action[0].isEnabled()) {
					return true;
				}
				return false;
			}
		});

		// Holds whatever the last poll found, which may be null or a disabled action if the wait
		// ended without success.
		return action[0];
	}

	protected boolean doubleClicksRulerLine(final int line) {
		final Boolean[] clicked = { false };

		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws BadLocationException {
				SourceViewer gssViewer = (SourceViewer) fText;
				org.eclipse.jface.text.source.SourceViewer swtViewer = gssViewer
						.getSWTSourceViewer();
				try {

					// The JFace viewer keeps its ruler in a private field, read here by
					// reflection.
					Object field = SWTAccessor.getDeclaredField(swtViewer,
							org.eclipse.jface.text.source.SourceViewer.class,
							"fVerticalRuler");

					if (field instanceof CompositeRuler) {
						CompositeRuler ruler = (CompositeRuler) field;
						Rectangle rect = swtViewer.getControl().getBounds();

						for (int y = rect.y; y < rect.y + rect.height; y++) {
							int widgetLine = ruler.toDocumentLineNumber(y);
							if (widgetLine == line - 1) {
								Event e = new Event();
								e.type = SWT.MouseDoubleClick;
								e.button = 1;
								e.x = rect.x;
								e.y = y;

								// The event goes to the first decorator that is a vertical ruler
								// column, and clicked becomes true only once it has been
								// dispatched.
								Iterator it = ruler.getDecoratorIterator();
								while (it.hasNext()) {
									Object decorator = it.next();
									if (decorator instanceof IVerticalRulerColumn) {
										Control control = ((IVerticalRulerColumn) decorator)
												.getControl();
										CommandExecutor.executeEventCommand(
												control, e);
										clicked[0] = true;
										break;
									}
								}
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};

		// syncExec blocks until the scan finishes, so clicked is settled when it is read; any
		// exception caught during the scan leaves it false.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		return clicked[0];
	}

}
