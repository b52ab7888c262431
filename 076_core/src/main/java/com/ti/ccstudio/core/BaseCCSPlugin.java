package com.ti.ccstudio.core;

import com.ti.common.core.BaseTIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Base class of the CCStudio plug-ins: a {@link BaseTIPlugin} whose start first makes sure the
 * XPCOM runtime of the debug server is initialized.
 */
public abstract class BaseCCSPlugin extends BaseTIPlugin {

	/**
	 * Set once the runtime has been initialized in this session.
	 */
	private static boolean xpcomRuntimeInitialized;

	/**
	 * Initializes the XPCOM runtime on start, before {@link #doStart(BundleContext)} runs.
	 */
	@Override
	protected final void internalStart(final BundleContext context) throws Exception {
		// Runs from the final internalStart, so no subclass can skip or reorder the runtime setup
		// before its own start code.
		initializeXPCOMRuntime();
	}

	/**
	 * Initializes the XPCOM runtime of the debug server once per session: the debug server
	 * folder is determined and published in the <code>ccs.debugServerDir</code> system property,
	 * where the runtime looks for its components.
	 *
	 * @throws RuntimeException if the debug server cannot be found in this install
	 */
	public static synchronized void initializeXPCOMRuntime() {
		// The flag is static and the method synchronized, so when several CCS plug-ins start at
		// once the setup still runs only once.
		if (xpcomRuntimeInitialized) {
			return;
		}
		setDSEnvironmentVariable();
		// Set only after setDSEnvironmentVariable returns; if it throws, the flag stays false and
		// the next call tries again.
		xpcomRuntimeInitialized = true;
	}
}
