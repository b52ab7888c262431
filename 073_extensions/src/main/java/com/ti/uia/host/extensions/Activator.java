package com.ti.uia.host.extensions;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the extensions bundle: registers its logger decoders and endpoint type with the UIA
 * session manager before sessions are configured.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // Runs at bundle start so the factories exist before any session is configured; stop does
        // not undo this.
        Manager.getDefault().registerFactories();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
