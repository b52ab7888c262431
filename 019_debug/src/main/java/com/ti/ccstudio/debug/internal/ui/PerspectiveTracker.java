/*
 * Switches the workbench to an edit perspective once the last debug launch has terminated, but
 * only when the running product matches a fixed branding ID. A single instance registers itself
 * with the debug launch manager, and only launchesTerminated does any work. When a batch of
 * launches terminates and nothing else is alive, the tracker reads a preference to decide whether
 * to switch. If a terminated launch is a CCSLaunch, it schedules a system UI job that shows the
 * edit perspective in the active window. The job does not switch if the user is in the simple
 * perspective.
 */
package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.progress.UIJob;

/**
 * Switch to the CCS Edit Perspective after termination of the last CCS debug
 * launch.
 *
 */
public class PerspectiveTracker implements ILaunchesListener2 {
    /**
     * Preference key read as a boolean from the debug UI plugin store. An unset key reads as
     * false, so no switch happens unless the preference has been stored as true.
     */
    public static String PREF__SWITCH_TO_CCS_EDIT = "SWITCH_TO_CCS_EDIT_ON_TERMINATE"; //$NON-NLS-1$

    /**
     * Only the constructor sets this to true, and only when the product ID matches. The same flag
     * decides both registering and removing the launch listener, so those two steps stay paired.
     */
    public static boolean fCCSProduct = false;

    private static PerspectiveTracker INSTANCE;

    /**
     * Lazy singleton. The method is synchronized so that two callers cannot each build a tracker,
     * since each one would add its own launch listener.
     */
    public static synchronized PerspectiveTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PerspectiveTracker();
        }
        return INSTANCE;
    }

    /**
     * Platform.getProduct() can return null when no product is running. In that case the flag
     * stays false and no listener is added.
     */
    private PerspectiveTracker() {
        // Check if we are CCS
        IProduct product = Platform.getProduct();
        if (product != null) {
            String id = product.getId();
            if (id.equals("com.ti.ccstudio.branding.product")) {
                fCCSProduct = true;
            }
        }

        if (fCCSProduct) {
            DebugPlugin.getDefault().getLaunchManager()
                    .addLaunchListener(this);
        }
    }

    /**
     * Uses the same flag as the constructor, so the listener is removed only if it was added.
     */
    public void dispose() {
        if (fCCSProduct) {
            DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        }
    }

    public void launchesRemoved(ILaunch[] launches2) {
        // Nothing to do
    }

    public synchronized void launchesAdded(ILaunch[] launches) {
        // Nothing to do
    }

    public void launchesChanged(ILaunch[] launches) {
        // Nothing to do
    }

    /**
     * Works in two stages. First it scans every launch the manager still holds, and any launch
     * that is not terminated ends the method. Then it reads the preference. Only after both checks
     * pass does it look in this batch for a CCSLaunch. For example, with a batch of [other,
     * CCSLaunch, CCSLaunch], one job is scheduled and the loop breaks.
     */
    public synchronized void launchesTerminated(final ILaunch[] launches) {

        // Anything still running?
        ILaunch allLaunches[] = DebugPlugin.getDefault().getLaunchManager()
                .getLaunches();

        for (ILaunch aLaunch : allLaunches) {
            if (!aLaunch.isTerminated()) {
                return; // Still something alive
            }
        }

        IPreferenceStore store = CCSDebugUIPlugin.getDefault()
                .getPreferenceStore();
        boolean doSwitch = store.getBoolean(PREF__SWITCH_TO_CCS_EDIT);

        if (!doSwitch) {
            return;
        }

        for (ILaunch launch : launches) {
            if (launch instanceof CCSLaunch) {
                // Workbench calls must run on the UI thread, so the switch runs as a UIJob.
                // setSystem(true) keeps the job out of the user's progress display.
                UIJob uiJob = new UIJob(
                        "Return to Edit perspective Job") { //$NON-NLS-1$
                    {
                        setSystem(true);
                    }

                    // If there is no active window, nothing happens. If the active page shows the
                    // simple perspective, the job returns early and the user stays there.
                    // Otherwise showPerspective opens the edit perspective, and any
                    // WorkbenchException is logged rather than thrown. The job reports OK in every
                    // case.
                    public IStatus runInUIThread(IProgressMonitor monitor) {

                        IWorkbench workbench = PlatformUI.getWorkbench();
                        IWorkbenchWindow window = workbench
                                .getActiveWorkbenchWindow();
                        try {
                            if (window != null) {
                                IWorkbenchPage activePage = window
                                        .getActivePage();
                                if (activePage != null) {
                                    IPerspectiveDescriptor current = activePage
                                            .getPerspective();
                                    if (current != null) {
                                        if ("com.ti.ccstudio.TISimplePerspective".equals(current.getId())) { //$NON-NLS-1$
                                            // Stay in the simple perspective
                                            return Status.OK_STATUS;
                                        }
                                    }
                                }
                            }

                            if (window != null) {
                                workbench
                                        .showPerspective(
                                                "com.ti.ccstudio.TICPerspective", //$NON-NLS-1$
                                                window);
                            }
                        } catch (WorkbenchException e) {
                            CCSDebugUIPlugin.log(e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                uiJob.schedule();
                // Stops after the first CCSLaunch, so each termination notice schedules at most
                // one switch.
                break;
            }
        }
    }

}
