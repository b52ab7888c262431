/*
 * Adapts a debug-server boolean property to the engine's boolean proxy. Values are read from and
 * written to the delegate. A delegate of another type reads as false and ignores writes.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IBooleanProperty;
import com.ti.dvt.control.engine.types.properties.IBooleanPropertyProxy;

public class BooleanPropertyProxy extends PropertyProxy implements IBooleanPropertyProxy {

	public BooleanPropertyProxy(IBooleanProperty prop) {
		super(prop);
	}

	public boolean getValue() {
		if(propertyDelegate instanceof IBooleanProperty){
			return ((IBooleanProperty)(this.propertyDelegate)).getValue();
		}
		return false;

	}

	public void setValue(boolean val) {
		if(propertyDelegate instanceof IBooleanProperty){
			((IBooleanProperty)propertyDelegate).setValue(val);
		}
	}

	@Override
	public Boolean getValueObject() {
		return getValue() ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public void setValueObject(Boolean val) throws IllegalArgumentException {
		// A null argument leaves the property unchanged.
		if(val instanceof Boolean){
			this.setValue(val == Boolean.TRUE);
		}else if(val != null)
			throw new IllegalArgumentException(this.getName() + ": invalid value assigned");
	}
}
