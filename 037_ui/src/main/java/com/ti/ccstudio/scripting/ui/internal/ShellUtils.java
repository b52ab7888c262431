package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.WidgetNotAccessibleException;

import java.lang.reflect.Method;

import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class ShellUtils {
	private static Method CONTROL__IS_ACTIVE;
	
	static {
		// Control.isActive is a non-public method used reflectively only on win32; on other
		// platforms isActive0 reimplements the check.
		if ("win32".equals(SWT.getPlatform())) {
			try {
				CONTROL__IS_ACTIVE = Control.class.getDeclaredMethod("isActive");
				CONTROL__IS_ACTIVE.setAccessible(true);
			} catch (Exception e) {
				
				throw new RuntimeException(e);
			}
		} else {
			CONTROL__IS_ACTIVE = null;
		}
	}

	/**
	 * Run the specified runnable if the Widget is considered user accessible.
	 * The enclosing control must be visible, enabled and active and must not
	 * be blocked by a modal.
	 * 
	 * @param w
	 * @return <code>true</code> if the widget was accessible and the runnable
	 *         was run, <code>false</code> otherwise
	 * @throws ScriptingException
	 */
	public static boolean runIfWidgetIsUserAccessible(final Widget w, final Runnable runnable)
			throws ScriptingException {
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				Widget widget = w;
				if (widget == null) {
					// Failures are stored, not thrown, so the caller can rethrow them as scripting
					// exceptions after syncExec.
					failure = new WidgetNotAccessibleException("Widget is null.");
					return;
				}

				if (widget.isDisposed()) {
					failure = new WidgetNotAccessibleException("Widget is diposed.");
					return;
				}

				// Widgets whose parent cannot be resolved to a Control are treated as accessible.
				result = Boolean.valueOf(true);
				// Widgets that are not controls (menu items, tool items,
				// tree items, scroll bars) are checked through their
				// enclosing control.
				if (!(widget instanceof Control)) {
					widget = findParent(widget);
				}

				if (widget instanceof Control) {
					Control ctrl = (Control) widget;
					result = Boolean.valueOf(!ctrl.isDisposed() && ctrl.isVisible() && ctrl.isEnabled()
							&& isActive(ctrl));
				}

				if (Boolean.TRUE.equals(result)) {
					runnable.run();
				}
			}
		};

		// Widget state may only be read on the UI thread, so the whole check and the runnable run
		// inside syncExec.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
		return Boolean.TRUE.equals(r.result);
	}

	/**
	 * Finds the parent of a widget
	 * 
	 * @param widget
	 * @return the parent widget
	 */
	private static Widget findParent(Widget widget) {
		Object o = widget;

		if (o instanceof Control) {
			return (Widget) o;
		}
		if (o instanceof MenuItem) {
			// A menu item is resolved through its menu to the menu's parent control.
			o = ((MenuItem) o).getParent();
		}
		if (o instanceof Menu) {
			return ((Menu) o).getParent();
		}
		if (o instanceof ToolItem) {
			return ((ToolItem) o).getParent();
		}
		if (o instanceof TreeItem) {
			return ((TreeItem) o).getParent();
		}
		if (o instanceof ScrollBar) {
			return ((ScrollBar) o).getParent();
		}

		return (Widget) o;
	}

	/**
	 * Check if the specified control is active and not blocked by a modal.
	 * 
	 * @param control
	 *            the control to check
	 * @return <code>true</code> if the specified control is active and not
	 *         blocked by a modal, <code>false</code> otherwise
	 */
	private static boolean isActive(Control control) {
		if (CONTROL__IS_ACTIVE == null) {
			return isActive0(control);
		} else {
			Boolean result;
			try {
				result = (Boolean) CONTROL__IS_ACTIVE.invoke(control);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return result.booleanValue();
		}
	}

	/**
	 * Fallback check used when Control.isActive() is not available: the
	 * control is blocked if a visible application or system modal shell does
	 * not contain it, or if a visible primary modal shell is a child of the
	 * control's shell.
	 */
	private static boolean isActive0(Control control0) {
		Shell parent = null;

		Shell[] shells = control0.getDisplay().getShells();

		int modal_mask = SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;
		// Shells are scanned from the end of the array; the first visible application or system
		// modal shell decides the result.
		for (int i = shells.length; --i >= 0;) {
			Shell modal = shells[i];
			if (modal != null && modal.isVisible()) {
				if ((modal.getStyle() & modal_mask) != 0) {
					Control control = control0;
					while (control != null && control != modal) {
						control = control.getParent();
					}
					if (control != modal)
						return false;
					break;
				}
				if ((modal.getStyle() & SWT.PRIMARY_MODAL) != 0) {
					if (parent == null)
						parent = control0.getShell();
					if (modal.getParent() == parent)
						return false;
				}
			}
		}
		if (parent == null)
			parent = control0.getShell();
		return parent.getEnabled();
	}

	/**
	 * Waits until the widget get enabled, active and visible.
	 * 
	 * @param w
	 *            the widget to check
	 */
	public static void waitAndRunWhenUserAccessible(final Widget w, final Runnable runnable) throws ScriptingException {

		// On the UI thread inside a modal context, waiting cannot let the widget become
		// accessible, so only a single attempt is made.
		if (Display.getCurrent() != null && ModalContext.getModalLevel() > 0) {
			if (runIfWidgetIsUserAccessible(w, runnable)) {
				return;
			} else {
				String message = "Unable to wait for activation of widget " + w + " from within a modal context.";
				WidgetNotAccessibleException execption = new WidgetNotAccessibleException(message);
				UIScripting.throwException(execption);
			}
		}

		try {
			// fastUIPolling rechecks on every dispatch cycle, and Display.sleep is avoided so
			// polling continues without new events.
			Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
				public boolean check() throws Exception {
					return runIfWidgetIsUserAccessible(w, runnable);
				}

				public void fail() throws ScriptingException {
					UIScripting.throwException("Wait condition time out.", "Failed to wait for widget to be accessible");
				}
			}, true, false);
		} catch (ScriptingException e) {
			throw e;
		}
	}

	/**
	 * Executes the specified runnable on the UI thread using
	 * Display.syncExec(). When called from a non-UI thread, the runnable is
	 * retried while it fails with WidgetNotAccessibleException until the
	 * scripting timeout passes.
	 * 
	 * @param runnable
	 *            The SafeRunnable to execute
	 * @throws ScriptingException
	 *             If the runnable directly or indirectly threw an exception
	 */
	public static void execOnUIThreadAndThrow(SafeRunnable r) throws ScriptingException {

		// Retrying only happens off the UI thread; on the UI thread a sleep loop would block the
		// events that could make the widget accessible.
		if (Display.getCurrent() == null) {

			long timeStart = System.currentTimeMillis();

			boolean tryAgain = true;

			while (tryAgain) {

				tryAgain = false;

				PlatformUI.getWorkbench().getDisplay().syncExec(r);

				if (r.failure != null) {
					if (r.failure instanceof WidgetNotAccessibleException) {

						long timeCurrent = System.currentTimeMillis();

						if (timeCurrent - timeStart < UIScripting.getScriptingTimeout()) {

							tryAgain = true;

							// The result and failure are cleared so a stale failure from the
							// previous attempt is not seen as a new one.
							r.result = null;
							r.failure = null;
						} else {
							UIScripting.throwException(r.failure);
						}
					} else {
						UIScripting.throwException(r.failure);
					}
				}
			}
		} else {
			PlatformUI.getWorkbench().getDisplay().syncExec(r);

			if (r.failure != null) {
				UIScripting.throwException(r.failure);
			}
		}
	}

	private ShellUtils() {
	}

}
