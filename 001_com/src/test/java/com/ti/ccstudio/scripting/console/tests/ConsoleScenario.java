package com.ti.ccstudio.scripting.console.tests;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.mozilla.javascript.Context;

import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.rhino.SafeRunnable;
import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.ccstudio.scripting.console.control.ConsoleControl;
import com.ti.ccstudio.scripting.console.internal.ConsoleView;
import com.ti.ccstudio.scripting.console.internal.JLineAdapter;

/**
 * Drives the Scripting Console of the workbench as its user does: opens the view, types lines into
 * it, runs its actions, and reads what it shows.
 */
public class ConsoleScenario {

	private static final String VIEW_ID = "com.ti.ccstudio.scripting.console.ConsoleView"; //$NON-NLS-1$
	private static final String PROMPT = "js:> "; //$NON-NLS-1$

	/**
	 * A static field shared by every test class, since all of them run in one workbench. open
	 * reuses it, and close clears it.
	 */
	private static ConsoleView view;

	/**
	 * Opens the console (once) and waits until it has initialized.
	 *
	 * @return the text it shows then
	 */
	public static String open() throws Exception {
		// The view is shown only the first time. Later calls just wait for a prompt, which is
		// already present, so they return at once.
		if (view == null) {
			view = ui(new Callable<ConsoleView>() {
				public ConsoleView call() throws Exception {
					return (ConsoleView) page().showView(VIEW_ID);
				}
			});
		}
		return waitFor(PROMPT);
	}

	/** Closes the console */
	public static void close() throws Exception {
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				page().hideView(view);
				return null;
			}
		});
		view = null;
	}

	/**
	 * Types a line and waits for the next prompt.
	 *
	 * @return what the console shows after the typed line, up to the prompt
	 */
	public static String type(String line) throws Exception {
		// The text is read before pressing, so the reply is whatever is added after it.
		String before = text();
		press(line + "\n"); //$NON-NLS-1$
		long end = System.currentTimeMillis() + 30000;
		String now = text();
		// The loop waits until the text still begins with the old text, has grown, and ends with
		// the prompt. If the console is cleared meanwhile, the text no longer starts with "before"
		// and the wait runs to its 30 s limit.
		while (!now.startsWith(before) || now.length() == before.length() || !now.endsWith(PROMPT)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no prompt after " + line + ": " + now); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Thread.sleep(50);
			now = text();
		}
		// Example: before "js:> ", typing "6 * 7" gives "js:> 6 * 7\n42.0\njs:> ". The part
		// between is "6 * 7\n42.0\n", and the result is "42.0".
		return withoutEcho(line, now.substring(before.length(), now.length() - PROMPT.length()));
	}

	/** @return what the console shows after the typed line, which the reader may have echoed */
	private static String withoutEcho(String line, String shown) {
		// The echo is removed only when it is the exact line followed by '\n'. trim then drops
		// surrounding newlines and spaces.
		return (shown.startsWith(line + "\n") ? shown.substring(line.length() + 1) : shown).trim(); //$NON-NLS-1$
	}

	/** Presses the up arrow and Enter: the reader's history gives the last line again */
	public static String repeatLast() throws Exception {
		// fJLineAdapter is a private field of ConsoleControl, read by reflection. Renaming it
		// makes this throw NoSuchFieldException at run time.
		Field adapter = ConsoleControl.class.getDeclaredField("fJLineAdapter"); //$NON-NLS-1$
		adapter.setAccessible(true);
		((JLineAdapter) adapter.get(view.getConsoleControl())).appendVirtualKey(SWT.ARROW_UP);
		// The up arrow is queued before Enter, so the reader submits the recalled line.
		return type(""); //$NON-NLS-1$
	}

	/** Types the characters without waiting */
	public static void press(String chars) {
		for (char c : chars.toCharArray()) {
			// Characters go into the console's input stream from the calling thread, not the
			// display thread.
			view.getConsoleControl().appendCharToInputStream(c);
		}
	}

	/** Runs the action that the view's contributions give the id */
	public static void runViewAction(final String id) throws Exception {
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().find(id)).getAction().run();
				return null;
			}
		});
	}

	/** @return whether the view's toolbar holds the action of the id */
	public static boolean hasViewAction(final String id) throws Exception {
		return ui(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return view.getViewSite().getActionBars().getToolBarManager().find(id) instanceof ActionContributionItem;
			}
		});
	}

	/** Runs the view's global Undo handler: Ctrl+Z interrupts the running script */
	public static void interrupt() throws Exception {
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.UNDO.getId()).run();
				return null;
			}
		});
	}

	/**
	 * Waits until the console shows the text.
	 *
	 * @return what it shows
	 */
	public static String waitFor(String expected) throws Exception {
		// This waits up to 60 s, longer than type's 30 s.
		long end = System.currentTimeMillis() + 60000;
		String now = text();
		while (!now.contains(expected)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the console does not show " + expected + ": " + now); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Thread.sleep(50);
			now = text();
		}
		return now;
	}

	/**
	 * Types a script that runs until Ctrl+Z interrupts it, and presses Ctrl+Z until it stops.
	 *
	 * @return what the console shows after the script
	 */
	public static String typeEndlessLoopAndInterrupt() throws Exception {
		String before = text();
		press("while (true) {}\n"); //$NON-NLS-1$
		long end = System.currentTimeMillis() + 30000;
		// Ctrl+Z is pressed again every 300 ms, up to 30 s, until the text has changed and ends
		// with the prompt.
		while (text().equals(before) || !text().endsWith(PROMPT)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the script was not interrupted: " + text()); //$NON-NLS-1$
			}
			interrupt();
			Thread.sleep(300);
		}
		// The trailing prompt is not cut off here, so after trim the result ends with "js:>".
		return withoutEcho("while (true) {}", text().substring(before.length())); //$NON-NLS-1$
	}

	/**
	 * Waits until the console shows nothing but the prompt.
	 *
	 * @return whether it does
	 */
	public static boolean waitForEmpty() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// True only for exactly "js:> ", so any leftover text keeps it waiting.
		while (!text().equals(PROMPT)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	/** @return the console's text */
	public static String text() throws Exception {
		return ui(new Callable<String>() {
			public String call() throws Exception {
				// The widget's text is read inside ui, because SWT widgets are accessed on the
				// display thread.
				return view.getControl().getText();
			}
		});
	}

	/** @return the console plug-in's preference */
	public static String preference(String key) {
		// This reads the store directly on the calling thread, with no ui call.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getString(key);
	}

	/**
	 * Evaluates JavaScript in the Rhino scope, on the Rhino thread.
	 *
	 * @return the value as a string
	 */
	public static String eval(final String js) throws Exception {
		// handleCompleted counts the latch down, and the caller waits for it at most 60 s.
		final CountDownLatch done = new CountDownLatch(1);
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Context.toString turns the script value into its JavaScript string, for example
				// undefined into "undefined".
				result = Context.toString(RhinoPlugin.getScriptingContext().evaluateString(RhinoPlugin.getScriptableScope(), js,
						"test", 1, null)); //$NON-NLS-1$
			}

			@Override
			protected void handleCompleted() {
				done.countDown();
			}
		};
		RhinoPlugin.execute(r);
		if (!done.await(60, TimeUnit.SECONDS)) {
			throw new AssertionError("the Rhino thread is busy"); //$NON-NLS-1$
		}
		// A failure inside the Rhino run is rethrown here on the caller's thread.
		if (r.failure != null) {
			throw r.failure;
		}
		return (String) r.result;
	}

	private static IWorkbenchPage page() {
		// The first workbench window's page, the one the test workbench opens.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private static <T> T ui(final Callable<T> c) throws Exception {
		// Slot 0 carries the result and slot 1 the exception out of the Runnable, since syncExec
		// cannot pass a checked exception through.
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					result[1] = e;
				}
			}
		});
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
