package com.ti.ccstudio.system.hotmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Scripts menu holds the GEL and JavaScript items scripts add, one per path and perspective; an
 * item added again moves to the end, and removing an all-perspective item for one perspective
 * only hides it there.
 */
public class UserScriptMenuTest {

	@Test
	public void gelAndScriptItemsAreKeptByPathAndPerspective() {
		UserScriptMenu menu = new UserScriptMenu();
		GELMenuCommand gel = new GELMenuCommand("Board/Reset", "Reset()");
		menu.addItem(gel, null);
		menu.addItem(new ScriptMenuCommand("/Board/Blink", "blink()"), "Debug");
		ScriptMenuCommand again = new ScriptMenuCommand("/Board/Blink", "blink(2)");
		menu.addItem(again, "Debug");
		// The GEL path gets a leading slash, and its last level becomes the label.
		assertEquals("/Board", gel.menuPath);
		assertEquals("Reset", gel.getLabel());
		// The second Blink replaces the first at the end. gel, added first, stays first.
		assertArrayEquals(new Object[] { gel, again }, menu.menuRegistry.values().toArray());

		menu.removeItem("Debug", "Board/Reset");
		menu.removeItem("Debug", "/Board/Blink");
		assertArrayEquals(new Object[] { gel }, menu.menuRegistry.values().toArray());
		// gel was added for all perspectives (null), so removing it for Debug only excludes it
		// there.
		assertTrue(gel.excludePerspective("Debug"));
		assertFalse(gel.excludePerspective("CCS Edit"));
	}
}
