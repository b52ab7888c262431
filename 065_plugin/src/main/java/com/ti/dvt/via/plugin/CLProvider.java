/*
 * Supplies the class loader that loaded this provider class to callers.
 */
package com.ti.dvt.via.plugin;

import com.ti.dvt.ui.views.ICLProvider;

/**
 * The class loader provider.
 */

public class CLProvider implements ICLProvider {

    public ClassLoader get() {
        return(this.getClass().getClassLoader());
    }

}
