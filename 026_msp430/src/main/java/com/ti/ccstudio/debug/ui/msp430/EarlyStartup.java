package com.ti.ccstudio.debug.ui.msp430;

import com.ti.ccstudio.debug.ui.msp430.actions.SystemPropertyModifyer;

import org.eclipse.ui.IStartup;

/**
 * Cleans up at CCStudio shutdown.
 * <p>
 * All this to allow the SystemPropertyModifier to clean up...
 * 
 *
 */
public class EarlyStartup implements IStartup {

	private SystemPropertyModifyer systemPropertyModifyer;

	public void earlyStartup() {
		// Registers this instance with the plugin so its doStop can call shutdown().
		Activator.getDefault().startupDelegate = this;
		systemPropertyModifyer = new SystemPropertyModifyer();

	}

	/**
	 * Safe to call more than once; the second call finds the field null and does nothing.
	 */
	public void shutdown() {
		if (systemPropertyModifyer != null) {
			systemPropertyModifyer.dispose();
			systemPropertyModifyer = null;
		}
	}

}
