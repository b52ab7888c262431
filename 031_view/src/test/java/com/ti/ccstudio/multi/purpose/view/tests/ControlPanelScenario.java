/*
 * Polls the plugin until its start-up has filled the contribution map, and formats each entry. It
 * then opens the view on the display thread and appends the labels of the tree's top-level items.
 * An error raised on the display thread is thrown again on the calling thread.
 */
package com.ti.ccstudio.multi.purpose.view.tests;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;
import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;

/**
 * Opens the Control Panel in the workbench once its start-up has read the contributions.
 */
public class ControlPanelScenario {

	/**
	 * @return the contributions read ("name: sub-menu [targets]"), then the pages the view lists
	 */
	public static String open() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// A null map and an empty map both mean the contributions have not been read yet; after 30
		// seconds the scenario returns a marker string instead of throwing.
		while (TargetSpecificPlugin.getContributedItems() == null || TargetSpecificPlugin.getContributedItems().isEmpty()) {
			if (System.currentTimeMillis() > end) {
				return "no contributions read"; //$NON-NLS-1$
			}
			Thread.sleep(100);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ContributorDetails> e : TargetSpecificPlugin.getContributedItems().entrySet()) {
			// A contribution with no sub-menu and no targets prints as "Generic Page: null null;
			// ".
			sb.append(e.getKey()).append(": ").append(e.getValue().getParentMenu()).append(' ') //$NON-NLS-1$
					.append(e.getValue().getSupportedTargets()).append("; "); //$NON-NLS-1$
		}
		final StringBuilder view = new StringBuilder("view:"); //$NON-NLS-1$
		final Exception[] error = new Exception[1];
		// showView and the tree must be used on the display thread; the error array carries out
		// the exception that syncExec cannot return.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					TargetSpecificView v = (TargetSpecificView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
							.showView(TargetSpecificView.VIEW_ID);
					for (TreeItem item : v.getViewer().getTree().getItems()) {
						view.append(' ').append(item.getText());
					}
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return sb.append(view).toString();
	}
}
