/*
 * Parses two expressions against a format with a numeric Time and a text Task, then evaluates them
 * on one record that is changed between calls. One is a boolean filter that combines a numeric
 * comparison with a string equality, and the other is an arithmetic derived value.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;

/**
 * The expression language of filters and derived fields, over the fields of a record.
 */
public class ExpressionTest {

	@Test
	public void filterExpressionOverRecord() throws Exception {
		ChannelDescriptor fmt = new ChannelDescriptor("log");
		fmt.addField("Time", ULong.class);
		fmt.addField("Task", Label.class);
		IDataField[] record = fmt.createRecord();

		ExpressionParser filter = new ExpressionParser();
		filter.setExpression("Time > 100 && Task == \"rx\"");
		// The expression is parsed against fmt, so the names Time and Task are matched to the
		// record's fields.
		filter.parseExpression(fmt, null);

		((ULong) record[0]).setLong(150);
		((Label) record[1]).setText("rx");
		assertTrue(((BooleanFlag) filter.evaluate(record)).getFlag());
		((Label) record[1]).setText("tx");
		// Only Task changed and Time 150 still exceeds 100, so the false result comes from the
		// string test.
		assertFalse(((BooleanFlag) filter.evaluate(record)).getFlag());

		ExpressionParser derived = new ExpressionParser();
		derived.setExpression("Time * 2 + 1");
		derived.parseExpression(fmt, null);
		// Time is still 150, so 150 * 2 + 1 gives 301, which also shows that multiplication binds
		// tighter than addition.
		assertEquals(301, ((com.ti.dvt.datamodel.core.Numeric) derived.evaluate(record)).longValue());
	}
}
