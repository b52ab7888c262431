/*
 * Clears the scripting console by typing the cls command into the console's input, as a user
 * would, on a background system job. init takes the ConsoleControl from a ConsoleView. run turns
 * redraw off, clears the current line, submits the command, waits, and then turns redraw back on.
 */
package com.ti.ccstudio.scripting.console.actions;

import com.ti.ccstudio.scripting.console.command.CLSCmd;
import com.ti.ccstudio.scripting.console.control.ConsoleControl;
import com.ti.ccstudio.scripting.console.internal.ConsoleView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ClearConsoleAction implements IViewActionDelegate {
    /**
     * Stays null unless the view is a ConsoleView, and then the job does nothing.
     */
    private ConsoleControl fCtrl = null;

    public void init(IViewPart view) {
        if (view instanceof ConsoleView) {
            fCtrl = ((ConsoleView) view).getConsoleControl();
        }
    }

    public void run(IAction action) {
        Job job = new Job("Clearing Scripting Console Screen") {
            {
                setSystem(true);
            }
            protected IStatus run(IProgressMonitor monitor) {
                if (fCtrl != null) {
                    setRedraw(false);
                    fCtrl.clearLine();
                    for (char ch : CLSCmd.COMMAND.toCharArray()) {
                        fCtrl.appendCharToInputStream(ch);
                    }
                    fCtrl.appendCharToInputStream('\n');
                    try {
                        // An interrupt only ends the 100 ms wait early, and redraw is restored
                        // either way.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    setRedraw(true);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public void selectionChanged(IAction action, ISelection selection) {}

    protected void setRedraw(final boolean enabled) {
        Runnable r = new Runnable() {
            @Override public void run() {
                fCtrl.setRedraw(enabled);
            }
        };
        // syncExec blocks the job thread until the call has run on the display thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
}
