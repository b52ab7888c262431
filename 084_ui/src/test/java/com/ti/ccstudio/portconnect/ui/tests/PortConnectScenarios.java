package com.ti.ccstudio.portconnect.ui.tests;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import com.ti.ccstudio.portconnect.ui.internal.PortConnectView;

/**
 * Scenarios run in the workbench: the Port Connect view, opened as Show View opens it, and on a
 * connected CPU of a launch.
 */
public class PortConnectScenarios {

	/**
	 * @return the view's columns, then its toolbar actions (disabled ones marked)
	 */
	public static String open() throws Exception {
		final StringBuilder sb = new StringBuilder();
		// run() can't throw checked exceptions, so the failure is carried out of syncExec and
		// thrown on the calling thread.
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// Always the first workbench window. showView opens the view, or brings up the
					// one already open.
					IViewPart view = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(PortConnectView.ID);
					for (TableColumn column : ((PortConnectView) view).getTable().getColumns()) {
						sb.append(column.getText()).append(' ');
					}
					sb.append('|');
					for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
						// Assumes every toolbar item is an action item; any other contribution
						// throws ClassCastException.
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
	 * Runs Connect and presses OK in its dialog, the port address left empty, then Cancel.
	 *
	 * @return whether the dialog stayed open after OK, and the rows of the table after Cancel
	 */
	public static String okWithoutAddress() throws Exception {
		final Display display = Display.getDefault();
		final PortConnectView[] view = new PortConnectView[1];
		display.syncExec(new Runnable() {
			public void run() {
				try {
					view[0] = (PortConnectView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
							.showView(PortConnectView.ID);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				final ActionContributionItem connect = (ActionContributionItem) view[0].getViewSite().getActionBars()
						.getToolBarManager().getItems()[0];
				// Run later with asyncExec: Connect opens a modal dialog, which would block this
				// syncExec. The calling thread then looks for the dialog by polling.
				display.asyncExec(new Runnable() {
					public void run() {
						connect.getAction().run();
					}
				});
			}
		});
		final Shell[] dialog = new Shell[1];
		// Up to 100 polls of 100 ms, about 10 seconds. If no dialog shows, dialog[0] stays null
		// and pressing its buttons fails.
		for (int i = 0; i < 100 && dialog[0] == null; i++) {
			Thread.sleep(100);
			display.syncExec(new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						// Found by title; if several shells match, the last one wins.
						if (!shell.isDisposed() && shell.isVisible() && "Port Connect".equals(shell.getText())) { //$NON-NLS-1$
							dialog[0] = shell;
						}
					}
				}
			});
		}
		final StringBuilder sb = new StringBuilder();
		display.syncExec(new Runnable() {
			public void run() {
				press(dialog[0], "OK"); //$NON-NLS-1$
				// With an empty address, OK must leave the dialog open, so it is not yet disposed.
				sb.append(dialog[0].isDisposed() ? "closed" : "open"); //$NON-NLS-1$ //$NON-NLS-2$
				press(dialog[0], "Cancel"); //$NON-NLS-1$
			}
		});
		display.syncExec(new Runnable() {
			public void run() {
				sb.append(", rows ").append(view[0].getTable().getItemCount()); //$NON-NLS-1$
			}
		});
		return sb.toString();
	}

	/** Presses the dialog's button of that label. */
	private static void press(Composite composite, String label) {
		// Walks the whole widget tree and presses every button with that label, not only the
		// first.
		for (Control c : composite.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText())) {
				// Sends the Selection event a click would, without going through the OS.
				c.notifyListeners(SWT.Selection, new Event());
			} else if (c instanceof Composite && !c.isDisposed()) {
				press((Composite) c, label);
			}
		}
	}

	/**
	 * Launches the target configuration file and connects its CPU; on the Port Connect view
	 * connects a port at 0x100 of data memory, 4 bytes long, for reading the file (as its dialogs
	 * give them), selects its row and runs Disconnect, then asks the debug server to disconnect
	 * the port once more.
	 *
	 * @return the rows after the connection and after Disconnect, and the error of the second
	 *         disconnection
	 */
	public static String connectAndDisconnect(String ccxml, final String file) throws Exception {
		launchAndConnect(ccxml);
		try {
			final PortConnectView view = ui(new Callable<PortConnectView>() {
				public PortConnectView call() throws Exception {
					return (PortConnectView) window().getActivePage().showView(PortConnectView.ID);
				}
			});
			// Backslashes are doubled so a Windows path survives inside the command's quoted
			// string. A null update means no view method runs on success.
			request(view, "GEL_PortConnect(0x100, 1, 4, \"" + file.replace("\\", "\\\\") + "\", 0, 0)", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			String connectError = error("Port Connect"); //$NON-NLS-1$
			ui(new Callable<Object>() {
				public Object call() {
					// the row the view's Connect adds on success
					new TableItem(view.getTable(), SWT.NONE).setText(new String[] { "0x100", "4", "Data", "Read", file }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// Table.select fires no event, so Selection is sent by hand for the view to
					// enable Disconnect.
					view.getTable().select(0);
					view.getTable().notifyListeners(SWT.Selection, new Event());
					((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[1])
							.getAction().run();
					return null;
				}
			});
			String disconnectError = error("Port Connect"); //$NON-NLS-1$
			int rows = ui(new Callable<Integer>() {
				public Integer call() {
					return view.getTable().getItemCount();
				}
			});
			// Disconnects the same port a second time; its error text is the last part of the
			// result.
			request(view, "GEL_PortDisconnect(0x100, 1)", null); //$NON-NLS-1$
			return connectError + "; " + disconnectError + "; rows " + rows + "; " + error("Port Connect"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			// Runs even when a step fails, so no launch or dialog is left for the next scenario.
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
		// Up to 200 polls of 100 ms, about 20 seconds, for the CPU to show in the Debug view.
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
					// The CPU is taken as the first child of the first root, and its data must be
					// a DSF view model context.
					if (tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() > 0
							&& tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext) {
						Object cpu = tree.getItems()[0].getItems()[0].getData();
						// The selection is set before the command runs, so Connect Target acts on
						// this CPU.
						view.getViewer().setSelection(new StructuredSelection(cpu));
						thread[0] = (ThreadDMContext) ((IDMVMContext) cpu).getDMContext();
						PlatformUI.getWorkbench().getService(IHandlerService.class)
								.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
					}
					return null;
				}
			});
		}
		// If the CPU never showed, thread[0] is null and this throws NullPointerException.
		// Otherwise waits up to about 10 seconds, without failing when the CPU stays unconnected.
		for (int i = 0; i < 100 && !thread[0].getExecutionDMContext().isConnected(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Has the view request the command of the debug server, as its Connect does with the file
	 * chosen in its file dialog, and runs the view's update on success.
	 */
	static void request(ViewPart view, final String command, final String update, final Object... args) throws Exception {
		// The view's private request(String, Runnable) is found by its name and parameter types;
		// changing that signature breaks these scenarios.
		final Method request = view.getClass().getDeclaredMethod("request", String.class, Runnable.class); //$NON-NLS-1$
		request.setAccessible(true);
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Parameter types come from the arguments' runtime classes and must match the view
			// method exactly. A method with primitive parameters is not found, and a null argument
			// throws NullPointerException.
			types[i] = args[i].getClass();
		}
		final Method onDone = update == null ? null : view.getClass().getDeclaredMethod(update, types);
		if (onDone != null) {
			onDone.setAccessible(true);
		}
		final ViewPart v = view;
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				// The Runnable is the success callback; a failure of the update is thrown wrapped
				// in IllegalStateException.
				return request.invoke(v, command, new Runnable() {
					public void run() {
						try {
							if (onDone != null) {
								onDone.invoke(v, args);
							}
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				});
			}
		});
	}

	/** Waits a moment for the debug server's answer, then closes the error shown, if any, and returns its text. */
	static String error(final String title) throws Exception {
		// A fixed one second wait; an answer that comes later is read as "none".
		Thread.sleep(1000);
		return ui(new Callable<String>() {
			public String call() {
				// Only the first visible shell with the title is read and closed.
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
						String text = texts(shell);
						shell.close();
						return text;
					}
				}
				return "none"; //$NON-NLS-1$
			}
		});
	}

	private static String texts(Control control) {
		// The texts of all labels, depth first, joined with no separator.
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
			// For each launch, up to 300 rounds of 100 ms, about 30 seconds: closes every visible
			// shell but the workbench window until the launch has terminated and CCSLaunch allows
			// launching again. The launch is then removed whether or not it ended.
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
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
	static <T> T ui(final Callable<T> callable) throws Exception {
		// The anonymous Runnable can't assign local variables, so the result and the failure go
		// through one-element arrays.
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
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
