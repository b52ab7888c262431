/*
 * Drives the running workbench to show what the Target Voltage view displays for a CPU. Every
 * widget access goes through ui, which runs it on the display thread, and each step that depends
 * on asynchronous work is polled with waitFor. The steps run in this order: open the Debug and
 * Target Voltage views and launch the file, wait for the CPU node and select it, run the connect
 * command on it, wait until the task is connected, select the CPU again, then wait for the view's
 * table to show a row. Before returning, end closes the dialogs left open and removes every
 * launch.
 */
package com.ti.ccstudio.debug.ui.msp430.tests;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.debug.ui.msp430.views.TargetVoltageView;
import com.ti.debug.engine.ITargetConnection;

/**
 * Shows the Target Voltage view while a CPU of a debug session is selected in the Debug view.
 */
public class TargetVoltageScenario {

	private static final String VIEW_ID = "com.ti.ccstudio.debug.ui.msp430.views.TargetVoltageView"; //$NON-NLS-1$

	/**
	 * Launches the target configuration file, opens the Target Voltage view, selects the CPU in
	 * the Debug view, connects it and returns what the view shows for it.
	 */
	public static String show(final String ccxml, final String cpuName) throws Exception {
		// Both views are opened before the launch, so the voltage view is there to follow the
		// Debug view's selection.
		ui(new Callable<Object>() {
			public Object call() throws Exception {
				window().getActivePage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
				window().getActivePage().showView(VIEW_ID);
				CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
				return null;
			}
		});
		// Expanding four levels makes the tree create the nodes; the first child of the first
		// top-level node is taken as the CPU.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
				Tree tree = (Tree) view.getViewer().getControl();
				if (tree.getItemCount() == 0 || tree.getItems()[0].getItemCount() == 0) {
					return false;
				}
				TreeItem cpu = tree.getItems()[0].getItems()[0];
				// An item without data, or whose label lacks the CPU name, is not ready yet, so
				// the poll tries again.
				if (cpu.getData() == null || !cpu.getText().contains(cpuName)) {
					return false;
				}
				view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
				return true;
			}
		}, 20000);
		final ThreadDMContext thread = ui(new Callable<ThreadDMContext>() {
			public ThreadDMContext call() throws Exception {
				// The connect command is run while the CPU selected above is the Debug view's
				// selection.
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				// The selected element is the view-model node of the CPU; its data-model context
				// is the thread whose task is checked for a connection.
				return (ThreadDMContext) ((IDMVMContext) ((StructuredSelection) view.getViewer().getSelection()).getFirstElement()).getDMContext();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled on the display thread through waitFor, every 100 ms for up to 10 s.
				return thread.getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			}
		}, 10000);
		ui(new Callable<Object>() {
			public Object call() {
				// selected again: the view reads the voltage of the connected CPU
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				Object cpu = ((StructuredSelection) view.getViewer().getSelection()).getFirstElement();
				// Clearing the selection first makes the following setSelection a real change, so
				// the view gets the CPU again now that it is connected.
				view.getViewer().setSelection(StructuredSelection.EMPTY);
				view.getViewer().setSelection(new StructuredSelection(cpu));
				return null;
			}
		});
		final String[] shown = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TargetVoltageView view = (TargetVoltageView) window().getActivePage().findView(VIEW_ID);
				Table table = findTable(view);
				// An empty string is used when there is no table or no row yet, so the poll keeps
				// going until the view writes a first row.
				shown[0] = table != null && table.getItemCount() > 0 ? table.getItem(0).getText() : ""; //$NON-NLS-1$
				return shown[0].length() > 0;
			}
		}, 20000);
		// Cleans up before returning, so a later call starts with no launches left over.
		end();
		return shown[0];
	}

	/** @return the table of the view's viewer */
	private static Table findTable(TargetVoltageView view) {
		try {
			// The view's viewer is a private field read by reflection; if the field is missing,
			// the lookup ends in IllegalStateException.
			Field field = TargetVoltageView.class.getDeclaredField("viewer"); //$NON-NLS-1$
			field.setAccessible(true);
			return ((TableViewer) field.get(view)).getTable();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the dialogs shown (the licence server's refusal), waits for the launches to end and removes them. */
	private static void end() throws Exception {
		// One 30 s deadline covers all launches together, not each launch.
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				ui(new Callable<Object>() {
					public Object call() {
						for (Shell shell : Display.getDefault().getShells()) {
							// Every visible shell except the main window is closed, which
							// dismisses dialogs that would otherwise keep the launch from ending.
							if (!shell.isDisposed() && shell.isVisible() && shell != window().getShell()) {
								shell.close();
							}
						}
						return null;
					}
				});
				Thread.sleep(100);
			}
			// The launch is removed even if the deadline passed before it ended.
			manager.removeLaunch(launch);
		}
	}

	private static IWorkbenchWindow window() {
		// The first workbench window is the one the scenario works in.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/**
	 * syncExec blocks until the callable has run on the display thread; an exception it throws is
	 * kept and rethrown on the calling thread, and the result is cast to the caller's type.
	 */
	private static <T> T ui(final Callable<T> callable) throws Exception {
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

	/**
	 * Runs the condition on the display thread every 100 ms until it returns true or the time runs
	 * out; it returns false on timeout, without throwing.
	 */
	private static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
