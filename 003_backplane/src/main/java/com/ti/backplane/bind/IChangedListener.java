package com.ti.backplane.bind;

/**
 * Told when the value of a bind changes; it calls callback.done when it has handled the change.
 */
public interface IChangedListener {
	void onValueChanged(IFinished callback);
}
