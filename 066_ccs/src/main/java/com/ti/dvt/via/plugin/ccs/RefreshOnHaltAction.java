/*
 * Toolbar toggle that flips an image pane's refresh-on-halt flag and sends the new value to the
 * current CPU under the view's title. Its checked state starts equal to the pane's flag.
 */
package com.ti.dvt.via.plugin.ccs;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.PaneView;

import org.eclipse.jface.action.Action;

/**
 * Refresh at the end of Probepoint Hit Event
 */
public class RefreshOnHaltAction extends Action {

    public static final String BUTTON_REFRESH_ON_HALT = "Toggle Refresh on Halt";
    /** Unique ID for direct action. */
    public static final String ACTION_ID =  ActivatorCCS.PLUGIN_ID + ".RefreshOnHaltAction";

    PaneView paneView;
    /**
     * Creates the action, checked according to the pane's current refresh on
     * halt setting.
     */
    public RefreshOnHaltAction(PaneView paneView) {
        this.paneView = paneView;
        final ImagePane imagePane = (ImagePane)paneView.getPane();

        boolean refresh = imagePane.isRefreshOnHalt();
        this.setChecked(refresh);
        setToolTipText(BUTTON_REFRESH_ON_HALT);
        setImageDescriptor(ActivatorCCS.getImageDescriptor("icons/refreshOnHalt.gif"));
        // This ID is how the page-switch listener and the new-context handler find the button to
        // resync its check mark.
        setId(ACTION_ID);
    }

    @Override
    public void run() {
        // The pane is fetched at click time, not cached. Example: a flag of true becomes false in
        // both pane and CPU. With no current CPU, only the pane changes.
        final ImagePane imagePane = (ImagePane)paneView.getPane();
        boolean refresh = imagePane.isRefreshOnHalt();
        String viewName = imagePane.getViewPart().getViewInfo().getTitle();
        imagePane.setRefreshOnHalt(!refresh);
        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU(); 
        if (cpu != null) {
            cpu.setHaltOnRefresh(viewName, !refresh);
        }
    }

}
