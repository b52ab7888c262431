/*
 * Lets the user pick a file and runs it in the scripting console by typing a load command for it
 * into the console's input. The file dialog runs on the calling thread, and a background system
 * job does the typing.
 */
package com.ti.ccstudio.scripting.console.actions;

import com.ti.ccstudio.scripting.console.command.ExecCmdFileCmd;
import com.ti.ccstudio.scripting.console.command.LoadJSFileCmd;
import com.ti.ccstudio.scripting.console.control.ConsoleControl;
import com.ti.ccstudio.scripting.console.internal.ConsoleView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class LoadCmdFileAction implements IViewActionDelegate {
    private ConsoleControl fCtrl = null;
    /**
     * init must run before run, which takes the dialog's shell from this view.
     */
    private IViewPart fView;

    public void init(IViewPart view) {
        if (view instanceof ConsoleView) {
            fCtrl = ((ConsoleView) view).getConsoleControl();
        }
        fView = view;
    }

    public void run(IAction action) {
        FileDialog dialog = new FileDialog(fView.getViewSite().getShell());
        dialog.setText("Open File");
        dialog.setFilterExtensions(new String[] {
                "*.cmd", "*.js;", "*" });//$NON-NLS-1$//$NON-NLS-2$
        dialog.setFilterNames(new String[] { "Command Files (*.cmd)",
                "JavaScript Files (*.js)", "All Files (*)" });
        // open returns null on cancel, and then nothing is scheduled.
        final String filename = dialog.open();
        if (filename != null) {

            Job job = new Job("Loading Scripting Console File.") {
                {
                    setSystem(true);
                }

                @Override protected IStatus run(IProgressMonitor monitor) {
                    String cmd = ExecCmdFileCmd.COMMAND;
                    // A name ending in js, such as setup.js, gets the LoadJSFileCmd command, and
                    // any other name gets ExecCmdFileCmd.
                    if (filename.endsWith("js")) {
                        cmd = LoadJSFileCmd.COMMAND;
                    }
                    
                    // Nothing is typed when the view was not a ConsoleView.
                    if (fCtrl != null) {
                        // The path goes in double quotes, the same way restoreCommandPreferences
                        // writes stored paths, and the trailing newline submits the line.
                        for (char ch : (cmd+" \""+filename+"\"").toCharArray()) {
                            fCtrl.appendCharToInputStream(ch);
                        }
                        fCtrl.appendCharToInputStream('\n');
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

}
