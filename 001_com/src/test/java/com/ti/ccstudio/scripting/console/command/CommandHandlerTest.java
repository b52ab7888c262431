package com.ti.ccstudio.scripting.console.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ti.ccstudio.scripting.console.InPlatform;

/**
 * The console's commands, typed into the view: loadJSFile with store keeps the file in the
 * preferences and the next console loads it again, as it loads the keyword file of loadKeyword;
 * execCmdFile types a file's commands into the console; unloadJSFile of an unknown file answers
 * with its own message and of a stored one forgets it.
 */
public class CommandHandlerTest {

	private static final String SCENARIO = "com.ti.ccstudio.scripting.console.tests.ConsoleScenario"; //$NON-NLS-1$

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	private static String type(String line) throws Throwable {
		return (String) InPlatform.call(SCENARIO, "type", line);
	}

	private static String preference(String key) throws Throwable {
		return (String) InPlatform.call(SCENARIO, "preference", key);
	}

	@Test
	public void commandsAndTheirStoredFiles() throws Throwable {
		File dir = new File(System.getProperty("console.test.dir"));
		File lib = new File(dir, "lib.js");
		Files.write(lib.toPath(), "function twice(x) { return 2 * x; }\n".getBytes("UTF-8"));
		File words = new File(dir, "words.txt");
		Files.write(words.toPath(), "boardReset twice\n".getBytes("UTF-8"));
		File cmds = new File(dir, "cmds.txt");
		Files.write(cmds.toPath(), "js:> var fromFile = twice(21)\nfromFile\n".getBytes("UTF-8"));
		InPlatform.call(SCENARIO, "open");

		// The path is quoted so a folder with spaces stays one argument. "true" stores the file in
		// the preferences, and a command that succeeds shows nothing.
		assertEquals("", type("loadJSFile \"" + lib + "\" true"));
		// Rhino numbers are doubles, so 2 * 4 shows as "8.0".
		assertEquals("8.0", type("twice(4)"));
		// The preference lists stored paths, each followed by ';'.
		assertEquals(lib + ";", preference(CommandHandler.USER_LOADED_COMMAND_PREFERENCE));
		assertEquals("", type("loadKeyword " + words));
		assertEquals(words + ";", preference(CommandHandler.USER_LOADED_DICTIONARY_PREFERENCE));

		type("execCmdFile \"" + cmds + "\"");
		// execCmdFile does not end at a prompt the way type expects. twice(21) gives 42, which
		// shows as "42.0" followed by the next prompt.
		InPlatform.call(SCENARIO, "waitFor", "42.0\njs:> ");

		// Only the end of the message is checked. Its text is the file error's message for the
		// missing file.
		assertTrue(type("unloadJSFile nosuch.js").contains("nosuch.js (The system cannot find the file specified)"));

		// the next console loads the stored file and keywords again
		InPlatform.call(SCENARIO, "close");
		// twice is removed from the shared scope, so the "10.0" below can only come from the
		// reopened console loading lib.js again.
		InPlatform.call(SCENARIO, "eval", "twice = undefined");
		InPlatform.call(SCENARIO, "open");
		assertEquals("10.0", type("twice(5)"));
		assertEquals(words + ";", preference(CommandHandler.USER_LOADED_DICTIONARY_PREFERENCE));

		assertEquals("", type("unloadJSFile \"" + lib + "\""));
		// Unloading the only stored file leaves the preference empty, not ";".
		assertEquals("", preference(CommandHandler.USER_LOADED_COMMAND_PREFERENCE));
	}

	/** In call syntax a comma and a space separate the arguments */
	@Test
	public void callSyntaxTakesCommaSeparatedArguments() throws Throwable {
		File lib = new File(System.getProperty("console.test.dir"), "thrice.js");
		Files.write(lib.toPath(), "function thrice(x) { return 3 * x; }\n".getBytes("UTF-8"));
		InPlatform.call(SCENARIO, "open");

		// In call syntax the path is unquoted and "false" keeps it out of the preferences.
		assertEquals("", type("loadJSFile(" + lib + ", false)"));
		assertEquals("6.0", type("thrice(2)"));
	}
}
