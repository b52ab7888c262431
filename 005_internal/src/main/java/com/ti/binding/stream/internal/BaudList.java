/*
 * A bind value for a baud list that holds the caller's initial value and adds nothing to
 * AbstractBindValue.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;

public class BaudList extends AbstractBindValue {
	public BaudList(AbstractBindFactory model, Object initialValue) {
		super(model, initialValue);
	}
}
