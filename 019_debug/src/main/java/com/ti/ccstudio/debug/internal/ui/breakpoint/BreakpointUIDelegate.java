/*
 * Implements the breakpoint core's UI callbacks with Eclipse workbench facilities: modal message
 * and question dialogs run on the SWT UI thread, and a shared background job batches queued
 * messages into one information dialog. It also collects the file paths open in editors and
 * returns or prompts for the thread contexts of an application. Methods taking a
 * DataRequestMonitor answer later on the display thread, while the others return directly.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.breakpoint.IBreakpointUIDelegate;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.PromptDebugContextDialog;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class BreakpointUIDelegate implements IBreakpointUIDelegate
{
    /**
     * One job and one message queue are shared by all instances; the job is created on the first
     * showMessage call.
     */
    static Job job = null;
    static List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public int openDialog(final String title, final String message, final boolean infoOnly)
    {
        // The array lets the runnable hand back a result; syncExec blocks until the runnable
        // finishes, so r[0] is set before it is returned.
        final int[] r = new int[1];
        Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                    // Returns 0 for an information dialog or a Yes answer and 1 for No.
                    if(infoOnly)
                    {
                        MessageDialog.openInformation(shell, title, message);
                        r[0] = 0;
                    }
                    else
                    {
                        boolean result = MessageDialog.openQuestion(shell, title, message);
                        if(result)
                        {
                            r[0] = 0;
                        }
                        else
                        {
                            r[0] = 1;
                        }
                    }
                }
            });

        return r[0];
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.breakpoint.IBreakpointUIDelegate#showMessage(java.lang.String)
     */
    @Override
    public void showMessage(final String message)
    {
        // Text already waiting in the queue is not added again, so repeated messages show once per
        // dialog.
        if(!messages.contains(message))
        {
            messages.add(message);
        }

        if(job == null)
        {
            job = new Job("Breakpoint Manager")
                {
                    {
                        // Marked as a system job so it is not shown as a user job in the progress
                        // UI.
                        setSystem(true);
                    }

                    protected IStatus run(IProgressMonitor monitor)
                    {
                        String outputMsg = "";

                        // Drains the queue while building the text, so each message is shown once.
                        Iterator<String> it = messages.iterator();
                        while(it.hasNext())
                        {
                            outputMsg += it.next() + "\n";
                            it.remove();
                        }

                        // Drops the final separator, e.g. "A" and "B" become "A\nB".
                        if(outputMsg.endsWith("\n"))
                        {
                            outputMsg = outputMsg.substring(0, outputMsg.length() - 1);
                        }

                        // The job thread waits here until the user closes the dialog.
                        openDialog(Messages.Breakpoint__BreakpointManagerDialogTitle, outputMsg, true);

                        return Status.OK_STATUS;
                    }
                };
        }

        // Each call schedules the job to run after 500 ms, so messages queued before it runs are
        // shown in the same dialog.
        job.schedule(500);
    }

    /*
     * getOpenEditorPaths() (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.breakpoint.IBreakpointUIDelegate#getOpenEditorPaths()
     */
    public IPath[] getOpenEditorPaths()
    {
        try
        {
            ArrayList<IPath> editorPaths = new ArrayList<IPath>();

            // Visits every editor reference on every page of every workbench window.
            IWorkbenchWindow[] wbWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
            for(int wb = 0; wb < wbWindows.length; wb++)
            {
                IWorkbenchPage[] wbPages = wbWindows[wb].getPages();
                for(int page = 0; page < wbPages.length; page++)
                {
                    IEditorReference[] editorRef = wbPages[page].getEditorReferences();
                    for(int ref = 0; ref < editorRef.length; ref++)
                    {
                        // Three input kinds yield a path and others are skipped; a
                        // PartInitException from any editor input discards all paths gathered and
                        // returns an empty array.
                        IEditorInput editorInput = editorRef[ref].getEditorInput();

                        if(editorInput instanceof IPathEditorInput)
                        {
                            IPath path = ((IPathEditorInput)editorInput).getPath();
                            if(path != null)
                            {
                                editorPaths.add(path);
                            }
                        }
                        else if(editorInput instanceof ILocationProvider)
                        {
                            IPath path = ((ILocationProvider)editorInput).getPath(null);
                            if(path != null)
                            {
                                editorPaths.add(path);
                            }
                        }
                        else if(editorInput instanceof FileStoreEditorInput)
                        {
                            // A file-store input gives a URI, which java.io.File turns into a
                            // local path.
                            String path = new File(((FileStoreEditorInput)editorInput).getURI()).getPath();
                            if(path != null)
                            {
                                editorPaths.add(new Path(path));
                            }
                        }
                    }
                }
            }

            return editorPaths.toArray(new IPath[editorPaths.size()]);
        }
        catch(PartInitException e)
        {
            return new IPath[] {};
        }
    }

    /**
     * @return The selected thread contexts for the specified Application.
     */
    public ThreadDMContext[] getSelectedThreadContext(final ApplicationDMContext appDmc)
    {
        try
        {
            // Returns the threads of the first selected application equal to appDmc; with no match
            // or a CoreException, which is logged, the result is an empty array.
            Map<ApplicationDMContext, Set<ThreadDMContext>> contexts = DebugUIUtils.getSelectedAppAndThreadContexts();

            for(Map.Entry<ApplicationDMContext, Set<ThreadDMContext>> entry : contexts.entrySet())
            {
                if(entry.getKey().equals(appDmc))
                {
                    Set<ThreadDMContext> value = entry.getValue();
                    return value.toArray(new ThreadDMContext[value.size()]);
                }
            }
        }
        catch(CoreException e)
        {
            CCSDebugPlugin.log(e);
        }
        return new ThreadDMContext[] {};
    }

    public void getSelectedThreadContext(final ApplicationDMContext appDmc,
            final DataRequestMonitor<ThreadDMContext[]> drm)
    {
        // The selection is read on the display thread and the result is handed to drm, so the
        // caller does not block.
        Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    drm.setData(getSelectedThreadContext(appDmc));
                    drm.done();
                }
            });
    }

    public void openThreadSelectionDialog(final ThreadDMContext[] threadDmcs,
            final DataRequestMonitor<ThreadDMContext[]> drm)
    {
        Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

                    // The dialog lists the given threads, and the selection read after open
                    // returns is passed to drm.
                    PromptDebugContextDialog dlg = new PromptDebugContextDialog(shell, threadDmcs);

                    dlg.open();

                    drm.setData(dlg.getSelectedThread());
                    drm.done();
                }
            });
    }
}
