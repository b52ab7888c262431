package com.ti.ccstudio.project.ui.internal.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.ui.internal.wizards.project.NewCCSProjectWizardTest;
import com.ti.ccstudio.testsupport.Equinox;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A GNU project that the New CCS Project wizard made, in the workbench: its build shows in the
 * Console view, flags edited on its compiler's page are stored by Apply and Close and shown again,
 * its General page opens without an error, keeps what Apply stores and lists every variant that
 * the filter matches after quick typing, a project imported under its deleted name has its own
 * settings, and a compiler option's combo whose values have descriptions keeps its stored choice.
 */
public class ProjectPropertiesTest {

	private static final String SCENARIOS = "com.ti.ccstudio.project.ui.tests.ProjectPropertiesScenarios";
	private static final String WIZARD = "com.ti.ccstudio.project.ui.tests.ProjectWizardScenarios";

	@BeforeClass
	public static void createProject() throws Throwable {
		Equinox.call(WIZARD, "createProject", NewCCSProjectWizardTest.startWithGcc(), "props");
	}

	@Test
	public void buildShowsTheCompilerInTheConsoleView() throws Throwable {
		String console = (String) Equinox.call(SCENARIOS, "buildIntoConsole", "props");

		assertTrue(console, console.contains("/tools/gnu/bin/arm-none-eabi-gcc\" -c"));
		assertTrue(console, console.contains("bad.c:3:") && console.contains("error:"));
	}

	@Test
	public void compilerFlagsAreStoredByApplyAndClose() throws Throwable {
		String shown = (String) Equinox.call(SCENARIOS, "editCompilerFlags", "props", "-O2 -g3 -DVERIFY=1");

		// -D and -O are options of the tool; -g3 is none, so it goes with the tool's additional flags
		String cproject = cproject("props");
		assertTrue(cproject, cproject.contains("value=\"VERIFY=1\"") && cproject.contains("=-g3\"")
				&& cproject.contains("OPTIMIZATION_LEVEL.2\""));
		assertEquals("-DVERIFY=1 -O2 -g3", shown);
	}

	@Test
	public void defineTakenOutOfTheFlagsIsRemoved() throws Throwable {
		Equinox.call(SCENARIOS, "editCompilerFlags", "props", "-DGONE=1 -O2");
		String shown = (String) Equinox.call(SCENARIOS, "editCompilerFlags", "props", "-O2");

		String cproject = cproject("props");
		assertTrue(cproject, !cproject.contains("GONE") && !cproject.contains("value=\"!\""));
		assertEquals("-O2", shown);
	}

	@Test
	public void editedFlagsAreUsedByTheNextBuildProject() throws Throwable {
		Equinox.call(WIZARD, "createProject", NewCCSProjectWizardTest.startWithGcc(), "rebuilt");
		String built = (String) Equinox.call(SCENARIOS, "buildObjectTime", "rebuilt");
		Equinox.call(SCENARIOS, "editCompilerFlags", "rebuilt", "-O2");

		String rebuilt = (String) Equinox.call(SCENARIOS, "buildObjectTime", "rebuilt");
		assertTrue(built + " " + rebuilt, built != null && !built.equals(rebuilt));
		assertEquals(rebuilt, Equinox.call(SCENARIOS, "buildObjectTime", "rebuilt"));
	}

	@Test
	public void compilerFlagsOfTheNextDialogAreStored() throws Throwable {
		Equinox.call(SCENARIOS, "editCompilerFlagsInTwoDialogs", "props", "-O1", "-O3");

		assertTrue(cproject("props").contains("OPTIMIZATION_LEVEL.3\""));
	}

	@Test
	public void flagsChangedAfterAnApplyAreStoredByApplyAndClose() throws Throwable {
		Equinox.call(SCENARIOS, "applyThenEditCompilerFlags", "props", "-O1");

		assertTrue(cproject("props").contains("OPTIMIZATION_LEVEL.1\""));
	}

	@Test
	public void generalPageChangeKeptByApplySurvivesCancel() throws Throwable {
		Equinox.call(SCENARIOS, "applyBigEndianThenCancel", "props");

		assertTrue(cproject("props").contains("DEVICE_ENDIANNESS=big"));
	}

	@Test
	public void projectImportedUnderADeletedOnesNameHasItsOwnSettings() throws Throwable {
		Equinox.call(WIZARD, "createProject", NewCCSProjectWizardTest.startWithGcc(), "gw1");
		Path workspace = Paths.get("target/osgi/workspace/gw1"), other = Paths.get("target/osgi/other/gw1");
		Files.createDirectories(other.getParent());
		for (Path p : (Iterable<Path>) Files.walk(workspace).filter(p -> !p.toString().contains("Debug"))::iterator) {
			Files.copy(p, other.resolve(workspace.relativize(p)));
		}
		Equinox.call(SCENARIOS, "editCompilerFlags", "gw1", "-O2");

		assertEquals("-O0", Equinox.call(SCENARIOS, "replaceProject", "gw1", other.toAbsolutePath().toString()));
	}

	@Test
	public void variantFilterWidenedWhileTypingShowsAllItsVariants() throws Throwable {
		// ARM7 leaves the Generic ARM7 Device; ARM brings back those of ARM9 and ARM11
		assertEquals("1, 3", Equinox.call(SCENARIOS, "filterVariants", "props", "ARM7", new String[] { "ARM7x", "ARM" }));
	}

	@Test
	public void storedChoiceOfADescribedCompilerOptionIsKept() throws Throwable {
		assertEquals("O2", Equinox.call(SCENARIOS, "storeDescribedComboChoice", "O2"));
	}

	private static String cproject(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/osgi/workspace", name, ".cproject")), StandardCharsets.UTF_8);
	}

	@Test
	public void generalPageLogsNothing() throws Throwable {
		assertEquals("", Equinox.call(SCENARIOS, "openGeneralPage", "props"));
	}
}
