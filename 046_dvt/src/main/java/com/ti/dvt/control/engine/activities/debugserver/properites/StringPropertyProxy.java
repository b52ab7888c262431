/*
 * Adapts a debug-server string property to the engine's string proxy. Null is turned into an empty
 * string both on read and on write. A delegate of another type reads as empty, ignores writes and
 * gives no allowed values.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IStringProperty;
import com.ti.dvt.control.engine.types.properties.IStringPropertyProxy;

public class StringPropertyProxy extends PropertyProxy implements IStringPropertyProxy {

	public StringPropertyProxy(IStringProperty prop) {
		super(prop);
	}

	public String getValue() {
		if(propertyDelegate instanceof IStringProperty){
			String val = ((IStringProperty)propertyDelegate).getValue();
			return (val == null ? "" : val);
		}
		return "";
	}

	public void setValue(String val) {
		if(propertyDelegate instanceof IStringProperty){
			((IStringProperty)this.propertyDelegate).setValue(val == null ? "" : val);
		}
	}

	/**
	 * The delegate's array is returned as is; null when the delegate is not a string property.
	 */
	public String[] getAllowedValues() {
		if(propertyDelegate instanceof IStringProperty){
			return((IStringProperty)propertyDelegate).getAllowedValues();
		}
		return null;
	}


	@Override
	public String getValueObject() {
		return getValue();
	}

	@Override
	public void setValueObject(String val) throws IllegalArgumentException {
		// Unlike the boolean and long proxies, a null argument here clears the value to an empty
		// string.
		if(val == null){
			this.setValue("");
		} else if(val instanceof String){
			this.setValue(val);
		} else {
			throw new IllegalArgumentException(this.getName() + ": invalid value assigned");
		}
	}
}
