package com.ti.ccstudio.scripting.console.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.console.InPlatform;

/**
 * The Scripting Console view of the workbench: it starts its Rhino adapter, evaluates typed
 * JavaScript and commands and shows the result, recalls the last line from its history, stops a
 * running script on Ctrl+Z and clears itself with its toolbar action.
 */
public class ConsoleViewTest {

	private static final String SCENARIO = "com.ti.ccstudio.scripting.console.tests.ConsoleScenario"; //$NON-NLS-1$

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	@Test
	public void typedJavaScriptIsEvaluatedAndShown() throws Throwable {
		String shown = (String) InPlatform.call(SCENARIO, "open");
		// "(Completed)" appears once the Rhino adapter has initialized.
		assertTrue(shown, shown.contains("(Completed)"));
		assertEquals("42.0", InPlatform.call(SCENARIO, "type", "6 * 7"));
		// a function of the service's command file, typed in the console's command syntax
		assertEquals("reset at 4161536", InPlatform.call(SCENARIO, "type", "boardReset"));

		// withoutEcho trims the result, so the trailing prompt "js:> " ends as "js:>".
		assertEquals("Execution interrupted!\njs:>", InPlatform.call(SCENARIO, "typeEndlessLoopAndInterrupt"));
		assertEquals("2.0", InPlatform.call(SCENARIO, "type", "1 + 1"));
		String repeated = (String) InPlatform.call(SCENARIO, "repeatLast");
		// repeatLast types an empty line, so the recalled echo is not stripped and only the ending
		// is checked.
		assertTrue(repeated, repeated.endsWith("2.0"));

		// Open Command File asks for the file in a native dialog: only its place in the toolbar is checked
		assertEquals(Boolean.TRUE, InPlatform.call(SCENARIO, "hasViewAction", "com.ti.ccstudio.scripting.console.loadCmdFile"));
		InPlatform.call(SCENARIO, "runViewAction", "com.ti.ccstudio.scripting.console.clearConsole");
		// waitForEmpty returns false rather than throwing when the console is not cleared within
		// 30 s.
		assertEquals(Boolean.TRUE, InPlatform.call(SCENARIO, "waitForEmpty"));
	}

	/** Tab on a word that names nothing completes nothing, and the console goes on reading the line */
	@Test
	public void completingAnUnknownWordKeepsTheConsoleReading() throws Throwable {
		InPlatform.call(SCENARIO, "open");
		// No Enter is pressed, so type cannot be used here. Tab asks for completion, and waitFor
		// only checks that the word is still shown.
		InPlatform.call(SCENARIO, "press", "zzq\t");
		InPlatform.call(SCENARIO, "waitFor", "zzq");
		// This ends the same line as "zzq = 5", and the assignment shows its value, "5.0".
		assertEquals("5.0", InPlatform.call(SCENARIO, "type", " = 5"));
	}
}
