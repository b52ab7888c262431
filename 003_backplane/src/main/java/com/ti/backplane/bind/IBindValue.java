/*
 * Values are read with getValue and written through setValue, whose callback reports completion;
 * separate listener lists track value and stale changes.
 */
package com.ti.backplane.bind;

/**
 * A bind that holds a value.
 */
public interface IBindValue extends IBind {
	Object getValue();

	void setValue(Object value, IFinished callback);

	Class<?> getType();

	void addChangedListener(IChangedListener listener);

	void removeChangedListener(IChangedListener listener);

	boolean isStale();

	void addStaleListener(IStaleListener listener);

	void removeStaleListener(IStaleListener listener);

	boolean isReadOnly();
}
