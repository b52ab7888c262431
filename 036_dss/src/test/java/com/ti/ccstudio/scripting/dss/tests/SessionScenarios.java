package com.ti.ccstudio.scripting.dss.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.dss.DebugServerScriptingService;
import com.ti.debug.engine.scripting.DebugServer;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the scripting console's debug server objects, run in the workbench on a
 * connected CPU of a launch.
 */
public class SessionScenarios {

	/**
	 * Publishes the console's "ds" object as a console opened in the window does, then launches
	 * the target configuration file and connects its CPU selected in the Debug view.
	 *
	 * @return the name of the CPU of the debug context, and whether "activeDS" is the debug
	 *         server's session on it
	 */
	public static String activeSession(String ccxml) throws Exception {
		final DebugServerScriptingService service = new DebugServerScriptingService();
		final IScriptableObject ds = service.getScriptableObject();
		// The script object is made on the display thread, for the first workbench window.
		final DebugServer server = ui(new Callable<DebugServer>() {
			public DebugServer call() {
				return (DebugServer) ds.getScriptObject(window());
			}
		});
		try {
			launchAndConnect(ccxml);
			final String[] cpu = new String[1];
			final Object[] active = new Object[1];
			// Polls up to 100 times at 100 ms, about 10 s, until activeDS is the server's session
			// on the debug context's CPU. The session is compared by identity, not equals.
			for (int i = 0; i < 100 && (active[0] == null || active[0] != server.getSession(cpu[0])); i++) {
				Thread.sleep(100);
				// The debug context and activeDS are read in one display-thread call, so they
				// reflect the same state.
				ui(new Callable<Object>() {
					public Object call() {
						ThreadDMContext thread = DebugUIUtils.getActiveDebugThreadDMContext();
						cpu[0] = thread == null ? null : thread.getTask().getFullPathName();
						active[0] = ((IActiveContext) ds).getContextObject();
						return null;
					}
				});
			}
			return cpu[0] + " " + (active[0] != null && active[0] == server.getSession(cpu[0])); //$NON-NLS-1$
		} finally {
			// This runs even when the scenario fails, so the next scenario starts with no
			// launches.
			ds.dispose();
			service.dispose();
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
		// Up to 200 polls of 100 ms, about 20 s, for the Debug view to show the launch's CPU.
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
						view.getViewer().setSelection(new StructuredSelection(cpu));
						thread[0] = (ThreadDMContext) ((IDMVMContext) cpu).getDMContext();
						PlatformUI.getWorkbench().getService(IHandlerService.class)
								.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
					}
					return null;
				}
			});
		}
		// Waits up to about 10 s for the connection, with no error on timeout. The caller's own
		// poll then ends with false.
		for (int i = 0; i < 100 && !thread[0].getExecutionDMContext().isConnected(); i++) {
			Thread.sleep(100);
		}
	}

	/** Closes the dialogs shown (the launch's licence refusal among them) and ends the launches. */
	static void end() throws Exception {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			// Up to 300 polls, about 30 s, per launch, until it has ended and CCSLaunch allows a
			// new launch. Each poll closes every visible shell except the workbench window.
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
			// Removed so that later scenarios see only their own launches.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	static IWorkbenchWindow window() {
		// Takes the first window, so at least one must be open.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
	static <T> T ui(final Callable<T> callable) throws Exception {
		// syncExec passes back neither a result nor a checked exception. Both travel in
		// one-element arrays, and the exception is rethrown on the calling thread.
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
