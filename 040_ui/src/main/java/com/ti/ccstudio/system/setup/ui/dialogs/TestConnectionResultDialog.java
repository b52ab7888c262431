/*
 * Collects test-connection output in a StringBuilder that is guarded by its own lock. printLn
 * appends from any thread and queues a refresh of the text widget on the UI thread.
 * createDialogArea fills the widget with anything printed before the dialog opened, and getOutput
 * returns a copy taken under the lock.
 */
package com.ti.ccstudio.system.setup.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the output of a test connection as it arrives. Lines may be printed from any thread,
 * before or after the dialog is open.
 */
public class TestConnectionResultDialog extends Dialog {

    /**
     * Holds the whole output so far. Every access locks it because printLn may run on a worker
     * thread while the UI thread reads it.
     */
    private final StringBuilder output = new StringBuilder();
    /**
     * Null until the dialog area is created; until then printed lines go only to output.
     */
    private Text text;

    public TestConnectionResultDialog(Shell parentShell) {
        super(parentShell);
        // Resizable and maximizable so long output can be read.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Test Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 600;
        data.heightHint = 400;
        text.setLayoutData(data);
        synchronized (output) {
            // Shows the lines printed before the dialog was opened.
            text.setText(output.toString());
        }
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // A single Close button carrying OK's id, so closing with it counts as OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /**
     * Appends a line to the output.
     */
    public void printLn(final String line) {
        synchronized (output) {
            output.append(line).append(Text.DELIMITER);
        }
        Display display = Display.getDefault();
        // asyncExec queues the refresh without blocking the printing thread.
        display.asyncExec(new Runnable() {
            public void run() {
                // The dialog may not be open yet or may already be closed; then the line stays
                // only in output.
                if (text != null && !text.isDisposed()) {
                    synchronized (output) {
                        // The whole text is replaced rather than appended, so a refresh that runs
                        // late still shows every line once.
                        text.setText(output.toString());
                    }
                    // Moves the caret to the end so the newest line is visible.
                    text.setSelection(text.getCharCount());
                }
            }
        });
    }

    /**
     * @return all the output printed so far
     */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }
}
