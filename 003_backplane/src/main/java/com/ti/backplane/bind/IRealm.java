package com.ti.backplane.bind;

/**
 * The thread that all bind changes run on.
 */
public interface IRealm {
	/**
	 * The runnable runs later on the realm's thread, not in the caller's.
	 */
	void asyncExec(Runnable runnable);
}
