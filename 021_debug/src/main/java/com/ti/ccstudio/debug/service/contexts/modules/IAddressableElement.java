/*
 * This is the contract for tree nodes that may carry a memory address.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

public interface IAddressableElement {
    public boolean hasAddress();
    public String getAddressAsString();
    public long getAddressAsLong();
}
