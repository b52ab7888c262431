/*
 * Runs a one-shot connection test against a real target. A temporary ccxml configuration is
 * written through the selector, and a newly created debug application is configured from it, with
 * progress and errors printed to the progress dialog. The configure callback either prints the
 * failure message or schedules the selector's UpdateDSProgressDialog. Meanwhile the running thread
 * waits on the selector's dsLock until notified, and then deconfigures a successful setup.
 * Debug-server message dialogs raised during the test go to the progress dialog instead of a
 * message box while the main thread is blocked in a DSF Query.get call.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.ccstudio.debug.ui.console.DSDialogManager;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Connection test task.
 */
class IdentifyTargetRunnable implements Runnable
{
    // The selector
    final TargetSelector selector;

    // Target
    private final Target target;

    // Connection
    private final SystemSetupWriter.SetupItem connection;

    // Progress dialog
    private final TargetSelector.DebugServerProgressDialog dialog;

    /**
     * Constructor for IdentifyTargetRunnable
     *
     * @param selector
     *            TargetSelector
     * @param target
     *            Target
     * @param connection
     *            SetupItem
     * @param dialog
     *            DebugServerProgressDialog
     */
    IdentifyTargetRunnable(TargetSelector selector, Target target,
                           SystemSetupWriter.SetupItem connection,
                           TargetSelector.DebugServerProgressDialog dialog)
    {
        // Only references are stored, with no checks. run() tolerates a null target or connection,
        // but selector and dialog must be non-null once those two pass.
        this.selector = selector;
        this.target = target;
        this.connection = connection;
        this.dialog = dialog;
    }

    /**
     * Starts the connection test task
     */
    @Override
    public void run()
    {
        // A null or non-real target ends the task silently, without printing anything or enabling
        // the dialog's OK button.
        if (this.target == null || !this.target.isReal())
        {
            return;
        }

        if (this.connection == null)
        {
            return;
        }

        this.dialog
                .printLn(ProjectUIMessages.configurationPropertiesPageContribution_connectStatusMessage1);

        // The returned path is used both for configure and for deletion in the finally block. A
        // null result means the file could not be written.
        String ccxmlFile = this.selector.createTemporaryCcxmlFile("testIdentify.ccxml", //$NON-NLS-1$
                                                                  this.connection,
                                                                  this.target);

        if (ccxmlFile == null)
        {
            // This path returns before the try block, so there is no application or listener to
            // clean up. Enabling OK is what lets the user close the dialog after the failure.
            this.dialog
                    .printLn(ProjectUIMessages.configurationPropertiesPageContribution_createCcxmlFailed);
            // ccxml creation failure
            this.dialog.setButtonEnabled(IDialogConstants.OK_ID, true);
            return;
        }

        IApplication app = null;
        IObjectEventListener<IBaseDialog> onDialogListener = null;
        try
        {
            app = DebugEngineFactory.getInstance().createApplication();
            // The listener may run on a debug-engine thread rather than the UI thread, so it
            // checks the main thread's stack before opening any box.
            onDialogListener =
                new IObjectEventListener<IBaseDialog>()
                {
                    @Override
                    public void onEvent(IBaseDialog dlg)
                    {
                        if (isMainThreadBlocked())
                        {
                            // Don't show a DS error message box in this case,
                            // print the message to the progress dialog instead.
                            dialog.printLn("DS Error Message is requested while the UI thread is blocked.");
                            dialog.printLn(dlg.getMessage());
                        }
                        else
                        {
                            // The DS dialog box is created only when setDisplayed() returns true;
                            // on false the message is dropped.
                            if (dlg.setDisplayed())
                            {
                                new DSDialogManager(dlg).display();
                            }
                        }
                    }
                };
            // The listener is registered before configure so dialogs raised during configuration
            // are caught. The finally block unregisters it on every path that reaches it.
            app.onMessageDialog().addIObjectEventListener(onDialogListener);

            // This single-slot array lets the anonymous callback hand the failure message back to
            // run(), because captured locals must be effectively final. It stays null on success,
            // which later decides whether to deconfigure.
            final String[] configResult = new String[1];

            app.configure(ccxmlFile,
                          new IObjectEventListener<IApplication.InitializationException>()
                          {
                              @Override
                              public void onEvent(IApplication.InitializationException data)
                              {
                                  // A null event and an event with a null message are both treated
                                  // as success.
                                  final String message =
                                      data == null ? null : data.getMessage();
                                  if (message != null)
                                  {
                                      configResult[0] = message;
                                      IdentifyTargetRunnable.this.dialog
                                              .printLn(message);
                                      IdentifyTargetRunnable.this.dialog
                                              .setButtonEnabled(IDialogConstants.OK_ID,
                                                                true);
                                  }
                                  else
                                  {
                                      IdentifyTargetRunnable.this.dialog
                                              .setButtonEnabled(IDialogConstants.OK_ID,
                                                                true);
                                      // On success, a selector-bound inner instance is created
                                      // with the qualified new, marked as system and scheduled
                                      // after OK is enabled.
                                      TargetSelector.UpdateDSProgressDialog updateDSProgressDialog =
                                          IdentifyTargetRunnable.this.selector.new UpdateDSProgressDialog(
                                                  IdentifyTargetRunnable.this.dialog);
                                      updateDSProgressDialog.setSystem(true);
                                      updateDSProgressDialog.schedule();
                                  }
                              }
                          });

            // Holding the monitor is required before wait(). The thread blocks with no timeout
            // until another thread notifies dsLock.
            synchronized (IdentifyTargetRunnable.this.selector.dsLock)
            {
                IdentifyTargetRunnable.this.selector.dsLock.wait();
                // The application is deconfigured only when no error message was recorded and it
                // reports itself configured. The empty listener means the deconfiguration is
                // started but not awaited.
                if ((configResult[0] == null) && app.isConfigured())
                {
                    app.deConfigure(new ISimpleEventListener()
                    {
                        @Override
                        public void onEvent()
                        {
                            // Do nothing.
                        }
                    });
                }
            }
        }
        catch (Exception e1)
        {
            // Continue so that we can clean up.
        }
        finally
        {
            // Both are checked because an exception in createApplication leaves app null, and an
            // exception before the listener assignment leaves the listener null.
            if ((app != null) && (onDialogListener != null))
            {
                app.onMessageDialog().removeIObjectEventListener(onDialogListener);
            }
            if (ccxmlFile != null)
            {
                // The temporary ccxml is deleted whether configuration succeeded, failed or threw,
                // and the delete result is ignored.
                File file = new File(ccxmlFile);
                if (file != null)
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Checks if the main thread is blocked by an org.eclipse.cdt.dsf.concurrent.Query.get().
     *
     * @return
     *      true if the main thread is blocked.
     */
    final boolean isMainThreadBlocked()
    {
        // Takes a snapshot of every live thread's stack and finds the thread named "main". It
        // returns true at the first frame whose class is org.eclipse.cdt.dsf.concurrent.Query and
        // whose method is get. For example, a main stack containing Query.get gives true, while no
        // thread named "main" gives false.
        Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator =
            Thread.getAllStackTraces().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
            Thread thread = entry.getKey();
            if ("main".equals(thread.getName())) //$NON-NLS-1$
            {
                StackTraceElement[] trace = entry.getValue();
                for (StackTraceElement stackTraceElement : trace)
                {
                    if ("org.eclipse.cdt.dsf.concurrent.Query".equals(stackTraceElement.getClassName())) //$NON-NLS-1$
                    {
                        if ("get".equals(stackTraceElement.getMethodName())) //$NON-NLS-1$
                        {
                            // we found it.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
