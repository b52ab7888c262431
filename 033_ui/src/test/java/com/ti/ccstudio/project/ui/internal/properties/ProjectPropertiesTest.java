package com.ti.ccstudio.project.ui.internal.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.ui.internal.wizards.project.NewCCSProjectWizardTest;
import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A GNU project that the New CCS Project wizard made, in the workbench: its build shows in the
 * Console view, flags edited on its compiler's page are stored by Apply and Close and shown again,
 * and its General page opens without an error.
 */
public class ProjectPropertiesTest {

	private static final String SCENARIOS = "com.ti.ccstudio.project.ui.tests.ProjectPropertiesScenarios";

	@BeforeClass
	public static void createProject() throws Throwable {
		Equinox.call("com.ti.ccstudio.project.ui.tests.ProjectWizardScenarios", "createProject",
				NewCCSProjectWizardTest.startWithGcc(), "props");
	}

	@Test
	public void buildShowsTheCompilerInTheConsoleView() throws Throwable {
		String console = (String) Equinox.call(SCENARIOS, "buildIntoConsole", "props");

		assertTrue(console, console.contains("/tools/gnu/bin/arm-none-eabi-gcc\" -c"));
		assertTrue(console, console.contains("bad.c:3:") && console.contains("error:"));
	}

	@Test
	public void compilerFlagsAreStoredByApplyAndClose() throws Throwable {
		String shown = (String) Equinox.call(SCENARIOS, "editCompilerFlags", "props", "-O0 -g3 -DVERIFY=1");

		// -D is an option of the tool; -g3 is none, so it goes with the tool's additional flags
		String cproject = new String(Files.readAllBytes(new File("target/osgi/workspace/props/.cproject").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(cproject, cproject.contains("value=\"VERIFY=1\"") && cproject.contains("=-g3\""));
		assertEquals("-DVERIFY=1 -O0 -g3", shown);
	}

	@Test
	public void generalPageLogsNothing() throws Throwable {
		assertEquals("", Equinox.call(SCENARIOS, "openGeneralPage", "props"));
	}
}
