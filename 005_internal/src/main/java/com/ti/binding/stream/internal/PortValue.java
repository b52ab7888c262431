/*
 * Handles one port of the model. On open, fDispatcher is the only listener handed to the
 * ComManager, and it fans each byte or error out to a snapshot of fListeners. Opening and closing
 * are keyed by the port's base name. The baud rate comes from the $bauds.active bind, with 9600 as
 * the fallback.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IStatus;

import java.util.ArrayList;

/**
 * Per-port state, the serial twin of FileValue: opening it opens the port at the active baud
 * rate, added values are written to the port, and received bytes go to the stream listeners.
 */
class PortValue extends AbstractFileValue {

	/**
	 * Filled by addStreamListener, which ignores null and duplicates.
	 */
	private final ArrayList<IStreamListener> fListeners = new ArrayList<IStreamListener>();

	private final IStreamListener fDispatcher = new IStreamListener() {
		@Override
		public void onNewByte(byte data) {
			// Iterates over a copy, so a listener may remove itself during dispatch without a
			// ConcurrentModificationException.
			for (IStreamListener listener : new ArrayList<IStreamListener>(fListeners))
				listener.onNewByte(data);
		}

		@Override
		public void onError(IStatus error) {
			// Stored before forwarding, so the port's own status reflects the error.
			status = error;
			for (IStreamListener listener : new ArrayList<IStreamListener>(fListeners))
				listener.onError(error);
		}
	};

	PortValue(StreamModel model, String name) {
		super(model, name);
	}

	void addStreamListener(IStreamListener listener) {
		if (listener != null && !fListeners.contains(listener))
			fListeners.add(listener);
	}

	void removeStreamListener(IStreamListener listener) {
		fListeners.remove(listener);
	}

	private String getBaseName() {
		// Falls back to the given name when the model does not know the port.
		String baseName = model.driverAssginedToBaseName(name);
		return baseName != null ? baseName : name;
	}

	private int getBaud() {
		IBindValue baud = (IBindValue) model.getBinding("$bauds.active");
		try {
			// String.valueOf turns a null value into "null"; that, or any non-numeric text, fails
			// to parse and yields 9600. For example, "115200" gives 115200.
			return Integer.parseInt(String.valueOf(baud.getValue()));
		} catch (NumberFormatException e) {
			return 9600;
		}
	}

	@Override
	void open(boolean open) {
		// Asking for the state already held does nothing.
		if (fOpened == open)
			return;
		if (open) {
			// Cleared first so any status left after this attempt comes from it.
			clearStatus();
			model.getComManager().open(getBaseName(), getBaud(), fDispatcher);
			// Success is judged by whether openedPorts now holds the base name. A generic message
			// is set only if nothing set a status during the attempt.
			if (model.getComManager().openedPorts.containsKey(getBaseName()))
				fOpened = true;
			else if (status == null)
				setStatus("Port " + name + " cannot be opened.");
		} else {
			model.getComManager().close(getBaseName());
			fOpened = false;
		}
	}

	/**
	 * Writes a number as one byte, a string as its characters' bytes.
	 */
	@Override
	void addValue(Object element) {
		// Nothing is written while closed or for null.
		if (!fOpened || element == null)
			return;
		PortInfo portInfo = model.getComManager().openedPorts.get(getBaseName());
		if (portInfo == null)
			return;
		byte[] data;
		// A number keeps only its low 8 bits; for example, 300 is sent as 44. A string is encoded
		// with the platform default charset.
		if (element instanceof Number)
			data = new byte[] { ((Number) element).byteValue() };
		else
			data = element.toString().getBytes();
		portInfo.writeByte(data);
	}
}
