/*
 * Holds one cached value and tells its change listeners when setValue stores a different value.
 * Staleness and stale listeners are handed to a helper that is created only when first needed. The
 * first listener lives in a single field and later ones in a list, so one listener needs no list.
 * Hooks run when the listener set goes from empty to non-empty and back. Listener changes,
 * notification and setValue assert that they run on the realm thread, which DefaultRealm records
 * from the first task it executes.
 */
package com.ti.backplane.bind;

import com.ti.backplane.internal.BackplanePlugin;
import com.ti.backplane.internal.IDebugFilter;
import com.ti.backplane.internal.StaleBindImpl;
import com.ti.backplane.internal.bind.DefaultRealm;
import com.ti.backplane.internal.bind.FinishedCallback;

import java.util.ArrayList;

/**
 * Model class used to represent a single scalar value.
 */
// This implementation adds a simple listener model and basic value storage.
public class AbstractBindValue extends AbstractBind implements IBindValue {
 
	/**
	 * Holds the first listener added, and later listeners go into fHhandlers. Once this slot is
	 * cleared, the next add fills it again even if the list still holds listeners.
	 */
	protected IChangedListener fHandler;
	protected ArrayList<IChangedListener> fHhandlers;
	protected Object fCachedValue;
	protected AbstractBindFactory fModel;
	/**
	 * Returned by getType only while the cached value is null.
	 */
	protected Class<?> fDefaultType = Object.class;

	public AbstractBindValue(AbstractBindFactory model) {
		fModel = model;
	}

	public AbstractBindValue(AbstractBindFactory model, Object initialValue) {
		this(model);
		fCachedValue = initialValue;
	}

	public AbstractBindValue(AbstractBindFactory model, Object initialValue, Class<?> defaultType) {
		this(model, initialValue);
		fDefaultType = defaultType;
	}

	public void addChangedListener(IChangedListener listener) {
		assertOnModelThread();
		// Null and already-registered listeners are ignored, so a listener is notified at most
		// once per change.
		if ((listener == null) || hasListener(listener))
			return;
		// The first-added hook runs before the listener is stored, and only when both the slot and
		// the list are empty.
		if ((fHandler == null) && ((fHhandlers == null) || (fHhandlers.size() == 0)))
			onFirstChangeListenerAdded();
		if (fHandler == null)
			fHandler = listener;
		else {
			if (fHhandlers == null) {
				fHhandlers = new ArrayList<IChangedListener>(5);
			}
			fHhandlers.add(listener);
		}
		if (BackplanePlugin.DEBUG) {
			// The count covers the slot plus the list and is built only for the debug trace.
			String count = new Integer(getChangeListenerCount()).toString();
			String s = getTraceName() + ".addChangedListener" + "(" + count + ")";
			BackplanePlugin.debug(s, IDebugFilter.LISTENERS_COUNT);
		}
	}

	public void removeChangedListener(IChangedListener listener) {
		assertOnModelThread();
		if (listener == null)
			return;
		// The slot is matched by identity, while removal from the list matches by equals.
		if (fHandler == listener)
			fHandler = null;
		else if (fHhandlers != null)
			fHhandlers.remove(listener);
		if ((fHandler == null) && ((fHhandlers == null) || (fHhandlers.size() == 0)))
			onLastChangedListenerRemoved();
		if (BackplanePlugin.DEBUG) {
			String count = new Integer(getChangeListenerCount()).toString();
			String s = getTraceName() + ".removeChangedListener" + "(" + count + ")";
			BackplanePlugin.debug(s, IDebugFilter.LISTENERS_COUNT);
		}
	}

	/**
	 * Notify all the changed listeners of a change
	 */
	public void notifyChangedListeners(IFinished callback) {
		assertOnModelThread();
		// The slot listener is notified first, then each listed listener, all with the same
		// callback.
		if (fHandler != null)
			fHandler.onValueChanged(callback);
		if (fHhandlers != null) {
			// The loop runs over a copy, so a listener that adds or removes listeners during this
			// loop does not change the list being iterated.
			for (IChangedListener listener : new ArrayList<IChangedListener>(fHhandlers)) {
				listener.onValueChanged(callback);
			}
		}
	}

	public void notifyChangedListeners() {
		notifyChangedListeners(new FinishedCallback());
	}

	protected void onFirstChangeListenerAdded() {}

	protected void onLastChangedListenerRemoved() {}

	protected boolean valuesEqual(Object newValue, Object oldValue)
	{
		// Two nulls are equal and null never equals non-null; otherwise the old value's equals
		// decides, so Integer 1 against Long 1 counts as a change.
		if (oldValue == null) {
			if (newValue == null)
				return true;
			return false;
		}
		return oldValue.equals(newValue);
	}

	/**
	 * Update the cached value with the new value
	 */
	public void setValue(Object value, IFinished callback) {
		assertOnModelThread();
		// Only a real change updates the cache: the debug hook sees the old and new values, then
		// listeners get a fresh callback, not the caller's. The caller's callback is completed
		// with null in either case, so setting an equal value still finishes.
		if (!valuesEqual(value, fCachedValue))
		{
			onValueChanged(fCachedValue, value);
			fCachedValue = value;
			notifyChangedListeners();
		}
		if (callback != null)
			callback.done(null);
	}

	/**
	 * Get the value of the bound value
	 */
	public Object getValue() {
		return fCachedValue;
	}

	public Class<?> getType() {
		// Reports the runtime class of the value, e.g. String for "abc", and falls back to
		// fDefaultType (Object unless a constructor set it) when the value is null.
		if (fCachedValue != null) {
			return fCachedValue.getClass();
		}
		return fDefaultType;
	}

	public AbstractBindFactory getModel() {
		return fModel;
	}
	
	protected void onValueChanged(Object oldValue, Object newValue) {
		if (BackplanePlugin.DEBUG) {
			String s = getTraceName() + ".value=" + newValue;
			BackplanePlugin.debug(s, IDebugFilter.VALUE_CHANGED);
		}
	}

	@Override
	public String toString() {
		// Falls back to the default object text while no value is cached.
		return (fCachedValue != null) ? fCachedValue.toString() : super.toString();
	}
	
	/*
	 * Stale state and stale listener support
	 */
	private StaleBindImpl staleBindImpl;
	
	@Override
	public boolean isStale()
	{
		// With no helper yet the value counts as not stale.
		if ((staleBindImpl != null) && staleBindImpl.isStale())
			return true;
		return false;
	}
	
	protected void setStale(boolean stale)
	{
		// The helper is created on first use by any of setStale, addStaleListener or
		// removeStaleListener.
		if (staleBindImpl == null)
			staleBindImpl = new StaleBindImpl();
		staleBindImpl.setStale(stale);
	}
	protected void onFirstStaleListenerAdded() {}
	protected void onLastStaleListenerRemoved() {}

	@Override
	public void addStaleListener(IStaleListener listener)
	{
		if (staleBindImpl == null)
			staleBindImpl = new StaleBindImpl();
		// The first-added hook runs only when the helper's add returns true.
		if (staleBindImpl.addStaleListener(listener))
			onFirstStaleListenerAdded();
	}
	
	@Override
	public void removeStaleListener(IStaleListener listener)
	{
		if (staleBindImpl == null)
			staleBindImpl = new StaleBindImpl();
		// The last-removed hook runs only when the helper's remove returns true.
		if (staleBindImpl.removeStaleListener(listener))
			onLastStaleListenerRemoved();
	}

	protected boolean hasStaleListeners()
	{
		if ((staleBindImpl != null) && staleBindImpl.hasStaleListeners())
			return true;
		return false;
	}
	
	protected void notifyStaleListeners()
	{
		if (staleBindImpl != null)
			staleBindImpl.notifyStaleListeners();
	}
	
	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	/**
	 * The check passes on any thread until the realm has run a task, and Java checks it only when
	 * assertions are enabled.
	 */
	protected void assertOnModelThread() {
		DefaultRealm.assertOnRealmThread();
	}

	private boolean hasListener(IChangedListener listener) {
		if  (fHandler != listener && ((fHhandlers == null) || !fHhandlers.contains(listener)))
			return false;
		return true;
	}

	private int getChangeListenerCount() {
		int count = 0;
		if (fHandler != null) count++;
		if (fHhandlers != null) count += fHhandlers.size();
		return count; 
	}
}
