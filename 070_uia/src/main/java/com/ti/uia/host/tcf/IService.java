package com.ti.uia.host.tcf;

/**
 * A named service.
 */
public interface IService {

    /**
     * Get name of the service.
     */
    public String getName();
}
