/*
 * Keeps a short base port name in step with the $ports.active binding. A dependent wrapper re-runs
 * onDependantChanged whenever the active port's value or status changes. That method maps the
 * active name through the model's driver-assigned-to-base lookup and copies the dependency's
 * status. The constructor calls it once so the value is set from the start.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

/**
 * The bind to $ports.base_active. The value is a short name.
 */

public class PortBaseActiveBind extends StreamBaseValueBind {

	AbstractBindDependent fParentBinds;

	public PortBaseActiveBind(StreamModel model) {
		super(model, null, String.class);

		IBindValue b = (IBindValue) model.getBinding("$ports.active");
		fParentBinds = new AbstractBindDependent(new IBindValue[] { b }) {

			@Override
			public void onStatusChanged(
					int index,
					IStatus status) {
				onDependantChanged();
			}

			@Override
			public void onValueChanged(
					int index,
					IFinished callback) {
				onDependantChanged();

				if (callback != null) {
					// The change is acknowledged only after the base name has been recomputed; a
					// null callback is allowed.
					callback.done(null);
				}
			}
		};

		onDependantChanged();
	}

	void onDependantChanged() {
		String active = (String) fParentBinds.fBinds[0].getValue();
		String newValue = getModel().driverAssginedToBaseName(active);
		updateStatus();
		setValue(newValue, null);
	}

	void updateStatus() {
		IStatus status = null;
		IStatus depStatus = fParentBinds.fBinds[0].getStatus();
		if (depStatus != null) {
			status = depStatus;
		}

		setStatus(status);
	}

}
