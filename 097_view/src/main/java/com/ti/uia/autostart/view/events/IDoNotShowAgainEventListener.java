package com.ti.uia.autostart.view.events;

/**
 * Told when the user changes the welcome page's "do not show again" choice.
 */
public interface IDoNotShowAgainEventListener {

	/**
	 * Called with the new state, true when the box is checked.
	 */
	void onDoNotShowAgainChangedEvent(boolean isDoNotShowAgainSet);
}
