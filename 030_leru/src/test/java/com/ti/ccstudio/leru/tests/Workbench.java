package com.ti.ccstudio.leru.tests;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the scenarios share: running on the workbench's display thread, waiting for a condition,
 * and reading texts shown in a control.
 */
public final class Workbench {

	private Workbench() {
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
	public static <T> T ui(final Callable<T> callable) throws Exception {
		// One-element arrays carry the result and the exception out of the Runnable.
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		// syncExec blocks until the callable has run. Called on the display thread itself, it runs
		// the callable directly.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = callable.call();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits, letting the display thread work, until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		// Each check runs on the display thread, and the sleep runs on the caller's. Called from
		// the display thread, the UI would stall during each sleep.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		// A timeout returns false and throws nothing, so callers must check the result.
		return false;
	}

	public static IWorkbenchWindow window() {
		// The first window is used; this throws if none is open.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Presses the first button under the control whose text holds the given text; returns whether there was one. */
	public static boolean press(Control control, String text) {
		// The match is on "contains", and the first match in depth-first order is pressed.
		if (control instanceof Button && ((Button) control).getText().contains(text)) {
			control.notifyListeners(SWT.Selection, new Event());
			return true;
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				if (press(c, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** @return the texts of the labels under the control, separated by '|' */
	public static String texts(Control control) {
		StringBuilder sb = new StringBuilder();
		collect(control, sb);
		return sb.toString();
	}

	private static void collect(Control control, StringBuilder sb) {
		String text = null;
		if (control instanceof CLabel) {
			text = ((CLabel) control).getText();
		} else if (control instanceof Label) {
			text = ((Label) control).getText();
		}
		if (text != null && !text.isEmpty()) {
			// Empty texts are skipped, so no "||" appears.
			sb.append(sb.length() > 0 ? "|" : "").append(text);
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				collect(c, sb);
			}
		}
	}
}
