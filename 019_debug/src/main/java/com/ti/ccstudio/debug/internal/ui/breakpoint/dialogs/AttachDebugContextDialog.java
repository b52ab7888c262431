package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The class of "Attach Debug Context" dialog.
 * 
 */
public class AttachDebugContextDialog extends AbstractDebugContextDialog {

    /**
     * The breakpoints chosen by the user; each one is replaced by per-thread clones when OK is
     * pressed.
     */
    ICCSBreakpoint[] fBps;

    /**
     * Constructor.
     * 
     * @param parentShell
     */
    public AttachDebugContextDialog(Shell parentShell, ICCSBreakpoint[] breakpoints) {
        super(parentShell);
        fBps = breakpoints;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#storeData()
     */
    @Override
    protected boolean storeData() {

        IBreakpointManager bpManager = DebugPlugin.getDefault().getBreakpointManager();

        // add each selected thread label into its own breakpoint
        TreeItem[] items = fTree.getItems();
        // Each breakpoint is cloned once for every checked thread, so 2 breakpoints and 3 checked
        // threads give 6 new breakpoints. The original is always removed afterwards.
        for (ICCSBreakpoint bp : fBps) {
            for (TreeItem item : items) {
                if (item.getChecked()) {
                    CCSBreakpoint clone = ((CCSBreakpoint) bp).clone(null);
                    CCSBreakpointUtils.attachThread(clone, item.getText());
                    try {
                        // A failure to add one clone is ignored and the loop goes on; the original
                        // is still removed.
                        bpManager.addBreakpoint(clone);
                    } catch (CoreException e) {
                        // Exception happen, do nothing.
                    }
                }
            }
            try {
                bpManager.removeBreakpoint(bp, true);
            } catch (CoreException e) {
                // Exception happen, do nothing.
            }
        }
        // Always returns true, so the dialog always closes after OK.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#initializeControls()
     */
    protected void initializeControls() {

        // With no debug session the tree stays empty, which leaves OK disabled.
        DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
        if (sessions.length > 0) {
            final List<String> contexts = new ArrayList<String>();

            final boolean[] done = new boolean[1];

            // Use one of debug session to get all the thread labels.
            // the threads are represented by the used core in debug service
            // scope.
            CCSUtil.execute(sessions[0].getId(), new CCSUtil.ExecutorRunnable() {
                @Override
                public void run(DsfExecutor executor, DsfServicesTracker tracker) {

                    ApplicationService appService = (ApplicationService) tracker.getService(ApplicationService.class);

                    appService.getCpuBeingDebugged(new DataRequestMonitor<ThreadDMContext[]>(executor, null) {
                        @Override
                        protected void handleCompleted() {
                            try {
                                ThreadDMContext[] threadDmcs = getData();
                                for (ThreadDMContext threadDmc : threadDmcs) {
                                    String name = threadDmc.getBreakpointManagerDMContext().getName();
                                    contexts.add(name);
                                }
                            } finally {
                                done[0] = true;
                            }
                            super.handleCompleted();
                        }
                    });
                }

                @Override
                public void failed(String reason) {
                    done[0] = true;
                }
            });

            // Blocks the calling thread until the asynchronous query finishes, checking every 500
            // ms. The flag is set when the query completes, also when it fails or throws, or when it
            // cannot be run.
            while (!done[0]) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }

            // Set them to the tree
            for (String c : contexts) {
                TreeItem item = new TreeItem(fTree, SWT.NONE);
                item.setText(c);
            }
        }
    }
}
