/*
 * Collects bytes from the parent port into a StreamValue, adding each one as an integer record
 * through a listener registered on the current PortValue.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.StreamValue;

class InStreamBind extends AbstractFileChildBind {
	/**
	 * One listener instance is used for both add and remove, so removal can match the earlier
	 * registration.
	 */
	IStreamListener listener = new IStreamListener () {
		@Override
		public void onNewByte(byte data) {
			// Negative bytes are moved above 127, e.g. -1 becomes 255 and -128 becomes 128.
			int intData = (data >= 0) ? data : 256 + data;
			((StreamValue)getValue()).addRecord(new Integer(intData), null);
		}
		@Override
		public void onError(IStatus status) {
		}};
				
	public InStreamBind(StreamModel model, PortBind parent) {
		super(model, parent, new StreamValue());
        onDependantChanged();
	}
	
	@Override
	void preDependantChanged() {
        // Detaches the listener from the current value; values that are not a PortValue are
        // ignored.
        if (abstactFileValue instanceof PortValue) {
			((PortValue) abstactFileValue).removeStreamListener(listener);
        }
	}
	
	@Override
	void postDependantChanged() {
        if (abstactFileValue instanceof PortValue) {
			((PortValue) abstactFileValue).addStreamListener(listener);
			// Starts a fresh StreamValue and clears the status each time a new PortValue is
			// attached.
			setValue(new StreamValue(),	 null);
            setStatus((IStatus)null);
        }
	}
}
