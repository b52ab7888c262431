package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * The Number Format menu of the Registers view offers the floating and signed formats; the one
 * chosen becomes the view's format and shows checked. The context menus offer Number Format only
 * where a debug session's view model is, and show whole without one; a register's Number Format
 * menu offers the platform's formats and the added ones, and the format chosen shows at once. The
 * Registers view's menu holds the view's commands and its Number Format menu; the Expressions
 * view's Number Format shows at once.
 */
public class FormatsContributionTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void chosenFormatBecomesTheViews() throws Throwable {
		// The menu's items, then the view's CurrentNumericStyle after choosing Signed Int, then
		// the item checked when the menu is filled again.
		assertEquals("Float Scientific,Float Real,Signed Int; Signed Int; Signed Int",
				InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios", "numberFormats",
				InPlatform.targetConfig()));
	}

	@Test
	public void numberFormatMenuOnlyWithAViewModel() throws Throwable {
		// The scenario joins its five results with " / "; a format name must never contain that
		// separator.
		String[] menus = ((String) InPlatform.call("com.ti.ccstudio.leru.tests.ViewScenarios", "numberFormatMenus",
				InPlatform.targetConfig())).split(" / ");
		assertTrue(menus[0], menus[0].contains("Remove") && menus[0].contains("Edit Watch Expression"));
		assertFalse(menus[0], menus[0].contains("Number Format,"));
		assertTrue(menus[1], menus[1].contains("Number Format,"));
		assertEquals("Natural,Hex,Decimal,Octal,Binary,String,Float Scientific,Float Real,Signed Int", menus[2]);
		// 256 is the PC at the entry point 0x100, written in decimal.
		assertEquals("256", menus[3]);
		assertTrue(menus[4], menus[4].contains("Number Format,Export...,Import...,Continuous Refresh Interval...")
				&& menus[4].contains("Layout"));
	}

	@Test
	public void expressionsViewFormatShowsAtOnce() throws Throwable {
		// 0x100 in Binary is 100000000, nine digits.
		assertEquals("PC|int|100000000|", InPlatform.call("com.ti.ccstudio.leru.tests.ExpressionScenarios",
				"viewNumberFormat", InPlatform.targetConfig()));
	}
}
