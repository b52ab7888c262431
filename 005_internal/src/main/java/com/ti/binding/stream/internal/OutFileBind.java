package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinished;
import com.ti.backplane.internal.bind.IStreamValue;
import com.ti.backplane.internal.bind.OutStreamValue;

/**
 * Binds to the value of its parent, and stores a copy of the data written to
 * its parent value.
 */
public class OutFileBind extends AbstractFileChildBind {
	/**
	 * Kept so the listener can be removed from the stream value when this bind moves to another
	 * one.
	 */
	com.ti.backplane.internal.bind.IStreamListener listener = null;

	OutFileBind(
			StreamModel model,
			AbstractFileBind parent) {

		super(model, parent, new OutStreamValue());
		listener = createStreamListener();
		((IStreamValue) getValue()).addStreamListener(listener);
		onDependantChanged(); // to reset status
	}

	/**
	 * Every record added to the stream is copied into abstactFileValue, if one is attached.
	 */
	com.ti.backplane.internal.bind.IStreamListener createStreamListener() {
		return new com.ti.backplane.internal.bind.IStreamListener() {
			@Override
			public void onRecordAdded(
					Object record,
					IFinished callback) {
				if (abstactFileValue != null) {
					abstactFileValue.addValue(record);
				}
			}
		};
	}

	@Override
	public void setValue(
			Object value,
			IFinished callback) {
		// A value set directly is copied as well, not only records arriving through the stream.
		super.setValue(value, callback);
		if (abstactFileValue != null) {
			abstactFileValue.addValue(value);
		}
	}

	@Override
	protected void onValueChanged(Object oldValue, Object newValue) {
		// called when this bind connected to a new OutStream or removed
		if (oldValue instanceof IStreamValue) {
			((IStreamValue) oldValue).removeStreamListener(listener);
			listener = null;
		}
		// The listener follows the current stream; once removed, the old stream no longer reaches
		// addValue here.
		if (newValue instanceof IStreamValue) {
			listener = createStreamListener();
			((IStreamValue) newValue).addStreamListener(listener);
		}
	}

}
