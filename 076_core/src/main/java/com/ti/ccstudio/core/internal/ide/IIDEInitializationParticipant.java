package com.ti.ccstudio.core.internal.ide;

/**
 * A plug-in's part in getting the IDE ready: contributed to the extension point
 * <code>com.ti.ccstudio.core.ideInitializationParticipants</code>.
 */
public interface IIDEInitializationParticipant {

	/**
	 * Runs the runnable once the participant's own initialization is done (at once if it is).
	 */
	void runWhenReady(Runnable runnable);
}
