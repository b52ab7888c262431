/*
 * Starts the debug UI's services during early workbench startup and stops them again in shutdown.
 * earlyStartup registers this instance with the plugin and installs a breakpoint UI delegate. It
 * also installs a provider for the active frame and thread, creates the console, progress and
 * program-file managers kept in fields, and starts several singletons. The target and
 * profile-clock status managers are initialized later, on the display thread. shutdown stops each
 * manager held in a field and nulls it, clears the delegate and provider registrations, and
 * disposes the singletons.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.internal.breakpoint.IBreakpointUIDelegate;
import com.ti.ccstudio.debug.internal.breakpoint.IDebugContextProvider;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.DSShutdownWorkbenchListener;
import com.ti.ccstudio.debug.internal.ui.PerspectiveTracker;
import com.ti.ccstudio.debug.internal.ui.ProgressManager;
import com.ti.ccstudio.debug.internal.ui.SimplePerspectiveTracker;
import com.ti.ccstudio.debug.internal.ui.breakpoint.BreakpointUIDelegate;
import com.ti.ccstudio.debug.internal.ui.breakpoint.actions.NewBreakpointContextProvider;
import com.ti.ccstudio.debug.internal.ui.program.load.options.ProgramFileChangeManager;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.console.ConsoleManager;
import com.ti.ccstudio.debug.ui.launch.SelectionTracker;
import com.ti.ccstudio.debug.ui.licensing.LicenseMonitor;
import com.ti.ccstudio.debug.ui.memoryView.MemoryServerProxy;
import com.ti.ccstudio.debug.ui.memoryView.MemoryViewManager;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class CCSDebugUIStartup implements IStartup
{
    /**
     * Created only when null, so a repeated earlyStartup keeps the existing delegate and does not
     * run NewBreakpointContextProvider.init again.
     */
    IBreakpointUIDelegate    bpUIDelegate;

    ProgressManager          progressManager;
    ProgramFileChangeManager programFileChangeManager;
    ConsoleManager           consoleManager;
    PerspectiveTracker       perspectiveTracker;
    SimplePerspectiveTracker simplePerspectiveTracker;
    
    /**
     * Managers held in fields are each shut down and then nulled, so a second call skips them; the
     * singletons are disposed whether or not earlyStartup ran.
     */
    public void shutdown()
    {
       if( programFileChangeManager != null )
       {
          programFileChangeManager.shutdown();
          programFileChangeManager = null;
       }

       if (progressManager != null)
       {
           progressManager.shutdown();
           progressManager = null;
       }

       if (consoleManager != null)
       {
           consoleManager.shutdown();
           consoleManager = null;
       }

       // Unregisters the provider and delegate installed in earlyStartup, so callers of CCSUtil
       // and BreakpointUtils no longer reach this UI.
       CCSUtil.setDebugContentProvider(null);
       BreakpointUtils.setUIDelegate(null);
       
       TargetStatusManager.INSTANCE.dispose();
       ProfileClockStatusManager.INSTANCE.dispose();
       MemoryServerProxy.INSTANCE.dispose();
       MemoryViewManager.INSTANCE.dispose();
       
       SelectionTracker.INSTANCE.shutdown();
       PerspectiveTracker.getInstance().dispose();
       if (simplePerspectiveTracker != null) {
           simplePerspectiveTracker.dispose();
           simplePerspectiveTracker = null;
       }
    }
    
    public void earlyStartup()
    {
        CCSDebugUIPlugin.getDefault().startupDelegate = this;
        
        new DSShutdownWorkbenchListener();

        if (bpUIDelegate == null)
        {
            bpUIDelegate = new BreakpointUIDelegate();
            BreakpointUtils.setUIDelegate(bpUIDelegate);
            

            // This has to occur after the breakpoint UI delegate has been created/initialized
            NewBreakpointContextProvider.init();
        }

        // The null checks keep an existing console or progress manager if earlyStartup runs more
        // than once.
        if (consoleManager == null)
            consoleManager = new ConsoleManager();

        if (progressManager == null)
        {
            progressManager = new ProgressManager();
            progressManager.init();
        }
        
        // Create the program file change manager
        programFileChangeManager = new ProgramFileChangeManager();
        programFileChangeManager.init();
        
        // Each query delegates to DebugUIUtils when it is called, so the frame and thread returned
        // follow the current debug context rather than the state at startup.
        CCSUtil.setDebugContentProvider(new IDebugContextProvider() {

            public FrameDMContext getActiveStackframe()
            {
                return DebugUIUtils.getActiveDebugFrameDMContext();
            }

            public ThreadDMContext getActiveThread()
            {
                return DebugUIUtils.getActiveDebugThreadDMContext();
            }

        });
        
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // asyncExec queues the runnable on the display thread and returns at once, so both status
        // managers may initialize after the rest of earlyStartup has finished.
        workbench.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Initialize these singletons on the display thread
                TargetStatusManager.INSTANCE.initialize(workbench);
                ProfileClockStatusManager.INSTANCE.initialize(workbench);               
            }
        });
        
        LicenseMonitor.INSTANCE.start();
                
        // Start Memory View managers
        MemoryServerProxy.INSTANCE.initialize();
        MemoryViewManager.INSTANCE.initialize();
        
        // Start SelectionTracker
        SelectionTracker.INSTANCE.initialize();        
        
        // Create the perspective trackers
        PerspectiveTracker.getInstance();
        // Only the simple tracker is kept in a field; shutdown reaches PerspectiveTracker through
        // getInstance instead.
        simplePerspectiveTracker = SimplePerspectiveTracker.getInstance();
        
        // Start the debug view opener
        DebugViewOpener.INSTANCE.start();
    }
}
