package com.ti.ccstudio.apps.scripting;

import com.ti.ccstudio.apps.internal.scripting.RunScript;
import com.ti.ccstudio.apps.internal.scripting.ScriptingAppsMessages;
import com.ti.ccstudio.debug.server.DebugEngineFactory;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Utility functions for scripts.
 */
public class ScriptUtils
{
    /**
     * Use a static variable to prevent opening the Workbench more than once from the same application.
     */
    private static boolean hasWorkbenchBeenOpened = false;

    /**
     * Open the CCS Workbench, if it has not been opened before, and wait until it has finished starting.
     */
    public static void openWorkbench()
    {
        openWorkbench(false);
    }

    /**
     * Open the CCS Workbench, if it has not been opened before, and wait until it has finished starting.
     *
     * @param block
     *            If 'true', additionally block until the Workbench has been closed. If 'false', return once it has started.
     */
    public static void openWorkbench(boolean block)
    {
        // productName is used for product specific messages.
        IProduct product = Platform.getProduct();
        final String productName = product != null ? product.getName() : "Eclipse";

        // A second call only prints a message, even if the first start failed, because the flag is
        // set before the start is attempted.
        if (hasWorkbenchBeenOpened)
        {
            System.out.println(NLS.bind(ScriptingAppsMessages.msg_workbenchOpenedOnce, productName));
            return;
        }

        // Remember that the workbench has been opened.
        hasWorkbenchBeenOpened = true;

        // Used to wake up thread that called 'openWorkbench(true)'.
        final String workbenchClosure = new String("workbenchClosure");
        final Exception[] startException = new Exception[1];
        final boolean[] workbenchClosed = new boolean[1];

        // The workbench start is handed to RunScript.instance to run; this thread only polls for
        // progress.
        RunScript.instance.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    IExtensionRegistry extReg = Platform.getExtensionRegistry();
                    IExtension workbenchExt = extReg.getExtension("com.ti.ccstudio.ui.workbench");
                    IConfigurationElement workbenchElem = workbenchExt.getConfigurationElements()[0];
                    Object app = workbenchElem.createExecutableExtension("run");

                    // Launch the workbench.
                    ((IApplication)app).start(RunScript.instance.getContext());
                }
                catch (Exception x)
                {
                    // Storing the failure ends both polling loops below, which would otherwise
                    // wait forever for a workbench that never starts.
                    startException[0] = x;
                }
                finally
                {
                    // Wake up thread in 'openWorkbench(true)'.
                    synchronized (workbenchClosure)
                    {
                        // This notify runs once start returns, whether it finished normally or
                        // threw an exception.
                        workbenchClosed[0] = true;
                        workbenchClosure.notify();
                    }
                }
            }
        });

        System.out.print(NLS.bind(ScriptingAppsMessages.msg_openingWorkbench, productName));
        // Two phases of polling: the first waits until a workbench exists, the second until it has
        // finished starting. getWorkbench is only safe to call once the workbench is running.
        while (!PlatformUI.isWorkbenchRunning() && null == startException[0])
        {
            try
            {
                System.out.print('.');
                Thread.sleep(500);
            }
            catch (InterruptedException expected_occasionally)
            {
            }
        }

        while (null == startException[0] && PlatformUI.getWorkbench().isStarting())
        {
            try
            {
                System.out.print('.');
                Thread.sleep(500);
            }
            catch (InterruptedException expected_occasionally)
            {
            }
        }

        System.out.println();

        if (null != startException[0])
        {
            startException[0].printStackTrace();
            return;
        }

        // If we have a target configuration, launch it.
        com.ti.debug.engine.IApplication dsApplication = null;
        try
        {
            dsApplication = DebugEngineFactory.getInstance().createApplication();
            // The configured target is launched only when the debug engine already has a
            // configuration; a launch failure is printed and does not stop the method.
            if (dsApplication.isConfigured())
            {
                CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(dsApplication.getConfiguration()));
            }
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
        finally
        {
            if (dsApplication != null)
            {
                dsApplication = null;
            }
        }

        // If start returns and notify runs before this thread reaches wait, the flag records it
        // and no wait is made.
        if (block)
        {
            System.out.println(NLS.bind(ScriptingAppsMessages.msg_waitingForWorkbenchClose, productName));

            // Sleep until the user closes Workbench.
            synchronized (workbenchClosure)
            {
                try
                {
                    while (!workbenchClosed[0])
                    {
                        workbenchClosure.wait();
                    }
                }
                catch (InterruptedException expected_occasionally)
                {
                }
            }
        }
    }

    /**
     * Close the CCS Workbench if it is open.
     */
    public static void closeWorkbench()
    {
        // Close the CCS Workbench (if it is open).
        if (!PlatformUI.isWorkbenchRunning())
        {
            return;
        }

        // Closing is done with syncExec on the display thread, so this call returns only after
        // close has run.
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                PlatformUI.getWorkbench().close();
            }
        });
    }
}
