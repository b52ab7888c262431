/*
 * Opens the Debug view automatically after the debug platform switches perspective. Calling start
 * on the shared instance registers a job listener with the global job manager, and nothing happens
 * until then. When a finished job carries the perspective switch name and its class name points to
 * the debug platform's perspective manager, openDebugView reads two preferences and schedules a UI
 * job that shows the view.
 */
package com.ti.ccstudio.debug.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class DebugViewOpener
{
    /**
     * The first key decides whether the view is opened at all; the second is read only when it is,
     * and chooses between activating the view and just making it visible.
     */
    public static String PREF__AUTOMATICALLY_OPEN_DEBUG_VIEW = "AUTOMATICALLY_OPEN_DEBUG_VIEW";
    public static String PREF__AUTOMATICALLY_ACTIVATE_DEBUG_VIEW = "AUTOMATICALLY_ACTIVATE_DEBUG_VIEW";

    public static final DebugViewOpener INSTANCE = new DebugViewOpener();

    /*
     * Starts the Debug View opener
     */
    public void start()
    {
        // Add a listener to detect when the perspective switch job is finished
        DebugViewOpener.JobChangeListener jl = new DebugViewOpener.JobChangeListener();
        // The listener is global, so done is called for every job in the workbench; that is why it
        // filters by job name and class.
        Job.getJobManager().addJobChangeListener(jl);
    }

    class JobChangeListener implements IJobChangeListener
    {
        @Override
        public void done(IJobChangeEvent jobEvent)
        {
            Job job = jobEvent.getJob();
            String name = job.getName();
            if (PERSPECTIVE_SWITCH_JOB_NAME.equals(name))
            {
                // toString on a Class gives "class " plus the fully qualified name, so the
                // contains checks match on the package and the class name, including nested
                // classes whose names embed their outer class.
                String jobClassName = job.getClass().toString();
                if (jobClassName.contains(("org.eclipse.debug")))
                {
                    if (jobClassName.contains("PerspectiveManager"))
                    {
                        // This can run on any worker thread; openDebugView only reads preferences
                        // and schedules work, leaving the view call to a UI job.
                        openDebugView();
                    }
                }
            }
        }

        @Override
        public void running(IJobChangeEvent arg0)
        {
        }

        @Override
        public void scheduled(IJobChangeEvent jobEvent)
        {
        }

        @Override
        public void sleeping(IJobChangeEvent arg0)
        {
        }

        @Override
        public void aboutToRun(IJobChangeEvent arg0)
        {
        }

        @Override
        public void awake(IJobChangeEvent arg0)
        {
        }
    }

    private final static String PERSPECTIVE_SWITCH_JOB_NAME = "Perspective Switch Job";

    // View ID passed to org.eclipse.ui.IWorkbenchPage#showView
    private final static String DEBUG_VIEW_ID = "org.eclipse.debug.ui.DebugView";

    private final static String OPEN_DEBUG_VIEW_JOB_NAME = "Openning Debug View";

    /**
     * Open the Debugger View
     */
    private void openDebugView()
    {
        IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        boolean open = store.getBoolean(PREF__AUTOMATICALLY_OPEN_DEBUG_VIEW);
        if (!open)
        {
            return;
        }

        final boolean activate = store.getBoolean(PREF__AUTOMATICALLY_ACTIVATE_DEBUG_VIEW);

        // showView must run on the display thread, which runInUIThread of a UIJob provides.
        Job switchJob = new UIJob(OPEN_DEBUG_VIEW_JOB_NAME)
        {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();

                try
                {
                    activePage.showView(DEBUG_VIEW_ID, null,
                            activate
                                    ? IWorkbenchPage.VIEW_ACTIVATE
                                    : IWorkbenchPage.VIEW_VISIBLE);
                }
                catch (PartInitException e)
                {
                    // Failed to open debug view, provide a notification?
                }

                // OK is returned even when showView threw, so a failed open is never reported.
                return Status.OK_STATUS;
            }
        };

        // A system job is hidden from the progress UI, and INTERACTIVE priority runs it ahead of
        // longer background jobs.
        switchJob.setSystem(true);
        switchJob.setPriority(Job.INTERACTIVE);
        switchJob.schedule();
    }
}
