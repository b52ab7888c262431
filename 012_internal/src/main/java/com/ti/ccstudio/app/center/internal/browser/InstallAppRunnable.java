/*
 * Progress runnable that installs the given IUs from the given repositories. It optionally asks
 * for license acceptance, writes the selection to ccs_appcenter_selection.properties in the
 * install location, asks DirectorApplication.install2 for a provisioning job, then either
 * schedules that job or reports failure. Dialogs open through syncExec on the shell's display
 * because run may execute off the UI thread.
 */
package com.ti.ccstudio.app.center.internal.browser;

import com.ti.ccstudio.app.center.internal.CCSAppCenter;
import com.ti.ccstudio.app.center.internal.DebugTrace;
import com.ti.ccstudio.app.center.internal.Messages;
import com.ti.ccstudio.app.center.internal.Utils;
import com.ti.ccstudio.p2app.DirectorApplication;
import com.ti.common.ui.IStartupParticipant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

class InstallAppRunnable implements IRunnableWithProgress
{
    private final boolean                               licensePrompt;
    private final Shell                                 shell;
    private final List                                  repos;
    private final List                                  ius;
    private final AppCenterBrowserFunctions.RunnableWithResult callback;
    
    InstallAppRunnable(boolean licensePrompt, Shell shell, List repos, List ius, AppCenterBrowserFunctions.RunnableWithResult callback)
    {
        this.licensePrompt = licensePrompt;
        this.shell = shell;
        this.repos = repos;
        this.ius = ius;
        this.callback = callback;
    }
    
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
    {
        // When the user declines, returning here ends the run without writing the file or
        // installing.
        if(licensePrompt && !AppCenterBrowserFunctions.licensePrompt(shell, repos, ius))
        {
            return;
        }
        
        // Both lists must hold Strings, since they are copied into String arrays; the joined forms
        // feed both the selection file and install2.
        String reposStr = Utils.arrayToString(repos.toArray(new String[0])); 
        String iusString = Utils.arrayToString(ius.toArray(new String[0])); 
        
        final File outfile = AppCenterBrowserFunctions.installLocation.append("ccs_appcenter_selection.properties").toFile();
        
        // A failure to write the selection file is logged and reported, but the install still goes
        // ahead.
        try
        {
            if(outfile.exists())
            {
                outfile.delete(); //remove any previous selection
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
            // Written as two lines, for example ius=a,b followed by repos=r1,r2, with no trailing
            // newline.
            writer.write("ius="+iusString);
            writer.write("\n");
            writer.write("repos="+reposStr);
            writer.close();
        }
        catch (Throwable t) 
        {
            CCSAppCenter.log(t);
            shell.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openError(shell, Messages.InstallDialogTitle, Messages.InstallFailed + " " + MessageFormat.format(Messages.PermissionRequired, outfile.getAbsoluteFile()));
                }
            });
        }
        
        DebugTrace.trace("com.ti.ccstudio.app.center/p2director", "C - DirectorApplication.install2", reposStr, iusString);
        
        ProfileModificationJob job = DirectorApplication.install2(reposStr, iusString, monitor);
        
        // A null job is treated as a failed install and shown as an error.
        if(job != null)
        {
            AppCenterBrowserFunctions.AtomicProvisioningJob atomicJob = new AppCenterBrowserFunctions.AtomicProvisioningJob("CCS App Center - Installing Components...", job, callback, "R - DirectorApplication.install2");
            // The APP_CENTER startup group serves as the scheduling rule, so the job does not run
            // alongside another job holding a conflicting rule; the callback passes to the
            // wrapping job.
            atomicJob.setRule(IStartupParticipant.StartupGroup.APP_CENTER);
            // LOG | SHOW | BLOCK asks the status manager to log any error status and show it to
            // the user in a blocking way.
            ProvisioningUI.getDefaultUI().schedule(atomicJob, StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK);
        }
        else
        {
            try
            {
                shell.getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() 
                    {
                        MessageDialog.openError(shell, Messages.InstallProgressDialogTitle, Messages.InstallFailed);
                    }
                    
                });
            }
            catch(Throwable t)
            {
                //do nothing
            }
        }
    }
}
