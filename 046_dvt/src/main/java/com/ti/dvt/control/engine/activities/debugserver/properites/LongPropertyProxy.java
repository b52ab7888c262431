/*
 * Adapts a debug-server integer property to the engine's long proxy. The value, the allowed values
 * and the range are passed through from the delegate. A delegate of another type reads as 0,
 * ignores writes and gives null lists.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IIntegerProperty;
import com.ti.dvt.control.engine.types.properties.ILongPropertyProxy;
import com.ti.dvt.control.engine.types.properties.util.Pair;

import java.util.ArrayList;

public class LongPropertyProxy extends PropertyProxy implements ILongPropertyProxy {

	public LongPropertyProxy(IIntegerProperty prop) {
		super(prop);
	}

	public long getValue() {
		if(propertyDelegate instanceof IIntegerProperty){
			return (((IIntegerProperty)propertyDelegate).getValue());
		}
		return 0;
	}

	public void setValue(long val) {
		if(propertyDelegate instanceof IIntegerProperty){
			((IIntegerProperty)propertyDelegate).setValue(val);
		}
	}

	public long[] getAllowedValues() {
		if(propertyDelegate instanceof IIntegerProperty){
			return ((IIntegerProperty)propertyDelegate).getAllowedValues();
		}
		return null;
	}

	/**
	 * Wraps the delegate's single min/max range in a one-element list; for example, a range of 0
	 * to 255 becomes [(0, 255)].
	 */
	public ArrayList<Pair<Long, Long>> getAllowedRange() {
		if(propertyDelegate instanceof IIntegerProperty){
			IIntegerProperty.IntegerValueRange l_range = ((IIntegerProperty)propertyDelegate).getAllowedRange();
			ArrayList<Pair<Long,Long>> a_range = new ArrayList<Pair<Long, Long>>();
			a_range.add(new Pair<Long, Long>(l_range.getMinimumValue(), l_range.getMaximumValue()));
			return a_range;

		}
		return null;
	}

	@Override
	public Long getValueObject() {
		// Boxes the current value, so a delegate of another type gives 0.
		return new Long(getValue());
	}

	@Override
	public void setValueObject(Long val) throws IllegalArgumentException {
		// The value is unboxed for setValue, and a null argument leaves the property unchanged.
		if(val instanceof Long){
			this.setValue(val);
		}else if(val != null)
			throw new IllegalArgumentException(this.getName() + ": invalid value assigned");
	}

}
