package com.ti.dvt.ui.views.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A script's filter expression is checked before a view applies it: comparisons joined by
 * &amp;&amp; and || pass, any other part is named in the refusal.
 */
public class FilterExpressionHelperTest {

	@Test
	public void comparisonsPassAndAnyOtherPartIsRefused() {
		Object input = new Object();
		// Null means the expression passes; a refusal names the first part that is not a
		// comparison.
		assertNull(FilterExpressionHelper.expressionValidate("Task == idle && Time >= 0x10 || Core != 1", input));
		assertEquals("Not a comparison: Time", FilterExpressionHelper.expressionValidate("Task == idle && Time", input));
	}
}
