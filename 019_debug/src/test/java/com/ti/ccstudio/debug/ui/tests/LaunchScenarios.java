package com.ti.ccstudio.debug.ui.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the launch UI, run in the workbench.
 */
public class LaunchScenarios {

	/**
	 * Launches the target configuration file as the Debug As command does, and describes what the
	 * workbench shows: the launch in the Debug view with what it holds, then the message shown
	 * when the licence server's refusal ends the launch.
	 */
	public static String launchTargetConfiguration(final String ccxml) throws Exception {
		// The Debug view is read before the refusal is closed, while the launch still shows.
		String debugView = launchAndShow(ccxml);
		final String shown = refusal();
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		// Only the first launch is checked; end() removes every launch afterwards.
		boolean ccsLaunch = launches.length > 0 && launches[0] instanceof CCSLaunch;
		end();
		return "launch=" + ccsLaunch + "; debug view=" + debugView + "; shown=" + shown;
	}

	/**
	 * Shows a folder that holds a copy of the target configuration file as the user's target
	 * configurations, selects the copy in the Target Configurations view and runs Launch Selected
	 * Configuration from its context menu.
	 *
	 * @return whether the launch is the IDE's and the message shown when the licence server's
	 *         refusal ends it
	 */
	public static String launchSelectedInTargetConfigurations(String ccxml) throws Exception {
		// The previous scenario's launch must be gone, so that launches[0] below is this
		// scenario's.
		MemoryScenarios.awaitNoLaunch();
		File folder = Files.createTempDirectory("configurations").toFile(); //$NON-NLS-1$
		File copy = new File(folder, "selected.ccxml"); //$NON-NLS-1$
		Files.copy(new File(ccxml).toPath(), copy.toPath());
		// Points the Target Configurations view at the folder that holds only the copy.
		InstanceScope.INSTANCE.getNode("com.ti.ccstudio.system.setup.ui").put("USER_TARGET_CFG_DIR", folder.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		final TreeViewer[] viewer = new TreeViewer[1];
		// Retried because the view may not list the copy at once; only the second tree level is
		// searched.
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				viewer[0] = (TreeViewer) Workbench.window().getActivePage()
						.showView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView").getSite().getSelectionProvider(); //$NON-NLS-1$
				viewer[0].expandAll();
				for (TreeItem node : ((Tree) viewer[0].getControl()).getItems()) {
					for (TreeItem item : node.getItems()) {
						if ("selected.ccxml".equals(item.getText())) { //$NON-NLS-1$
							viewer[0].setSelection(new StructuredSelection(item.getData()));
							return true;
						}
					}
				}
				return false;
			}
		}, 10000);
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				Menu menu = viewer[0].getControl().getMenu();
				// The menu is filled when it is shown, so Show is sent before its items are read.
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems()) {
					if ("Launch Selected Configuration".equals(item.getText())) { //$NON-NLS-1$
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
				// Hide is sent as a closing menu does.
				menu.notifyListeners(SWT.Hide, new Event());
				return null;
			}
		});
		// Waited for before the launches are read and removed, so the launch has run far enough to
		// be refused.
		final String shown = refusal();
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		boolean ccsLaunch = launches.length > 0 && launches[0] instanceof CCSLaunch;
		end();
		// The copy goes first: File.delete does not remove a folder that is not empty.
		copy.delete();
		folder.delete();
		return "launch=" + ccsLaunch + "; shown=" + shown; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Launches the target configuration file, selects its CPU in the Debug view and runs the
	 * Connect Target command on it.
	 *
	 * @return the connection status before, "connected=<b>" when the command is done, then the
	 *         refusal shown
	 */
	public static String connectTarget(final String ccxml) throws Exception {
		launchAndShow(ccxml);
		final ThreadDMContext[] thread = new ThreadDMContext[1];
		// The status is read on the UI thread before the command runs, so it is the status before
		// connecting.
		Object before = Workbench.ui(new Callable<Object>() {
			public Object call() throws Exception {
				thread[0] = selectCpu();
				Object status = thread[0].getTask().getTargetConnection().getConnectionStatus2();
				run("com.ti.ccstudio.debug.ui.command.connectTarget"); //$NON-NLS-1$
				return status;
			}
		});
		// True only when the CPU is connected within 10 s; false is reported, not thrown.
		boolean connected = Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thread[0].getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			}
		}, 10000);
		String shown = refusal();
		end();
		return "before=" + before + "; connected=" + connected + "; shown=" + shown;
	}

	/** Selects the first CPU of the first launch in the Debug view and returns its context. */
	private static ThreadDMContext selectCpu() {
		IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
		// The first item of the Debug view is the launch and its first child the CPU; an empty
		// view throws here.
		TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
		view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
		return (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
	}

	private static void run(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/**
	 * Opens the launch configuration dialog on a saved device-debugging configuration of the
	 * target configuration file and returns the names of the tabs it shows, then closes it.
	 */
	public static String launchTabs(String ccxml) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE).newInstance(null, "tabs"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", ccxml); //$NON-NLS-1$
		final ILaunchConfiguration config = wc.doSave();
		// asyncExec, because the dialog is modal and would block this call until closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DebugUITools.openLaunchConfigurationDialog(Workbench.window().getShell(), config,
						IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP, null);
			}
		});
		final StringBuilder tabs = new StringBuilder();
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// The first visible window other than the workbench's that has tabs is taken
					// as the dialog; the tab list is cleared for each window tried.
					if (!shell.isDisposed() && shell.isVisible() && shell != Workbench.window().getShell()) {
						tabs.setLength(0);
						tabNames(shell, tabs);
						if (tabs.length() > 0) {
							shell.close();
							return true;
						}
					}
				}
				return false;
			}
		}, 20000);
		// The saved configuration is deleted so later scenarios do not list it.
		config.delete();
		return tabs.toString();
	}

	/**
	 * Searches composites recursively and lists the items of every CTabFolder found,
	 * comma-separated.
	 */
	private static void tabNames(Control control, StringBuilder out) {
		if (control instanceof CTabFolder) {
			for (CTabItem item : ((CTabFolder) control).getItems()) {
				out.append(out.length() > 0 ? "," : "").append(item.getText());
			}
		} else if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				tabNames(c, out);
			}
		}
	}

	/**
	 * Launches the target configuration file and waits for the Debug view to show its CPU.
	 *
	 * @return what the Debug view shows
	 */
	private static String launchAndShow(final String ccxml) throws Exception {
		// A running launch would leave its own items in the Debug view.
		MemoryScenarios.awaitNoLaunch();
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
				return null;
			}
		});
		final String[] debugView = new String[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				debugView[0] = debugView();
				// Up to 20 s for the CPU to show; on timeout the last text read is returned.
				return debugView[0].indexOf("C28xx_CPU1") >= 0;
			}
		}, 20000);
		return debugView[0];
	}

	/** @return what the Debug view shows, expanded */
	private static String debugView() {
		StringBuilder out = new StringBuilder();
		IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
		if (view != null) {
			((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
			for (TreeItem item : ((Tree) view.getViewer().getControl()).getItems()) {
				describe(item, out);
			}
		}
		return out.toString();
	}

	/**
	 * Waits for the dialog that shows the launch's refusal and closes it; other dialogs (the
	 * licence monitor's failed free licence) are closed on the way.
	 *
	 * @return what the dialog showed
	 */
	private static String refusal() throws Exception {
		final String[] shown = new String[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// Every other visible window is closed, whatever it shows, until one with the
					// refusal text is found, for up to 30 s.
					if (!shell.isDisposed() && shell.isVisible() && shell != Workbench.window().getShell()) {
						String text = shell.getText() + ": " + Workbench.texts(shell);
						shell.close();
						if (text.contains("The debugger has no license")) { //$NON-NLS-1$
							shown[0] = text;
							return true;
						}
					}
				}
				return false;
			}
		}, 30000);
		return shown[0];
	}

	/** Waits for the launches to end and removes them. */
	private static void end() throws Exception {
		// One 30 s deadline for all launches together, not for each one.
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			// A launch is removed once it is terminated and CCSLaunch allows a new launch, or when
			// the deadline has passed.
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			manager.removeLaunch(launch);
		}
	}

	/**
	 * Pre-order, so a parent is listed before its children, all comma-separated.
	 */
	private static void describe(TreeItem item, StringBuilder out) {
		out.append(out.length() > 0 ? "," : "").append(item.getText());
		for (TreeItem child : item.getItems()) {
			describe(child, out);
		}
	}
}
