/*
 * Checks the argument handling of several headless applications without starting a workspace.
 * parse calls the parseArguments method by reflection; each test then asks processArguments
 * whether the required options are present and reads values back through getFlagArg, getSetArg and
 * getStringArg. Most tests pair an incomplete command line, which processArguments rejects, with a
 * complete one that it accepts.
 */
package com.ti.ccstudio.apps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.apps.internal.project.Build;
import com.ti.ccstudio.apps.internal.project.Create_StdMake;
import com.ti.ccstudio.apps.internal.project.Import;
import com.ti.ccstudio.apps.internal.project.LegacyImport;
import com.ti.ccstudio.apps.internal.util.CreateTargetConfiguration;
import com.ti.ccstudio.apps.internal.util.Inspect;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command lines of the headless applications, parsed and processed as the application's
 * start does before it touches the workspace. Running a job itself needs the running platform
 * (workspace, device model, target database): project.ProjectAppsTest runs the project
 * applications there, and the README runs them through product/start.sh.
 */
public class HeadlessAppsArgumentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Parses the command line into the application, as start() does. */
	private static BaseHeadlessApp parse(BaseHeadlessApp app, String... args) throws Exception {
		Method m = BaseHeadlessApp.class.getDeclaredMethod("parseArguments", String[].class, File.class);
		m.setAccessible(true);
		// parseArguments must itself return true for every command line here, with null passed for
		// its File parameter; rejections are expected only from processArguments.
		assertTrue((Boolean) m.invoke(app, args, null));
		return app;
	}

	@Test
	public void projectCreateStdMakeTakesAName() throws Exception {
		// The name alone is enough for processArguments to accept the command line.
		assertTrue(parse(new Create_StdMake(), "-ccs.name", "mk1", "-ccs.overwrite", "keep").processArguments());
	}

	@Test
	public void projectImportTakesALocation() throws Exception {
		// The flag alone parses but is rejected, because no location is given.
		assertFalse(parse(new Import(), "-ccs.copyIntoWorkspace").processArguments());
		BaseHeadlessApp app = parse(new Import(), "-ccs.location", tmp.getRoot().getPath(), "-ccs.copyIntoWorkspace");
		assertTrue(app.processArguments());
		assertTrue(app.getFlagArg("-ccs.copyIntoWorkspace"));
	}

	@Test
	public void legacyProjectImportNeedsAPjtFile() throws Exception {
		assertFalse(parse(new LegacyImport(), "-ccs.copyIntoWorkspace").processArguments());
		assertTrue(parse(new LegacyImport(), "-ccs.pjtFile", "/tmp/old.pjt").processArguments());
	}

	@Test
	public void projectBuildTakesProjectsOrTheWorkspace() throws Exception {
		// A build type alone names nothing to build.
		assertFalse(parse(new Build(), "-ccs.buildType", "full").processArguments());
		assertTrue(parse(new Build(), "-ccs.workspace").processArguments());
		// -ccs.projects takes every following token up to the next option, kept in order in a
		// LinkedHashSet.
		BaseHeadlessApp app = parse(new Build(), "-ccs.projects", "a", "b", "-ccs.buildType", "full");
		assertTrue(app.processArguments());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("a", "b")), app.getSetArg("-ccs.projects"));
		assertEquals("full", app.getStringArg("-ccs.buildType"));
	}

	@Test
	public void createTargetConfigurationNeedsADevice() throws Exception {
		// A connection without a device is rejected.
		assertFalse(parse(new CreateTargetConfiguration(), "-ccs.connection", "TI MSP430 USB1").processArguments());
		BaseHeadlessApp app = parse(new CreateTargetConfiguration(), "-ccs.device", "MSP430F5529",
				"-ccs.connection", "TI MSP430 USB1", "-ccs.saveAs", "/tmp/f5529.ccxml");
		assertTrue(app.processArguments());
		assertEquals("TI MSP430 USB1", app.getStringArg("-ccs.connection"));
	}

	@Test
	public void inspectNeedsSomethingToReport() throws Exception {
		// An empty command line parses but gives Inspect nothing to report.
		assertFalse(parse(new Inspect()).processArguments());
		assertTrue(parse(new Inspect(), "-ccs.devices", "-ccs.devices:filterBy:family", "MSP430").processArguments());
	}

	@Test
	public void argumentsAreReadFromAnArgsFile() throws Exception {
		File argsFile = tmp.newFile("build.args");
		FileWriter w = new FileWriter(argsFile);
		// The comment line is dropped and each other line is split into tokens, as the exact set
		// p1, p2 shows.
		w.write("# the projects\n-ccs.projects p1 p2\n-ccs.buildType clean\n");
		w.close();
		BaseHeadlessApp app = parse(new Build(), "-ccs.args", argsFile.getPath());
		assertTrue(app.processArguments());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("p1", "p2")), app.getSetArg("-ccs.projects"));
		assertEquals("clean", app.getStringArg("-ccs.buildType"));
	}

	@Test
	public void aRepeatedDelimiterStartsAnotherRun() throws Exception {
		BaseHeadlessApp app = parse(new Import(), "-ccs.location", "/tmp/a", "-ccs.location", "/tmp/b", "-ccs.overwrite");
		// getPathArg is reached by reflection, like parseArguments.
		Method m = BaseHeadlessApp.class.getDeclaredMethod("getPathArg", String.class, boolean.class);
		// the last run holds the second location and the option that follows it
		assertEquals("/tmp/b", m.invoke(app, "-ccs.location", false).toString());
		// The flag after the second location still reads as set on the application.
		assertTrue(app.getFlagArg("-ccs.overwrite"));
	}
}
