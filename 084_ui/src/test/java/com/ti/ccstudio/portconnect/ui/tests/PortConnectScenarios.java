package com.ti.ccstudio.portconnect.ui.tests;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.ti.ccstudio.portconnect.ui.internal.PortConnectView;

/**
 * Scenario run in the workbench: the Port Connect view, opened as Show View opens it.
 */
public class PortConnectScenarios {

	/**
	 * @return the view's columns, then its toolbar actions (disabled ones marked)
	 */
	public static String open() throws Exception {
		final StringBuilder sb = new StringBuilder();
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					IViewPart view = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(PortConnectView.ID);
					for (TableColumn column : ((PortConnectView) view).getTable().getColumns()) {
						sb.append(column.getText()).append(' ');
					}
					sb.append('|');
					for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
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
				display.asyncExec(new Runnable() {
					public void run() {
						connect.getAction().run();
					}
				});
			}
		});
		final Shell[] dialog = new Shell[1];
		for (int i = 0; i < 100 && dialog[0] == null; i++) {
			Thread.sleep(100);
			display.syncExec(new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && "Port Connect".equals(shell.getText())) { //$NON-NLS-1$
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
		for (Control c : composite.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new Event());
			} else if (c instanceof Composite && !c.isDisposed()) {
				press((Composite) c, label);
			}
		}
	}
}
