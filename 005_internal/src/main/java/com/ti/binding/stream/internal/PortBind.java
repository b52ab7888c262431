/*
 * Resolves one named port from the list held by its PortsBind parent. On each dependency change it
 * scans that list for a PortValue whose name equals the index and exposes it as this bind's value.
 * If none matches, it sets an error status and a null value. The child uri "$in" is answered with
 * an InStreamBind on this port, and disposing the bind also disposes the PortValue it holds.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IStatus;

import java.util.ArrayList;

/**
 * Represents an entry in the value of the supplying bind
 */
class PortBind extends AbstractFileBind {
	PortBind(
			StreamModel model,
			PortsBind arrayBind,
			String index) {
		super(model, arrayBind, index, "port[" + index + "]");
	}

	void onDependantChanged() {
		PortValue portValue = null;

		Object arrayObject = fParentBinds.fBinds[0].getValue();
		IStatus newStatus = null;
		// When the parent value is not an ArrayList, the scan is skipped and both status and value
		// become null, with no error.
		if (arrayObject instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList arrayValue = (ArrayList) arrayObject;
			for (int i = 0; i < arrayValue.size(); i++) {
				if (arrayValue.get(i) instanceof PortValue) {
					PortValue candidate = (PortValue) arrayValue.get(i);
					// check the name
					if (!index.equals(candidate.getName()))
						continue;

					// all good found it
					portValue = candidate;
					break;
				}
			}

			if (portValue == null) {
				newStatus = AbstractStatus.createErrorStatus("Port with name " + index + " does not exist.");
			} else if (index == null) {
				newStatus = AbstractStatus.createErrorStatus("Index is null.");
			}
		}
		setStatus(newStatus);
		setValue(portValue, null);
	}

	/**
	 * Returns the cached value, which onDependantChanged sets to the matched PortValue or null.
	 */
	public PortValue getValue() {
		return (PortValue) fCachedValue;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (getValue() != null) {
			getValue().dispose();
		}
	}

	@Override
	protected IBind createNewBind(String uri) {
		IBind ret = super.createNewBind(uri);
		if (ret != null) {
			return ret;
		}

		// input stream of this port
		if (uri.equals("$in")) {
			return new InStreamBind(getModel(), this);
		}
		return null;
	}

}
