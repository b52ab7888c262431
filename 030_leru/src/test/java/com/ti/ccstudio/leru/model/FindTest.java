package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.leru.InPlatform;

/**
 * Find in the Registers view searches the selected CPU's registers for the name entered in its
 * dialog and lists the matches, named with their group: one for "PC", selected at once, so its
 * details (the group) and its status show before the list is clicked.
 */
public class FindTest {

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void listsTheMatchingRegister() throws Throwable {
		String shown = (String) InPlatform.call("com.ti.ccstudio.leru.tests.SessionScenarios", "findRegister",
				InPlatform.targetConfig());
		// Only the part from "|Matching items:" on is compared. The last field is the dialog's
		// first table row, the match named with its group.
		assertEquals("|Matching items:|1 items|Core Registers|OK|PC - Core Registers",
				shown.substring(shown.indexOf("|Matching items:")));
	}
}
