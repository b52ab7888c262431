package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

import java.util.ArrayList;

/**
 * Array binding of PortBind children keyed by port name, the serial twin of FilesBind. Its value
 * is the list of PortValues of the ports in $ports.
 */
class PortsBind extends AbstractFilesBind {

	AbstractBindDependent fParentBinds;

	PortsBind(StreamModel model) {
		super(model, new ArrayList<PortValue>());
		// Follows $ports so the list is rebuilt whenever the port names change.
		fParentBinds = new AbstractBindDependent(new IBindValue[] { (IBindValue) model.getBinding("$ports") }) {
			@Override
			public void onStatusChanged(int index, IStatus status) {
				setStatus(status);
			}

			@Override
			public void onValueChanged(int index, IFinished callback) {
				updateValue();
				if (callback != null)
					callback.done(null);
			}
		};
		// Must run after fParentBinds is set, since updateValue reads its slot 0.
		updateValue();
	}

	@Override
	IBind createNewBind(String index) {
		return new PortBind(getModel(), this, index);
	}

	/**
	 * Keeps the PortValue of each port still present, adds one for each new port and disposes the
	 * values of ports that are gone.
	 */
	@SuppressWarnings("unchecked")
	private void updateValue() {
		// Slot 0 is the $ports bind given in the constructor.
		ArrayList<String> names = (ArrayList<String>) fParentBinds.fBinds[0].getValue();
		ArrayList<PortValue> old = (ArrayList<PortValue>) getValue();
		ArrayList<PortValue> ports = new ArrayList<PortValue>();
		if (names != null) {
			for (String name : names) {
				PortValue port = null;
				// Matching by name keeps existing PortValue objects, with their open state and
				// listeners, across updates.
				for (PortValue candidate : old) {
					if (name.equals(candidate.getName())) {
						port = candidate;
						break;
					}
				}
				ports.add(port != null ? port : new PortValue(getModel(), name));
			}
		}
		// Example: old [COM1, COM3] and names [COM3, COM4] keep COM3, add a new COM4 and dispose
		// COM1.
		for (PortValue candidate : old) {
			if (!ports.contains(candidate))
				candidate.dispose();
		}
		setValue(ports, null);
	}

	@Override
	public void dispose() {
		// Stops following $ports first, so no rebuild runs while disposing.
		fParentBinds.dispose();
		super.dispose();
	}
}
