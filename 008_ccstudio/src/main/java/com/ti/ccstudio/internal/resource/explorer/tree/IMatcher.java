/*
 * Defines a one-method test that accepts or rejects a name string.
 */
package com.ti.ccstudio.internal.resource.explorer.tree;

public interface IMatcher {
    public boolean match(String name);
}
