package com.ti.ccstudio.pinconnect.ui.tests;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.ti.ccstudio.pinconnect.ui.internal.PinConnectView;

/**
 * Scenario run in the workbench: the Pin Connect view, opened as Show View opens it.
 */
public class PinConnectScenarios {

	/**
	 * @return the view's columns, then its toolbar actions (disabled ones marked)
	 */
	public static String open() throws Exception {
		final StringBuilder sb = new StringBuilder();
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
}
