/*
 * Writes a small GEL file and launches the given target configuration. It waits in the Debug view
 * for the first CPU node, selects it and connects, then runs Load GEL File and loads the file
 * through the GEL Files page handler. It polls the Control Panel's list until the list shows
 * something, and returns that text with the folder and file name masked. The finally block hides
 * the view and ends the launches even when a step throws.
 */
package com.ti.ccstudio.multi.purpose.view.tests;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.ui.internal.GelFilesView;
import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;
import com.ti.debug.engine.ITargetConnection;

/**
 * Loads a GEL file on the CPU of a launch, selected in the Debug view and connected, through the
 * Control Panel's GEL Files page that Load GEL File shows.
 */
public class GelFilesScenario {

	/**
	 * @return the GEL files the page lists afterwards, the file's folder left out
	 */
	public static String loadGelFile(String ccxml) throws Exception {
		// A real file on disk, because the page loads it by path; the .gel suffix matches the
		// page's file filter.
		final File gel = File.createTempFile("startup", ".gel"); //$NON-NLS-1$ //$NON-NLS-2$
		gel.deleteOnExit();
		Files.write(gel.toPath(), "StartUp() { GEL_TextOut(\"ready\\n\"); }\n".getBytes("US-ASCII")); //$NON-NLS-1$ //$NON-NLS-2$
		final ThreadDMContext[] thread = new ThreadDMContext[1];
		ui(() -> {
			CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
			return null;
		});
		try {
			waitFor(() -> {
				IDebugView view = (IDebugView) page().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				if (view == null) {
					return false;
				}
				((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
				Tree tree = (Tree) view.getViewer().getControl();
				// The launch counts as ready once the first top-level item has a first child
				// backed by a data-model context, which is taken as the CPU.
				if (tree.getItemCount() == 0 || tree.getItems()[0].getItemCount() == 0
						|| !(tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext)) {
					return false;
				}
				TreeItem cpu = tree.getItems()[0].getItems()[0];
				// Only the first poll that finds the CPU node selects it, reads its thread and
				// connects; later polls only check the connection status.
				if (thread[0] == null) {
					view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
					thread[0] = (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
					PlatformUI.getWorkbench().getService(IHandlerService.class)
							.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				}
				return thread[0].getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			});
			ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.ti.ccstudio.multi.purpose.view.openGelFile", null)); //$NON-NLS-1$
			// Calls load directly on the registered page handler, so no file dialog is opened.
			ui(() -> {
				((GelFilesView) TargetSpecificPlugin.getContributedItems().get("GEL Files").getViewContribution()) //$NON-NLS-1$
						.load(gel.getPath());
				return null;
			});
			final String[] listed = new String[1];
			waitFor(() -> {
				List list = find(((TargetSpecificView) page().findView(TargetSpecificView.VIEW_ID)).getControl());
				// Joins the items with commas and removes the temporary folder with its slash, so
				// "dir/startup123.gel" becomes "startup123.gel"; a null or empty result keeps the
				// poll going.
				listed[0] = list == null ? null : String.join(",", list.getItems()).replace(gel.getParent() + "/", ""); //$NON-NLS-1$ //$NON-NLS-2$
				return listed[0] != null && listed[0].length() > 0;
			});
			return listed[0] == null ? null : listed[0].replace(gel.getName(), "<file>"); //$NON-NLS-1$
		} finally {
			ui(() -> {
				page().hideView(page().findView(TargetSpecificView.VIEW_ID));
				return null;
			});
			end();
		}
	}

	/**
	 * Searches depth-first and returns the first List found, which on the GEL Files page is the
	 * file list.
	 */
	private static List find(Control control) {
		if (control instanceof List) {
			return (List) control;
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				List found = find(c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Closes the dialogs shown (the launch's licence refusal among them) until the launches end, and removes them. */
	private static void end() throws Exception {
		// One 30-second deadline covers all launches together, not each launch in turn.
		long end = System.currentTimeMillis() + 30000;
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			// Waits until the launch has terminated and CCSLaunch reports that launching is
			// possible again. Every 100 ms it closes each visible shell except the main window, so
			// no dialog holds the launch up.
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				ui(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						if (!shell.isDisposed() && shell.isVisible() && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
							shell.close();
						}
					}
					return null;
				});
				Thread.sleep(100);
			}
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	private interface Step {
		Object run() throws Exception;
	}

	private static Object ui(final Step step) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = step.run();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return result[0];
	}

	/** Runs the condition on the display thread until it holds or 20 seconds have passed. */
	private static void waitFor(Step condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is evaluated before the deadline is checked, so it runs at least once; on
		// timeout the method just returns and the caller's later steps decide the outcome.
		while (!Boolean.TRUE.equals(ui(condition)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}
}
