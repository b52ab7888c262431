/*
 * Plugin class whose singleton init and dispose hooks are both empty, so it declares no state or
 * setup beyond what BaseCCSPlugin provides.
 */
package com.ti.ccstudio.apps.internal;

import com.ti.ccstudio.core.BaseCCSPlugin;

/**
 * The main plugin class.
 */
@SuppressWarnings("nls")
public class AppsPlugin extends BaseCCSPlugin {

    public AppsPlugin() {
    }

    @Override
    protected void singletonInit() {
    }

    @Override
    protected void singletonDispose() {
    }

}
