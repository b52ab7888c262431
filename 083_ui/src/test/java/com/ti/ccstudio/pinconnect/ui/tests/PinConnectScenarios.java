package com.ti.ccstudio.pinconnect.ui.tests;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import com.ti.ccstudio.pinconnect.ui.internal.PinConnectView;

/**
 * Scenarios run in the workbench: the Pin Connect view, opened as Show View opens it, and on a
 * connected CPU of a launch.
 */
public class PinConnectScenarios {

	/**
	 * @return the view's columns, then its toolbar actions (disabled ones marked)
	 */
	public static String open() throws Exception {
		final StringBuilder sb = new StringBuilder();
		// Exceptions are caught on the display thread and rethrown on the caller's.
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					IViewPart view = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(PinConnectView.ID);
					for (TableColumn column : ((PinConnectView) view).getTable().getColumns()) {
						sb.append(column.getText()).append(' ');
					}
					sb.append('|');
					for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
						// The cast holds because the view puts only actions on its toolbar.
						ActionContributionItem action = (ActionContributionItem) item;
						sb.append(' ').append(action.getAction().getText()).append(action.getAction().isEnabled() ? "" : " (disabled)"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return sb.toString();
	}

	/**
	 * Launches the target configuration file and connects its CPU; on the Pin Connect view
	 * connects pin INT1 to the file, selects its row and runs Disconnect, then asks the debug
	 * server to disconnect the pin once more.
	 *
	 * @return the file shown for the pin after the connection and after Disconnect, and the
	 *         error of the second disconnection
	 */
	public static String connectAndDisconnect(String ccxml, final String file) throws Exception {
		launchAndConnect(ccxml);
		try {
			final PinConnectView view = ui(new Callable<PinConnectView>() {
				public PinConnectView call() throws Exception {
					return (PinConnectView) window().getActivePage().showView(PinConnectView.ID);
				}
			});
			// Calls request directly, as Connect would after its modal file dialog; the path's
			// backslashes are doubled as quote doubles them.
			request(view, "GEL_PinConnect(\"INT1\", \"" + file.replace("\\", "\\\\") + "\")", "setPinFile", "INT1", file); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			// "none" when no error dialog appeared.
			String connectError = error("Pin Connect"); //$NON-NLS-1$
			String connected = ui(new Callable<String>() {
				public String call() {
					// Read before Disconnect runs; "no row" when the connect never reached
					// setPinFile.
					String shown = view.getTable().getItemCount() == 0 ? "no row" : view.getTable().getItem(0).getText(1); //$NON-NLS-1$
					// Programmatic select sends no selection event, so listeners are notified by
					// hand to let updateActions enable Disconnect.
					view.getTable().select(0);
					view.getTable().notifyListeners(SWT.Selection, new Event());
					((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[1])
							.getAction().run();
					return shown;
				}
			});
			String disconnectError = error("Pin Connect"); //$NON-NLS-1$
			String disconnected = ui(new Callable<String>() {
				public String call() {
					return view.getTable().getItem(0).getText(1);
				}
			});
			// The pin is already disconnected, so the server is expected to answer with an error,
			// read by the call below.
			request(view, "GEL_PinDisconnect(\"INT1\")", null); //$NON-NLS-1$
			return connectError + "; " + connected.equals(file) + "; " + disconnectError + "; '" + disconnected + "'; " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ error("Pin Connect"); //$NON-NLS-1$
		} finally {
			// Ends the launches even when a step failed, so later scenarios start with none.
			end();
		}
	}

	/**
	 * Launches the target configuration file, selects its CPU in the Debug view and connects it
	 * with the Connect Target command.
	 */
	static void launchAndConnect(final String ccxml) throws Exception {
		ui(new Callable<Object>() {
			public Object call() {
				CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
				return null;
			}
		});
		final ThreadDMContext[] thread = new ThreadDMContext[1];
		// Polls up to 200 times at 100 ms (about 20 s) until the Debug view shows the CPU under
		// the launch.
		for (int i = 0; i < 200 && thread[0] == null; i++) {
			Thread.sleep(100);
			ui(new Callable<Object>() {
				public Object call() throws Exception {
					IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
					if (view == null) {
						return null;
					}
					((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
					Tree tree = (Tree) view.getViewer().getControl();
					if (tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() > 0
							&& tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext) {
						Object cpu = tree.getItems()[0].getItems()[0].getData();
						// The Connect Target command acts on the Debug view's selection, so the
						// CPU is selected first.
						view.getViewer().setSelection(new StructuredSelection(cpu));
						thread[0] = (ThreadDMContext) ((IDMVMContext) cpu).getDMContext();
						PlatformUI.getWorkbench().getService(IHandlerService.class)
								.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
					}
					return null;
				}
			});
		}
		// Waits up to 10 s for the connection and returns either way; a missing connection shows
		// in the scenario's results.
		for (int i = 0; i < 100 && !thread[0].getExecutionDMContext().isConnected(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Has the view request the command of the debug server, as its Connect does with the file
	 * chosen in its file dialog, and runs the view's update on success.
	 */
	static void request(ViewPart view, final String command, final String update, final Object... args) throws Exception {
		// getDeclaredMethod finds the private method, but only on the view's own class.
		final Method request = view.getClass().getDeclaredMethod("request", String.class, Runnable.class); //$NON-NLS-1$
		request.setAccessible(true);
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Parameter types come from the arguments' runtime classes, so the update method's
			// parameters must be exactly those classes (String for setPinFile), not supertypes or
			// primitives.
			types[i] = args[i].getClass();
		}
		final Method onDone = update == null ? null : view.getClass().getDeclaredMethod(update, types);
		if (onDone != null) {
			onDone.setAccessible(true);
		}
		final ViewPart v = view;
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				// request is void, so this returns null.
				return request.invoke(v, command, new Runnable() {
					public void run() {
						try {
							if (onDone != null) {
								onDone.invoke(v, args);
							}
						} catch (Exception e) {
							// Runnable cannot throw checked exceptions, so reflection failures are
							// wrapped.
							throw new IllegalStateException(e);
						}
					}
				});
			}
		});
	}

	/** Waits a moment for the debug server's answer, then closes the error shown, if any, and returns its text. */
	static String error(final String title) throws Exception {
		// A fixed one-second wait; an answer slower than that counts as "none".
		Thread.sleep(1000);
		return ui(new Callable<String>() {
			public String call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// Finds the dialog by its title, the views' TITLE.
					if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
						String text = texts(shell);
						// Closed so a later call does not find the same dialog again.
						shell.close();
						return text;
					}
				}
				return "none"; //$NON-NLS-1$
			}
		});
	}

	/**
	 * Label texts of the control and its children, depth first, joined with no separator.
	 */
	private static String texts(Control control) {
		String text = control instanceof Label ? ((Label) control).getText() : ""; //$NON-NLS-1$
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				text += texts(c);
			}
		}
		return text;
	}

	/** Closes the dialogs shown (the launch's licence refusal among them) and ends the launches. */
	static void end() throws Exception {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			// Waits up to 300 × 100 ms (30 s) per launch for it to terminate and for
			// CCSLaunch.getCanLaunch, closing every visible shell but the main window each round.
			for (int i = 0; i < 300 && !(launch.isTerminated() && CCSLaunch.getCanLaunch()); i++) {
				ui(new Callable<Object>() {
					public Object call() {
						for (Shell shell : Display.getDefault().getShells()) {
							if (!shell.isDisposed() && shell.isVisible() && shell != window().getShell()) {
								shell.close();
							}
						}
						return null;
					}
				});
				Thread.sleep(100);
			}
			// Removed so the next scenario's launch is the first item in the Debug view.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
	static <T> T ui(final Callable<T> callable) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		// syncExec blocks until the callable has run on the display thread.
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
}
