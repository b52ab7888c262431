package com.ti.uia.host.tcf;

/**
 * Handle to a pending command.
 */
public interface IToken {

    /**
     * Cancel a pending command.
     */
    public boolean cancel();
}
