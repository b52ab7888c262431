package com.ti.ccstudio.scripting.ui.tests;

import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarComboBoxAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Scenarios of the toolbar actions, run in the workbench off the display thread as a script runs.
 */
public class ToolbarScenarios {

	/**
	 * Shows a toolbar whose item holds a combo box with the given text, and reads the text through
	 * the item's combo box action.
	 */
	public static String comboText(final String text) throws Exception {
		final Shell[] shell = new Shell[1];
		final ToolItem[] item = new ToolItem[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				shell[0] = new Shell(Display.getDefault());
				shell[0].setLayout(new FillLayout());
				ToolBar toolBar = new ToolBar(shell[0], SWT.FLAT);
				item[0] = new ToolItem(toolBar, SWT.SEPARATOR);
				Composite box = new Composite(toolBar, SWT.NONE);
				box.setLayout(new FillLayout());
				new Combo(box, SWT.DROP_DOWN).setText(text);
				item[0].setControl(box);
				item[0].setWidth(120);
				shell[0].open();
			}
		});
		try {
			return new ToolbarComboBoxAction(item[0], new IActivatable() {
				public void activate() {
				}
			}).getText();
		} finally {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					shell[0].dispose();
				}
			});
		}
	}
}
