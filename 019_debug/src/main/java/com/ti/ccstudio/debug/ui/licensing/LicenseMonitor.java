package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.debug.licensing.ILicenseChangeListener;
import com.ti.ccstudio.debug.licensing.LicenseChangeEvent;
import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.license.ILicenseAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Singleton class that does the appropriate calls to licensing
 * when the debugger is launched (e.g., acquire a license). License
 * change events are also received through this class and turned into
 * strings that can be given to the user (e.g. PENDING SETUP, etc).  The
 * CCSStatusBar can query and use this class to determine the 
 * appropriate string to display to the user.
 */
@SuppressWarnings("restriction")
public class LicenseMonitor implements ILicenseChangeListener
{
    public static final LicenseMonitor INSTANCE = new LicenseMonitor();
    
    // The ID of the status bar in which the information about the
    // current status will be shown.
    public static final String STATUS_BAR_ID = "com.ti.ccstudio.debug.ui.licensing.status";
    
    // Map of workbench windows to status bar contribution item
    HashMap<IWorkbenchWindow, CCSStatusBar> statusBars = new HashMap<IWorkbenchWindow, CCSStatusBar>();
    
    // Last known license action from the listener
    private ILicenseAction licenseAction;

    private Job licenseJob;
    
    /*
     * Private singleton constructor
     */
    private LicenseMonitor()
    {
    }

    /**
     * Initialize the Monitor
     */
    private void initialize()
    {
        licenseJob = new Job("License Acquisition") {
            // The phase counter lives in the job object, so it survives reschedules: 0 acquires
            // and reschedules, 1 cleans temp files once, and every later run only re-acquires.
            int phase = 0;
            
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                switch (phase) {
                    case 0: {
                        // Trigger the initial call to acquire a license.
                        LicenseManager.INSTANCE.acquireLicense(null, monitor);
                        // Schedule job to come back later and perform the cleanup
                        phase++;
                        if (!monitor.isCanceled()) {
                            // Rescheduling after 500 ms runs the cleanup phase as a separate pass;
                            // if the monitor is cancelled, phase is still 1 and the next
                            // schedule() performs the cleanup.
                            schedule(500);
                        }
                        break;
                    }
                    case 1: {
                       /*
                        * Goes through the TEMP and TMP folders to clean up ext.*.dll files.
                        * It happens on Windows only.  It is disabled when the
                        * ccs.disableCleanup system property is set.
                        */
                        String disableCleanup = System.getProperty("ccs.disableCleanup");
                        if (disableCleanup == null) {
                            String osName = Platform.getOS();
                            if (Platform.OS_WIN32.equals(osName)) {
                                String tempPath = System.getenv("TEMP");
                                if (tempPath != null) {
                                    cleanupHeartbeatTempFiles(tempPath);
                                }
                                String tmpPath = System.getenv("TMP");
                                // TMP is skipped when it names the same folder as TEMP, so a
                                // shared directory is scanned only once.
                                if (tmpPath != null && ((tempPath == null) || (!tmpPath.equals(tempPath)))) {
                                    cleanupHeartbeatTempFiles(tmpPath);
                                }
                            }
                        }
                        // Advancing past 1 means the cleanup never repeats; updateStatus()
                        // reschedules the same job, which then falls into the default branch.
                        phase++;
                        break;
                    }
                    default: {
                        // Later runs re-acquire the license
                        LicenseManager.INSTANCE.acquireLicense(null, monitor);
                        break;
                    }
                }
                
                return Status.OK_STATUS;
            }
        };

        // As a system job it stays out of the progress views.
        licenseJob.setSystem(true);

        // Add myself as a listener for license change events
        LicenseManager.INSTANCE.addLicenseChangeListener(this);

        // Schedule the job to start
        licenseJob.schedule();

        // The listener and the first schedule come before the workbench hooks, so a license event
        // can arrive before any window is watched; updateStatusLineMessage covers that case when a
        // window later opens.
        IWorkbench workbench = PlatformUI.getWorkbench();

        // Add myself as a listener for workbench events
        workbench.addWorkbenchListener(new IWorkbenchListener() {
                
            @Override
            public boolean preShutdown(IWorkbench workbench, boolean forced)
            {
                return true;
            }
            

            @Override
            public void postShutdown(IWorkbench workbench)
            {
                // Stopping only after shutdown keeps the license job alive until the workbench has
                // finished closing.
                stop();
            }
            
            
        });

        
        // Add a Listener for the workbench windows opening, then hookup the perspective listener        
        workbench.addWindowListener(new IWindowListener() {
            
            @Override
            public void windowOpened(IWorkbenchWindow window)
            {
                // Perspective changes can rebuild the status line, so the message is reapplied
                // each time.
                window.addPerspectiveListener( new IPerspectiveListener() {
                    
                    @Override
                    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
                    {
                    }
                    
                    
                    @Override
                    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
                    {
                        updateStatusLineMessage(window);
                    }
                });
                
                // Show the status line now when a window is opened                
                updateStatusLineMessage(window);
            }
            
            @Override public void windowDeactivated(IWorkbenchWindow window) {}
            @Override public void windowClosed(IWorkbenchWindow window) {}
            @Override public void windowActivated(IWorkbenchWindow window) {}
        });
    }
    
    private static void cleanupHeartbeatTempFiles(String tempName) {
        if (tempName == null) {
            return;
        }
        File tempDirectory = new File(tempName);
        if (tempDirectory.isDirectory()) {
            File[] files = tempDirectory.listFiles();
            if (files == null) {
                return;
            }
            ArrayList<File> extFiles = new ArrayList<File>();
            for (File tmpFile : files) {
                if (tmpFile.isFile()) {
                    // The pattern is a regular expression, so "." matches any character; for
                    // example "ext1.dll" and "extXdll" would both match.
                    if (tmpFile.getName().matches("ext.*.dll")) {
                        extFiles.add(tmpFile);
                    }
                }
            }
            
            // The comparator orders by lastModified, oldest first; equal times compare as 0.
            Collections.sort(extFiles, new Comparator() {

                @Override
                public int compare(Object obj1, Object obj2) {
                    long time1 = ((File) obj1).lastModified();
                    long time2 = ((File) obj2).lastModified();
                    if (time1 == time2) {
                        return 0;
                    } else if (time1 < time2) {
                        return -1;
                    } else {
                         return 1;
                    }
                }

            });

            // extFiles is sorted oldest to newest; the newest five are kept.
            for (int i = (extFiles.size()-5); i > 0; i--) {
                // With 8 matching files, i runs 3, 2, 1 and deletes indices 2, 1, 0, the three
                // oldest; with five or fewer the loop never runs.
                File tmpFile = extFiles.get(i-1);
                try {
                    // A delete failure, such as a DLL still in use, only leaves the file in place.
                    tmpFile.delete();
                } 
                catch (Exception e) {
                    // Just ignore.                    
                }
            }
        }
    }

    
    /* 
     * Updates the status line of the given window with the last known
     * license action.
     */
    private synchronized void updateStatusLineMessage(IWorkbenchWindow window)
    {
        // This could happen if a window open occurs before the license action is set.
        if (licenseAction != null) {
            // Synchronized with licenseChanged so the field is read consistently across the UI and
            // licensing threads.
            setStatusLineMessage(window, licenseAction);
        }
    }
    
    
    /**
     * Determines the string to display to the user based on the state of the 
     * license action
     */
    private void setStatusLineMessage(IWorkbenchWindow window, ILicenseAction action)
    {
        // The type is trimmed before the emptiness check, so a whitespace-only type also falls
        // back to the status message.
        String statusMessage = "";
        
        // Display the license type. The licenseType can be an empty string, but 
        // in this case we want to show a meaningful string to the user 
        // (i.e. PENDING LICENSE).
        String licenseType = action.getLicenseType();
        
        // If the license type is an empty string,
        // use the license status instead.
        if (licenseType.trim().isEmpty() == false) {
            statusMessage = licenseType;
        }
        else {
            statusMessage = action.getStatusMessage();
        }
                
        // Find the status bar in the given window and update its message.
        CCSStatusBar statusBar = statusBars.get(window);
        
        // A window whose status bar has not registered yet is skipped; it is updated when the next
        // license event or perspective change arrives.
        if (statusBar != null) {
            statusBar.setStatus(statusMessage);
            statusBar.update(); // this needs to be called for the message to be displayed.
        }
    }
    

    // Method that shows the license dialog.
    void showLicenseDialog(Shell shell, ILicenseAction action, boolean forceShowDialog)
    {
        IPath sysSetupUserDir = PathManager.INSTANCE.getSystemSetupUserDir();
        
        String filename = sysSetupUserDir.toOSString() + "/" + "DoNotShowLicenseDialog.txt";
        File donotShowLicenseDialogFile = new File(filename);
        
        // The dialog is skipped for license state -4.
        if (action.getState() != -4) {
        
            LicenseSetupWizard wizard = new LicenseSetupWizard(shell, action);
            
            IDialogSettings wbSettings = WorkbenchPlugin.getDefault().getDialogSettings();        
            // The section is created once and reused, so wizard settings persist across dialog
            // openings.
            IDialogSettings settings = wbSettings.getSection("LicensetupDialog");
            
            if (settings == null) {
                settings = wbSettings.addNewSection("LicensetupDialog");
            }
            
            wizard.setDialogSettings(settings);
            LicenseSetupWizardDialog dialog = new LicenseSetupWizardDialog(shell, wizard);        
            dialog.setTitle(wizard.getWindowTitle());
            dialog.create();
            
            // Only OK restarts the license job; cancelling leaves the current status as it is.
            if (dialog.open() == Window.OK) {            
                // let's get a new license status
                updateStatus();
            }
            try {
                // The marker file is created after the dialog closes whatever the result;
                // createNewFile does nothing if it already exists, and an I/O error is ignored.
                donotShowLicenseDialogFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Method to be invoked during plugin activation to begin flow of events with licensing
     * service.
     */
    public void start()
    {   
        // Call licensing to start
        initialize();
    }
    
    /**
     * Method invoked during plugin shutdown (avoid shutting down with active jobs)
     */
    private void stop()
    {   
        // The manager is stopped before the job is cancelled, so a run in progress can wind down.
        LicenseManager.INSTANCE.stop();
        if (licenseJob != null){
        	licenseJob.cancel();
        	if (licenseJob.getState() != Job.NONE) {
        	    // One fixed wait of two seconds gives a running job time to see the cancel before
        	    // shutdown continues.
        	    try{Thread.sleep(2000l);}catch (InterruptedException e) {}
        	}
        	// The plugin may already be gone during shutdown, so logging is only attempted when it
        	// is still available.
        	if (licenseJob.getState() != Job.NONE && CCSDebugUIPlugin.getDefault() != null){
        		CCSDebugUIPlugin.log(
        				CCSDebugUIPlugin.createStatus(IStatus.WARNING, 0, "The heartbeat job is still running.", null));
        	}
        }
    }
    
    
    /**
     * Callback called by the Licensing service.
     */
    @Override
    public void licenseChanged(LicenseChangeEvent event)
    {
    	ILicenseAction action = event.getLicenseAction();

        // Remember the last known license action
        synchronized (this) {
            // The action is stored before the UI job is scheduled, so the job always sees this
            // action or a newer one.
            licenseAction = action;
        }
        
        // Schedule a job to update the windows (does UI).
        Job updateWinJob = new UpdateWindowsJob();       
        updateWinJob.schedule();
        
        // negative license state, generate free license
        if (action.getState() < 0) {
            // Any negative state schedules a free-license job, once for each such event.
            Job freeJob = new GenerateFreeLicenseJob();
            freeJob.schedule(); 
        }
        
        action.isLicensed();
    }
    
    
    /**
     * Restarts the license acquisition job.
     */
    public void updateStatus() {
        // cancel() followed by schedule() makes the job run again even if it is waiting on its 500
        // ms delay.
        licenseJob.cancel();
        licenseJob.schedule();
    }
    
  
    /**
     * Asynchronous job that updates the windows based on the currently 
     * known license status
     */
    private class UpdateWindowsJob extends WorkbenchJob {

        public UpdateWindowsJob() 
        {
            super("Status Line Update");
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) 
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
            monitor.beginTask("Updating status lines...", windows.length);
            
            try {
                for (IWorkbenchWindow window : windows) {                                  
                    updateStatusLineMessage(window);
                    monitor.worked(1);
                    // Cancellation is checked after each window, so windows already processed keep
                    // their new message.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                }
            } finally {
                monitor.done();            
            }

            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family) 
        {
            // Being in the license manager's job family lets that family be cancelled or joined as
            // a group.
            if (family == LicenseManager.INSTANCE.getJobFamily()) {
                return true;
            } else {
                return false;
            }
        }  
    }

	/**
     * Job that activates a free license and then updates the license status.
     */
    private class GenerateFreeLicenseJob extends Job {

        public GenerateFreeLicenseJob() 
        {
            super("Generate Free License");
            setSystem(true);
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor) 
        {        	
            // The exception ends the job with an error that carries the manager's last error text.
            if (!LicenseManager.INSTANCE.activateFreeLicense(monitor)) {
                throw new RuntimeException(CCSDebugUIMessages.LicenseDialog_activateFreeicense_err 
                        + "\n\n" + LicenseManager.INSTANCE.getLastError());
            }
            
            // update lic status
            Job updateJob = new Job("Update license status") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) 
                        {
                            // The acquisition runs as a separate job so the license status
                            // refreshes after the free license has been activated.
                            LicenseManager.INSTANCE.acquireLicense(null, monitor);
                            return Status.OK_STATUS;
                        }
                    }; 
                    
            updateJob.setSystem(true);
            updateJob.schedule();

            return Status.OK_STATUS;
        }
    }

        
    /**
     * Allows a status bar to register itself with this
     * class so that it can efficiently find the contribution item for
     * a given window.
     */
    public void addStatusBar(CCSStatusBar statusBar)
    {
        // One status bar is kept per window; registering again for the same window replaces the
        // earlier one.
        statusBars.put(statusBar.getWorkbenchWindow(), statusBar);
    }
    
    
    /**
     * Allows a status bar to remove itself 
     */
    public void removeStatusBar(CCSStatusBar statusBar)
    {
        statusBars.remove(statusBar.getWorkbenchWindow());
    }

    
    /**
     * Returns the status bar contribution item corresponding to the given window
     */
    public CCSStatusBar getStatusBar(IWorkbenchWindow window)
    {
        return statusBars.get(window);
    }


    /**
     * Returns the last known license action.  Can return null
     */
    ILicenseAction getLicenseAction() {
        // Read without the monitor lock that updateStatusLineMessage takes.
        return licenseAction;
    }

    public void connectToSession(final DsfSession session) {
        if ((session != null) && session.isActive()) {
            try {
                // Listener changes are made on the session's executor thread and checked against
                // isActive again there, because the session can end between the outer check and
                // the run.
                session.getExecutor().execute(new Runnable() {
                    public void run() {
                        if (session.isActive()) {
                            session.addServiceEventListener(LicenseMonitor.this, null);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
            }
        }
    }

    public void disconnectFromSession(final DsfSession session) {
        if ((session != null) && session.isActive()) {
            try {
                session.getExecutor().execute(new Runnable() {
                    public void run() {
                        if (session.isActive()) {
                            session.removeServiceEventListener(LicenseMonitor.this);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
            }
        }
    }
}
