package com.ti.ccstudio.product.internal;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Test hook of the launch test, inert unless the system property ccs.test.report names a file.
 * Once the workbench window is open it records the window's perspective, opens each of the IDE's
 * perspectives and the support dialog from the Help menu, records the state of every bundle and
 * the Resource Explorer's package files, writes all of it to the file and closes the workbench.
 */
public class StartupReport implements IStartup {

	/**
	 * StartTest keeps the same ids and expects each one to be opened, with the first one as the
	 * window's active perspective.
	 */
	static final String[] PERSPECTIVES = { "com.ti.ccstudio.TICPerspective", "com.ti.ccstudio.TIDebugPerspective", //$NON-NLS-1$ //$NON-NLS-2$
			"com.ti.ccstudio.TISimplePerspective" }; //$NON-NLS-1$

	private final Properties report = new Properties();

	public void earlyStartup() {
		// Without this property the hook does nothing, so normal starts are unaffected.
		final String file = System.getProperty("ccs.test.report"); //$NON-NLS-1$
		if (file == null) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The checks and workbench.close have to run on the UI thread.
		display.asyncExec(new Runnable() {
			int tries;

			public void run() {
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				// Retries every 500 ms, up to 120 times (about 60 s). After that it goes on with
				// whatever window there is, and a null window ends up under "error" in the report.
				if ((window == null || window.getActivePage() == null) && tries++ < 120) {
					display.timerExec(500, this);
					return;
				}
				try {
					check(workbench, window);
				} catch (Throwable t) {
					report.setProperty("error", String.valueOf(t)); //$NON-NLS-1$
				}
				write(file);
				workbench.close();
			}
		});
	}

	private void check(IWorkbench workbench, IWorkbenchWindow window) throws Exception {
		IWorkbenchPage page = window.getActivePage();
		report.setProperty("window.title", window.getShell().getText()); //$NON-NLS-1$
		report.setProperty("perspective.active", page.getPerspective().getId()); //$NON-NLS-1$
		for (String id : PERSPECTIVES) {
			boolean exists = workbench.getPerspectiveRegistry().findPerspectiveWithId(id) != null;
			report.setProperty("perspective.exists." + id, String.valueOf(exists)); //$NON-NLS-1$
			if (exists) {
				workbench.showPerspective(id, window);
				// Records the perspective that is active after the switch, which differs from id
				// if the switch did not happen.
				report.setProperty("perspective.opened." + id, window.getActivePage().getPerspective().getId()); //$NON-NLS-1$
			}
		}
		// Dialogs opened during startup are closed first, so that no modal dialog blocks the Help
		// menu.
		closeOtherDialogs(window.getShell(), 5000);
		openSupportFromHelpMenu(window.getShell());
		for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			// Bundles sharing a symbolic name share one key, and the last one listed wins.
			report.setProperty("bundle." + bundle.getSymbolicName(), stateName(bundle.getState())); //$NON-NLS-1$
		}
		// Reports the text "null" when no product is defined.
		report.setProperty("product", String.valueOf(Platform.getProduct() == null ? null : Platform.getProduct().getId())); //$NON-NLS-1$
		for (CTIResourceContentProvider provider : CommonCorePlugin.getDefault().getResourceExplorerProviders("com.ti.ccstudio.resource.explorer")) { //$NON-NLS-1$
			if (provider.getResourceXMLPath() != null) {
				// Keyed by file name, so two providers with the same XML file name keep only the
				// last path.
				report.setProperty("resource.explorer.package." + provider.getResourceXMLPath().lastSegment(), provider.getResourceXMLPath().toOSString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Runs the event loop for the given time, recording and closing the dialogs that open (e.g. a
	 * job's error), so that the menu is used with no modal dialog in the way.
	 */
	private void closeOtherDialogs(Shell windowShell, long millis) {
		Display display = windowShell.getDisplay();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Sleeps only when no event is pending, so queued events are handled without delay.
			// "dialog.other" keeps only the last title.
			if (!display.readAndDispatch()) {
				for (Shell shell : display.getShells()) {
					if (shell != windowShell && !shell.isDisposed() && shell.isVisible()) {
						report.setProperty("dialog.other", shell.getText()); //$NON-NLS-1$
						shell.close();
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the menu is then used at once.
					return;
				}
			}
		}
	}

	/**
	 * Selects the support item of the Help menu and records the title of the dialog it opens.
	 */
	private void openSupportFromHelpMenu(final Shell windowShell) {
		Menu help = null;
		for (MenuItem item : windowShell.getMenuBar().getItems()) {
			// The mnemonic '&' is stripped before comparing. The match is on the English label; if
			// no item matches, no support dialog is recorded.
			if (item.getText().replace("&", "").equals("Help")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				help = item.getMenu();
			}
		}
		if (help == null) {
			return;
		}
		// Menus that fill their items when shown only have them after SWT.Show.
		help.notifyListeners(SWT.Show, new Event());
		for (final MenuItem item : help.getItems()) {
			if (item.getText().contains("Support")) { //$NON-NLS-1$
				report.setProperty("support.menu", item.getText()); //$NON-NLS-1$
				final Display display = windowShell.getDisplay();
				// The timer has to be set before the selection, because the selection blocks in
				// the dialog's modal loop; the timer fires inside that loop after 2 s.
				display.timerExec(2000, new Runnable() {
					public void run() {
						// other dialogs (e.g. a job's error) may be open too: each is recorded and closed
						for (Shell shell : display.getShells()) {
							if (shell != windowShell && !shell.isDisposed() && shell.isVisible()) {
								String key = "Support".equals(shell.getText()) ? "support.dialog" : "dialog.other"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								report.setProperty(key, shell.getText());
								shell.close();
							}
						}
					}
				});
				// the dialog is modal: this returns once the timer above has closed it
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		// Pairs the SWT.Show sent above.
		help.notifyListeners(SWT.Hide, new Event());
	}

	private void write(String file) {
		try (OutputStream out = new FileOutputStream(file)) {
			report.store(out, "startup report"); //$NON-NLS-1$
		} catch (IOException e) {
			// A failed write is only printed; the test then finds no report file.
			e.printStackTrace();
		}
	}

	private static String stateName(int state) {
		switch (state) {
		case Bundle.ACTIVE:
			return "ACTIVE"; //$NON-NLS-1$
		case Bundle.RESOLVED:
			return "RESOLVED"; //$NON-NLS-1$
		case Bundle.STARTING:
			return "STARTING"; //$NON-NLS-1$
		case Bundle.INSTALLED:
			return "INSTALLED"; //$NON-NLS-1$
		default:
			// Any other state, such as STOPPING or UNINSTALLED, appears as its number.
			return String.valueOf(state);
		}
	}
}
