package com.ti.dvt.via.plugin.ccs;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.IEndRefresh;

/**
 * End refresh event listener
 */
public class EndRefreshListener implements IEndRefresh {
    /**
     * The CPU told when a refresh finishes after a probe hit.
     */
    IDECPU      cpu     = null;
    
    /**
     * Set by a probe hit and cleared after one end of refresh, so ordinary refreshes do not notify
     * the CPU.
     */
    boolean enabled = false;

    /**
     * Creates an end refresh listener instance.
     * 
     * @param cpu instance specific CPU information
     */
    public EndRefreshListener(IDECPU cpu) {
        this.cpu = cpu;
    }

    public void onEndRefresh() {
        if ( enabled ) {
            // Happens once per probe hit; a second end of refresh is ignored until the next hit
            // re-enables it.
            cpu.probePointEndRefresh();
            enabled = false;
        }
    }

    /**
     * Enables or disables the handling of the next end of refresh.
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }
}
