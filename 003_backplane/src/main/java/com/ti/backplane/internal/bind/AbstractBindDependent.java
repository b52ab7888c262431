/*
 * Ties one changed listener and one status listener to each slot of the given bind array, so every
 * callback carries the slot's index to the two abstract methods. The listeners are registered in
 * the constructor and removed in dispose, which uses the same instances kept in the parallel
 * arrays.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.bind.IStatusListener;

/**
 * Follows a set of binds: a value or status change of the bind at index i calls
 * {@link #onValueChanged(int, IFinished)} or {@link #onStatusChanged(int, IStatus)} with i.
 */
public abstract class AbstractBindDependent {

	/**
	 * Public so subclasses can read the followed values by index; PortsBind reads fBinds[0] this
	 * way.
	 */
	public final IBindValue[] fBinds;
	/**
	 * Parallel to fBinds: slot i holds the exact instance added to bind i, which removal needs.
	 */
	private final IChangedListener[] fChangedListeners;
	private final IStatusListener[] fStatusListeners;

	public AbstractBindDependent(IBindValue[] binds) {
		fBinds = binds;
		fChangedListeners = new IChangedListener[binds.length];
		fStatusListeners = new IStatusListener[binds.length];
		for (int i = 0; i < binds.length; i++) {
			// A per-iteration final copy, so each anonymous listener reports its own slot and not
			// the loop's last value.
			final int index = i;
			fChangedListeners[i] = new IChangedListener() {
				@Override
				public void onValueChanged(IFinished callback) {
					AbstractBindDependent.this.onValueChanged(index, callback);
				}
			};
			fStatusListeners[i] = new IStatusListener() {
				@Override
				public void onStatusChanged(IStatus status) {
					AbstractBindDependent.this.onStatusChanged(index, status);
				}
			};
			// Null slots get listener objects but no registration, which keeps every array aligned
			// by index.
			if (binds[i] != null) {
				binds[i].addChangedListener(fChangedListeners[i]);
				binds[i].addStatusListener(fStatusListeners[i]);
			}
		}
	}

	public abstract void onStatusChanged(int index, IStatus status);

	public abstract void onValueChanged(int index, IFinished callback);

	/**
	 * Stops following the binds.
	 */
	public void dispose() {
		// Checks for null the same way as the constructor, so only registered listeners are
		// removed.
		for (int i = 0; i < fBinds.length; i++) {
			if (fBinds[i] != null) {
				fBinds[i].removeChangedListener(fChangedListeners[i]);
				fBinds[i].removeStatusListener(fStatusListeners[i]);
			}
		}
	}
}
