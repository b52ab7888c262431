package com.ti.ccstudio.debug.mptv.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowOnlyMasterPageTable;
import com.ti.ccstudio.debug.mptv.properties.MptvProperty_ShowPageFaultEntries;
import com.ti.ccstudio.debug.mptv.ui.MptvViewFilterDialog;
import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the MMU page table view, run in the workbench on a connected, halted simulated core.
 */
public class PageTableViewScenarios {

	/**
	 * Launches the target configuration file, connects its CPU, opens the MMU Page Table view from
	 * Show View, waits until it asks for a virtual address, and goes to address 0 as the address
	 * bar does; waits until it shows the page table entries of the selected CPU.
	 *
	 * @return the number of entries shown and the view's status message
	 */
	public static String openOnHaltedCore(String ccxml) throws Exception {
		launchAndConnect(ccxml);
		try {
			final MptvView view = ui(new Callable<MptvView>() {
				public MptvView call() throws Exception {
					MptvView view = (MptvView) window().getActivePage().showView("com.ti.ccstudio.debug.ui"); //$NON-NLS-1$
					selectCpu();
					return view;
				}
			});
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					String status = view.getStatusMessage();
					return view.getTable().getItemCount() > 0 || (status != null && status.length() > 0);
				}
			}, 30000);
			// the address bar's go: show the tables from virtual address 0
			ui(new Callable<Object>() {
				public Object call() {
					view.getAddressBar().setText("0"); //$NON-NLS-1$
					view.setStartAdrs(0);
					return null;
				}
			});
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return view.getTable().getItemCount() > 0;
				}
			}, 30000);
			return ui(new Callable<String>() {
				public String call() {
					return "entries=" + view.getTable().getItemCount() + "; status=" + view.getStatusMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		} finally {
			end();
		}
	}

	/**
	 * Opens the view's Filter dialog on a core's address properties and closes its window instead
	 * of pressing OK.
	 *
	 * @return the listeners left on the min and max address properties' change and error events
	 */
	public static String filterDialogClosedWithoutOk() throws Exception {
		return ui(new Callable<String>() {
			public String call() {
				MptvProperty_MinAdrsToDisplay min = new MptvProperty_MinAdrsToDisplay(null, null);
				MptvProperty_MaxAdrsToDisplay max = new MptvProperty_MaxAdrsToDisplay(null, null, min);
				MptvViewFilterDialog dialog = new MptvViewFilterDialog(window().getShell(), "Cortex_A8_0", min, max, //$NON-NLS-1$
						new MptvProperty_ShowOnlyMasterPageTable(), new MptvProperty_ShowPageFaultEntries());
				dialog.setBlockOnOpen(false);
				dialog.open();
				dialog.getShell().close();
				return "" + (min.getOnPropertyChangedEvent().getNumListeners() + min.getOnPropertyValidationErrorEvent().getNumListeners() //$NON-NLS-1$
						+ max.getOnPropertyChangedEvent().getNumListeners() + max.getOnPropertyValidationErrorEvent().getNumListeners());
			}
		});
	}

	/** Launches the file and connects the CPU the Debug view shows, as the user does. */
	private static ThreadDMContext launchAndConnect(final String ccxml) throws Exception {
		ui(new Callable<Object>() {
			public Object call() {
				CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				if (view == null) {
					return false;
				}
				((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
				Tree tree = (Tree) view.getViewer().getControl();
				return tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() > 0
						&& tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext;
			}
		}, 20000);
		final ThreadDMContext thread = ui(new Callable<ThreadDMContext>() {
			public ThreadDMContext call() throws Exception {
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
				view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				return (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thread.getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			}
		}, 10000);
		return thread;
	}

	/** Selects the CPU in the Debug view again: the debug context the views follow. */
	private static void selectCpu() {
		IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
		TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
		view.getViewer().setSelection(StructuredSelection.EMPTY);
		view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
	}

	/** Closes the dialogs shown (the launch's licence refusal among them) and ends the launches. */
	private static void end() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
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
			manager.removeLaunch(launch);
		}
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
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

	/** Waits, letting the display thread work, until the condition holds or the time is up. */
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
