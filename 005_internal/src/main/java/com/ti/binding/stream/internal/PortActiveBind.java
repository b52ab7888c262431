package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.bind.AbstractBindDependent;

import java.util.ArrayList;

/*
 * The bind to $ports.active.
 * It's value defaults to be first in the port list.
 * If this value becomes empty string, it can be recovered by writing to this value a valid one.
 * 
 * Status is always null. If possible an alternative would be add a null value in the list of the $ports binding
 */

public class PortActiveBind extends StreamBaseValueBind {
	
	AbstractBindDependent fParentBinds;

	public PortActiveBind(StreamModel model) {
		super(model, null, String.class);
		
		// $ports must already exist and hold an ArrayList of names. It is read only here, so later
		// changes to the list do not move the active port.
		IBindValue	portsBind = (IBindValue) model.getBinding("$ports");
		ArrayList<String> ports = (ArrayList<String>)portsBind.getValue();
		
		if (ports.size() > 0){
			setValue(ports.get(0), null);
		}
	}
}
