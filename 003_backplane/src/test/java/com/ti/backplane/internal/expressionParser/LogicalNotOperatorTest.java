package com.ti.backplane.internal.expressionParser;

import static org.junit.Assert.assertEquals;

import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBindValue;

import org.junit.Test;

/**
 * A bindable value seen through the "!" operator: reads and writes are inverted, and a change of
 * the value reaches the operator's listeners.
 */
public class LogicalNotOperatorTest {

	@Test
	public void notInvertsReadsWritesAndPassesChangesOn() {
		final AbstractBindValue value = new AbstractBindValue(null, Boolean.TRUE);
		IUriValue operand = () -> value;
		IBindValue not = ((IUriValue) LogicalNotOperator.factory.create(operand)).getBindValue();
		assertEquals("!", LogicalNotOperator.factory.getOperator());
		// TRUE read through "!" is FALSE.
		assertEquals(Boolean.FALSE, not.getValue());

		final int[] changes = new int[1];
		// Adding the first listener is what starts listening to the operand.
		not.addChangedListener(callback -> changes[0]++);
		value.setValue(Boolean.FALSE, null);
		assertEquals(1, changes[0]);
		assertEquals(Boolean.TRUE, not.getValue());

		// Writing TRUE through "!" stores FALSE in the operand.
		not.setValue(Boolean.TRUE, null);
		assertEquals(Boolean.FALSE, value.getValue());
	}
}
