package com.ti.ccstudio.project.ui.tests;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** The view mode link of a project's Properties dialog as the user clicks it, in the workbench. */
public final class AdvancedSettingsScenarios {

	private AdvancedSettingsScenarios() {
	}

	/**
	 * Opens the project's Properties dialog and clicks the link left of its buttons, twice.
	 *
	 * @return for the dialog as it opens and after each click: the link's text and the tree's pages
	 */
	public static String clickViewModeLink(final String name) {
		final StringBuilder shown = new StringBuilder();
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Display display = Display.getCurrent();
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(display.getActiveShell(),
						ResourcesPlugin.getWorkspace().getRoot().getProject(name), null, null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				// Activate is sent by hand because the program customizes the dialog once it is
				// active.
				dialog.getShell().notifyListeners(SWT.Activate, new Event());
				Link link = ProjectWizardScenarios.first(dialog.getShell(), Link.class);
				// This records the link and pages as the dialog opens, after the first click and
				// after the second. The click of the third pass is posted but never recorded.
				for (int i = 0; i < 3; i++) {
					// the dialog's customization, then the click
					for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
						display.readAndDispatch();
					}
					shown.append(link.getText()).append(':');
					for (TreeItem item : dialog.getTreeViewer().getTree().getItems()) {
						shown.append(' ').append(item.getText());
					}
					shown.append('\n');
					// a press and a release of the mouse's button on the link's first word
					Point at = link.toDisplay(8, link.getSize().y / 2);
					Event e = new Event();
					// The pointer is moved first, so the press lands on the link.
					e.type = SWT.MouseMove;
					e.x = at.x;
					e.y = at.y;
					display.post(e);
					for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
						e = new Event();
						e.type = type;
						e.button = 1;
						display.post(e);
					}
				}
				dialog.close();
			}
		});
		return shown.toString();
	}
}
