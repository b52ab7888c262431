package com.ti.ccstudio.scripting.ui.tests;

import com.ti.ccstudio.scripting.ui.control.impl.StyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Scenarios of the text controls, run in the workbench off the display thread as a script runs.
 */
public class TextScenarios {

	/**
	 * Shows a styled text with the given text, sets the selection through its control as a script
	 * does, and reads the selected text back, or "failed" when the control reports a failure.
	 */
	public static String styledTextSelection(final String text, int line, int start, int length) throws Exception {
		final Shell[] shell = new Shell[1];
		final org.eclipse.swt.custom.StyledText[] styledText = new org.eclipse.swt.custom.StyledText[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				shell[0] = new Shell(Display.getDefault());
				shell[0].setLayout(new FillLayout());
				styledText[0] = new org.eclipse.swt.custom.StyledText(shell[0], SWT.MULTI);
				styledText[0].setText(text);
				shell[0].open();
			}
		});
		try {
			StyledText control = new StyledText(styledText[0], null);
			try {
				control.setSelection(line, start, length);
			} catch (Exception e) {
				return "failed";
			}
			return control.getSelection();
		} finally {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					shell[0].dispose();
				}
			});
		}
	}
}
