/*
 * Passes a CPU probe-point hit on to an image pane. It arms the paired end-refresh listener before
 * asking the pane to refresh, so the end of that refresh is reported back to the CPU.
 */
package com.ti.dvt.via.plugin.ccs;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.IEndRefresh;
import com.ti.dvt.ui.views.core.ImagePane;

public class ProbePointListener implements IDECPU.IIDECPUProbeHitListener {

    ImagePane pane = null;
    
    IEndRefresh endRefreshListener = null;
        
    public ProbePointListener(ImagePane pane, IEndRefresh endRefreshListener) {
        this.pane = pane;
        this.endRefreshListener = endRefreshListener;
    }
    
    
    public void onIDECPUProbeHit() {
        endRefreshListener.setEnabled(true);
        pane.handleRefreshAction();
    }
}
