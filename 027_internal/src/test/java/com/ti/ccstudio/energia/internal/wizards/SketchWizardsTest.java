/*
 * Builds a fake installation in a temporary folder, starts a workbench once for the class and
 * drives the new-sketch and import-sketch wizards through a scenario class called inside the
 * platform. The installation's compiler is a shell wrapper around this machine's gcc that reports
 * 12.2.0, so project settings record GNU_12.2.0. Each test reads the scenario's result: a leading
 * true or false for whether the wizard finished, then each workspace project's name after a space.
 * It then checks files under target/osgi/workspace.
 */
package com.ti.ccstudio.energia.internal.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * New Energia Sketch and Import Energia Sketch in the workbench of the program's bundles, on an
 * Energia installation made here: an msp430 target whose board names the custom MSP430 device,
 * a core, and the installation's MSP430 GNU tools (this machine's gcc, answering as gcc 12).
 * Each makes the sketch's project and the board's core library project, built with that gcc.
 */
public class SketchWizardsTest {

	/**
	 * As a class rule, JUnit creates this folder before startWorkbench and deletes it after the
	 * last test; it holds the installation and the sketches that are imported.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in startWorkbench and passed as the installation folder to every scenario run.
	 */
	private static File energia;

	private static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension></plugin>";

	/**
	 * Parent folders are created first so that nested paths such as hardware/msp430/boards.txt
	 * take one call. The file is returned so callers can make it executable or pass its path.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		// Asks the shell for gcc on the PATH; with none the output is empty and Assume skips the
		// whole class instead of failing it.
		Process which = new ProcessBuilder("sh", "-c", "command -v gcc").start();
		String gcc = new String(which.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		Assume.assumeTrue(!gcc.isEmpty());
		energia = tmp.newFolder("energia");
		assertTrue(write(energia, "energia", "#!/bin/sh\n").setExecutable(true));
		// The board key prefix lp matches the lp_ prefix of the project names the tests expect,
		// such as lp_core, lp_Ping and lp_Pong.
		write(energia, "hardware/msp430/boards.txt", "lp.name=LaunchPad w/ CustomMSP430\nlp.build.mcu=custommsp430\n"
				+ "lp.build.f_cpu=16000000L\nlp.build.core=msp430\n");
		write(energia, "hardware/msp430/cores/msp430/Energia.h", "void setup(void);\nvoid loop(void);\n");
		write(energia, "hardware/msp430/cores/msp430/main.cpp", "#include \"Energia.h\"\nint main() { setup(); loop(); }\n");
		// two libraries whose headers include each other
		write(energia, "hardware/msp430/libraries/Ping/Ping.h", "#include <Pong.h>\n");
		write(energia, "hardware/msp430/libraries/Pong/Pong.h", "#include <Ping.h>\n");
		File bin = new File(energia, "hardware/tools/msp430/bin");
		// Answers -dumpversion with 12.2.0 and hands every other argument list to the real gcc, so
		// builds compile while the tool reports version 12.
		assertTrue(write(bin, "msp430-gcc", "#!/bin/sh\n[ \"$1\" = -dumpversion ] && echo 12.2.0 && exit 0\nexec " + gcc
				+ " \"$@\"\n").setExecutable(true));
		Files.createSymbolicLink(new File(bin, "msp430-ar").toPath(), new File("/usr/bin/ar").toPath());

		// Points the user home at target/home so per-user files the platform writes stay under the
		// build folder.
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		Equinox.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.workbench", TEST_PLUGIN,
				"com.ti.ccstudio.energia.tests.workbench", "com.ti.ccstudio.ui.product", true);
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
	}

	/**
	 * Every scenario receives the installation path, the wizard id and the text for the page's
	 * first field.
	 */
	private static String run(String wizardId, String text) throws Throwable {
		return (String) Equinox.call("com.ti.ccstudio.energia.internal.tests.SketchWizardScenarios", "run",
				energia.getPath(), wizardId, text);
	}

	/**
	 * Reads the project's .ccsproject file, where the compiler version is recorded.
	 */
	private static String settings(String project) throws Exception {
		return new String(Files.readAllBytes(new File("target/osgi/workspace/" + project + "/.ccsproject").toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void newSketchMakesAProject() throws Throwable {
		String result = run("com.ti.ccstudio.energia.newSketchWizard", "sk1");

		// For sk1 the result starts with true and includes " sk1" and " lp_core"; the whole string
		// is the failure message.
		assertTrue(result, result.startsWith("true") && result.contains(" sk1") && result.contains(" lp_core"));
		assertTrue(new File("target/osgi/workspace/sk1/sk1.cpp").isFile());
		assertTrue(settings("sk1").contains("<codegenToolVersion value=\"GNU_12.2.0\"/>"));
	}

	@Test
	public void importedSketchBecomesAProject() throws Throwable {
		File sketch = write(tmp.getRoot(), "Blink/Blink.ino", "int led;\nvoid setup() { led = 1; }\nvoid loop() { led++; }\n");

		String result = run("com.ti.ccstudio.energia.importSketchWizard", sketch.getPath());

		assertTrue(result, result.startsWith("true") && result.contains(" Blink"));
		String cpp = new String(Files.readAllBytes(new File("target/osgi/workspace/Blink/Blink.cpp").toPath()),
				StandardCharsets.UTF_8);
		// The generated source must start with the core header's include and prototypes for setup
		// and loop, ahead of the sketch's own code.
		assertTrue(cpp, cpp.startsWith("#include \"Energia.h\"\nvoid setup();\nvoid loop();\n"));
		assertEquals(true, settings("Blink").contains("<codegenToolVersion value=\"GNU_12.2.0\"/>"));
	}

	@Test
	public void sketchOfLibrariesThatIncludeEachOtherIsImported() throws Throwable {
		File sketch = write(tmp.getRoot(), "Rally/Rally.ino", "#include <Ping.h>\nvoid setup() {}\nvoid loop() {}\n");

		String result = run("com.ti.ccstudio.energia.importSketchWizard", sketch.getPath());

		// Ping.h includes Pong.h and Pong.h includes Ping.h, so this passes only if the import
		// finishes despite the cycle and still makes a project for each library.
		assertTrue(result, result.startsWith("true") && result.contains(" Rally") && result.contains(" lp_Ping")
				&& result.contains(" lp_Pong"));
	}
}
