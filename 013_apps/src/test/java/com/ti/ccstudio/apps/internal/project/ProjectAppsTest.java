/*
 * Runs each project command-line application of the IDE inside a started platform, through `run`,
 * and checks the files and messages it leaves. The projects land in the platform's workspace, and
 * each test reads them back from there. Most tests first run the initialize application on a fake
 * compiler install from `compilerInstall`, so that project creation can find tool version 5.2.5.
 * Class setup writes a GNU build definition when gcc is on the path, and the gcc test depends on
 * that definition.
 */
package com.ti.ccstudio.apps.internal.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project applications, run in the platform as the program runs them with -application: the
 * application's extension creates it and it starts with the command line's arguments.
 */
public class ProjectAppsTest {

	/**
	 * A fresh folder for each test holds the fake installs, sources, specs and copies, so tests
	 * don't see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// the user's folder (target configurations, device caches) is the test's own; the test
		// bundle contributes an ARM device to the device model and a folder of build definitions,
		// which gets the definition of this machine's GNU tools before the build model reads it
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		// The inline plugin.xml points the device contribution at the folder "devices" and the
		// TMS470 build-definition contribution at the folder "gnu", which is where `gnuDefinition`
		// writes its file.
		Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.core.resources,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.cdt.managedbuilder.core,org.eclipse.cdt.managedbuilder.ui,"
				+ "com.ti.common.project.core,com.ti.ccstudio.project.ui",
				"<?xml version=\"1.0\"?><plugin><extension point=\"com.ti.ccstudio.project.core.deviceDefinitionContributions\">"
						+ "<xmlRepository location=\"devices\"/></extension>"
						+ "<extension point=\"com.ti.ccstudio.project.core.buildDefinitionContributions\">"
						+ "<buildDefinitions isaFamily=\"TMS470\" location=\"gnu\"/></extension></plugin>", null, null, true);
		// Without gcc no GNU definition is written, and the gcc test then skips itself through its
		// own `hasGcc` check.
		if (hasGcc()) {
			gnuDefinition();
		}
	}

	private static boolean hasGcc() {
		try {
			// A missing gcc makes `start` throw, and any exception or non-zero exit gives false.
			return new ProcessBuilder("gcc", "--version").start().waitFor() == 0;
		} catch (Exception x) {
			return false;
		}
	}

	/** @return the version of this machine's gcc as the GNU tool discovery reads it, major.minor */
	private static String gccVersion() throws Exception {
		Process p = new ProcessBuilder("gcc", "-dumpversion").start();
		// The output is read to its end before `waitFor`. Worked examples: "12.2.0" splits to [12,
		// 2, 0] and gives "12.2", and a bare "12" gives "12.0".
		String[] v = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split("\\.");
		p.waitFor();
		return v[0] + '.' + (v.length > 1 ? v[1] : "0");
	}

	/**
	 * Writes the build definition of the GNU tools of this machine's gcc version into the test
	 * bundle's contribution folder: tool-chains whose compiler and linker run gcc.
	 */
	private static void gnuDefinition() throws Exception {
		// With gcc 12.2 the id is "TMS470_GNU_12.2". `p` is the prefix of every tool and
		// tool-chain id in the file.
		String id = "TMS470_GNU_" + gccVersion();
		String p = "com.ti.ccstudio.buildDefinitions." + id;
		StringBuilder chains = new StringBuilder();
		// Debug and Release each get an abstract tool-chain, with a compiler and a linker tool
		// that derive from the shared compilerID and linkerID tools defined below.
		for (String kind : new String[] { "Debug", "Release" }) {
			chains.append("<toolChain id=\"" + p + ".exe." + kind + "Toolchain\" name=\"GNU\" isAbstract=\"true\""
					+ " superClass=\"com.ti.ccstudio.buildDefinitions.core.baseToolchain\">"
					+ "<tool id=\"" + p + ".exe.compiler" + kind + "\" superClass=\"" + p + ".compilerID\"/>"
					+ "<tool id=\"" + p + ".exe.linker" + kind + "\" superClass=\"" + p + ".linkerID\"/></toolChain>");
		}
		// This is the bundle's "gnu" folder, the location named by the buildDefinitions
		// contribution in `startPlatform`.
		File dir = new File("target/osgi/bundles/com.ti.ccstudio.apps.tests/gnu");
		dir.mkdirs();
		// Both tools run the path in `${CG_TOOL_GCC}`, quoted with &quot; so that a path with
		// spaces stays one word. Only the compiler gets the -I include-path option.
		Files.write(new File(dir, id + ".xml").toPath(), ("<?xml version=\"1.0\"?><?eclipse version=\"3.0\"?><plugin>"
				+ "<extension id=\"" + id + "\" point=\"org.eclipse.cdt.managedbuilder.core.buildDefinitions\">"
				+ "<managedBuildRevision fileVersion=\"4.0.0\"/>"
				+ "<tool id=\"" + p + ".compilerID\" superClass=\"com.ti.ccstudio.buildDefinitions.baseCompilerTool\""
				+ " isAbstract=\"true\" name=\"GNU Compiler\" command=\"&quot;${CG_TOOL_GCC}&quot; -c\" outputFlag=\"-o\">"
				+ "<option id=\"" + p + ".compilerID.INCLUDE_PATH\" name=\"Include\" command=\"-I\" valueType=\"includePath\"/></tool>"
				+ "<tool id=\"" + p + ".linkerID\" superClass=\"com.ti.ccstudio.buildDefinitions.baseLinkerTool\""
				+ " isAbstract=\"true\" name=\"GNU Linker\" command=\"&quot;${CG_TOOL_GCC}&quot;\" outputFlag=\"-o\"/>"
				+ chains + "</extension></plugin>").getBytes(StandardCharsets.UTF_8));
	}

	/** @return the exit value, a new line, then what the application printed */
	static String run(String appId, String... args) throws Throwable {
		// The result begins with the exit value and a newline, so "0\n" at the start means the
		// application returned 0.
		return (String) Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "run", appId, args);
	}

	private static File workspace() {
		// Created and imported projects are read back from this folder by their project names.
		return new File("target/osgi/workspace").getAbsoluteFile();
	}

	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creating the parents lets names such as "bin/armcl" or "src/main.c" be written in one
		// call. An existing file is overwritten.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * A code generation tool install as the discovery finds it: bin/armcl answers its revision and
	 * writes the files it is asked for, and options.xml describes the compiler's and the linker's
	 * options.
	 */
	private File compilerInstall() throws Exception {
		// The install sits at tools/arm_5.2.5, and the method returns the tools folder, since the
		// discovery path names the folder above the installs.
		File install = tmp.newFolder("tools", "arm_5.2.5");
		// compiling writes the object file, linking the -o file
		File cl = write(install, "bin/armcl", "#!/bin/sh\n[ \"$1\" = --compiler_revision ] && echo 5.2.5 && exit 0\n"
				+ "for a; do case \"$a\" in -o*) out=\"${a#-o}\";; *.obj) [ -z \"$obj\" ] && obj=\"$a\";; esac; done\n"
				+ "echo \"$*\" > \"${out:-$obj}\"\n");
		// The discovery runs armcl to read its revision, so the script must be executable.
		assertTrue(cl.setExecutable(true));
		// The compiler gets SYMDEBUG (alias -g) and INCLUDE_PATH under General, and the linker
		// gets OUTPUT_FILE under Basic.
		write(install, "options.xml", "<?xml version=\"1.0\"?><TOOLS>\n"
				+ "<TOOL><TAG>Compiler</TAG><TOOLNAME>ARM Compiler</TOOLNAME><DEFINITIONS>"
				+ "<OPTION tag=\"SYMDEBUG\"><NAME>--symdebug:dwarf</NAME><ALIAS>-g</ALIAS><TIP>Debug</TIP><TYPE>gui</TYPE></OPTION>"
				+ "<OPTION tag=\"INCLUDE_PATH\"><NAME>--include_path</NAME><ALIAS>-I</ALIAS><TIP>Include</TIP><TYPE>gui</TYPE>"
				+ "<ARG><TYPE>STRING</TYPE><STATUS>required</STATUS><DESCRIPTION>dir</DESCRIPTION></ARG></OPTION>"
				+ "</DEFINITIONS><CATEGORY tag=\"GENERAL\"><NAME>General:</NAME><MEMBER>SYMDEBUG</MEMBER><MEMBER>INCLUDE_PATH</MEMBER></CATEGORY></TOOL>"
				+ "\n<TOOL><TAG>Linker</TAG><TOOLNAME>ARM Linker</TOOLNAME><DEFINITIONS>"
				+ "<OPTION tag=\"OUTPUT_FILE\"><NAME>--output_file</NAME><ALIAS>-o</ALIAS><TIP>Output</TIP><TYPE>gui</TYPE>"
				+ "<ARG><TYPE>STRING</TYPE><STATUS>required</STATUS><DESCRIPTION>file</DESCRIPTION></ARG></OPTION>"
				+ "</DEFINITIONS><CATEGORY tag=\"BASIC\"><NAME>Basic:</NAME><MEMBER>OUTPUT_FILE</MEMBER></CATEGORY></TOOL>"
				+ "\n</TOOLS>");
		return install.getParentFile();
	}

	@Test
	public void projectIsCreatedForADeviceWithTheDiscoveredCompilerAndItsOptions() throws Throwable {
		// the IDE's initialization (043's application with this part's participant) adds the tools
		// folder to the discovery path
		String init = run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", compilerInstall().getPath());
		assertTrue(init, init.startsWith("0\n"));

		// The option text "-g" is given by its alias, and the project file must show it as the
		// SYMDEBUG option.
		String out = run("com.ti.ccstudio.apps.projectCreate", "-ccs.name", "p1", "-ccs.device", "test.arm9",
				"-ccs.cgtVersion", "5.2.5", "-ccs.setCompilerOptions", "-g");

		assertTrue(out, out.startsWith("0\n") && !out.contains("ERROR"));
		File project = new File(workspace(), "p1");
		String settings = new String(Files.readAllBytes(new File(project, ".ccsproject").toPath()), StandardCharsets.UTF_8);
		assertTrue(settings, settings.contains("<codegenToolVersion value=\"5.2.5\"/>"));
		String cproject = new String(Files.readAllBytes(new File(project, ".cproject").toPath()), StandardCharsets.UTF_8);
		// Version 5.2.5 is checked against the TMS470_5.2 compiler definition. "(?s)" lets ".*"
		// run across the file's newlines.
		assertTrue(cproject, cproject.matches("(?s).*superClass=\"com.ti.ccstudio.buildDefinitions.TMS470_5.2.compilerID.SYMDEBUG\""
				+ " value=\"true\".*"));
	}

	@Test
	public void fileLinkedThroughAPathVariableOfTheProjectSpecIsFound() throws Throwable {
		run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", compilerInstall().getPath());
		File source = write(tmp.getRoot(), "src/main.c", "int main(void) { return 0; }\n");
		// SRCDIR is a project-scoped path variable, and main.c is linked through it, not copied.
		File spec = write(tmp.getRoot(), "l1.projectspec", "<projectSpec><project name=\"l1\" device=\"test.arm9\""
				+ " cgtVersion=\"5.2.5\"><pathVariable name=\"SRCDIR\" path=\"" + source.getParent() + "\" scope=\"project\"/>"
				+ "<file path=\"${SRCDIR}/main.c\" action=\"link\"/></project></projectSpec>");

		String out = run("com.ti.ccstudio.apps.projectCreate", "-ccs.projectSpec", spec.getPath());

		assertTrue(out, out.startsWith("0\n"));
		// Both sides are canonical, so the link must resolve to the real source file and not to a
		// path under the project.
		assertEquals(source.getCanonicalPath(), Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "location", "l1/main.c"));
	}

	@Test
	public void unavailableToolVersionIsNamedAndTheAvailableOnesListed() throws Throwable {
		run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", compilerInstall().getPath());
		String out = run("com.ti.ccstudio.apps.projectCreate", "-ccs.name", "v1", "-ccs.device", "test.arm9",
				"-ccs.cgtVersion", "9.9.9");

		// Only 5.2.5 was discovered, so it is the one version listed after the blank line.
		assertTrue(out, out.contains("The compiler tools version 9.9.9 is not available.")
				&& out.contains("-ccs.cgtVersion can name one of these compiler tools versions:\n\n\t5.2.5\n"));
	}

	@Test
	public void optionTickedOnAToolPageIsInTheProjectFile() throws Throwable {
		run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", compilerInstall().getPath());
		run("com.ti.ccstudio.apps.projectCreate", "-ccs.name", "opt1", "-ccs.device", "test.arm9", "-ccs.cgtVersion", "5.2.5");

		// The option is ticked through the compiler's option page and saved, so the check below
		// only passes if the page writes the option into the build settings.
		Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "tickOnToolPage", "opt1", "SYMDEBUG");

		String cproject = new String(Files.readAllBytes(new File(workspace(), "opt1/.cproject").toPath()), StandardCharsets.UTF_8);
		assertTrue(cproject, cproject.matches("(?s).*superClass=\"com.ti.ccstudio.buildDefinitions.TMS470_5.2.compilerID.SYMDEBUG\""
				+ " value=\"true\".*"));
	}

	@Test
	public void projectOfThisMachinesGccIsCreatedImportedElsewhereAndBuilt() throws Throwable {
		// The test needs the GNU definition that `startPlatform` writes only when gcc is found.
		Assume.assumeTrue(hasGcc());
		// a GNU tools folder: this machine's gcc and binutils under the ARM prefix
		File bin = tmp.newFolder("gnutools", "gnu", "bin");
		// Each tool is linked under the arm-none-eabi- prefix to the path that "command -v"
		// reports, so the discovery sees an ARM GNU install.
		for (String tool : new String[] { "gcc", "as", "ld", "ar", "objcopy" }) {
			Process p = new ProcessBuilder("sh", "-c", "command -v " + tool).start();
			String path = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			Files.createSymbolicLink(new File(bin, "arm-none-eabi-" + tool).toPath(), new File(path).toPath());
		}
		// The discovery path is the folder holding gnu/bin, two levels above the links.
		run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", bin.getParentFile().getParent());

		String out = run("com.ti.ccstudio.apps.projectCreate", "-ccs.name", "g1", "-ccs.device", "test.arm9",
				"-ccs.cgtVersion", "GNU_" + gccVersion());
		assertTrue(out, out.startsWith("0\n") && !out.contains("ERROR"));

		// a copy of the project under another name is imported from its folder
		File project = new File(workspace(), "g1");
		File copy = tmp.newFolder("g1copy");
		// The settings files are copied unchanged. The .project is rewritten with the new name so
		// that the import doesn't collide with g1, which is already in the workspace.
		for (String name : new String[] { ".ccsproject", ".cproject" }) {
			Files.copy(new File(project, name).toPath(), new File(copy, name).toPath());
		}
		write(copy, ".project", new String(Files.readAllBytes(new File(project, ".project").toPath()),
				StandardCharsets.UTF_8).replace("<name>g1</name>", "<name>g1copy</name>"));
		// the location is the project's own folder: a folder above it is not searched
		out = run("com.ti.ccstudio.apps.projectImport", "-ccs.location", copy.getParent());
		// Importing from the parent folder must fail with a non-zero exit and the "holds no
		// project" message.
		assertTrue(out, !out.startsWith("0\n") && out.contains("holds no project"));
		out = run("com.ti.ccstudio.apps.projectImport", "-ccs.location", copy.getPath());
		assertTrue(out, out.startsWith("0\n"));
		assertEquals(copy.getCanonicalPath(), Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "location", "g1copy"));

		// the imported project is built with gcc, and its program runs
		write(copy, "main.c", "int main(void) { return 3; }\n");
		out = run("com.ti.ccstudio.apps.projectBuild", "-ccs.projects", "g1copy");
		assertTrue(out, out.startsWith("0\n"));
		// The Debug configuration writes its program as <project>.out, and the process's exit
		// value must be the 3 that main returns.
		assertEquals(3, new ProcessBuilder(new File(copy, "Debug/g1copy.out").getPath()).start().waitFor());
	}

	@Test
	public void standardMakeProjectIsCreatedWithItsFilesAndMakeBuilder() throws Throwable {
		File makefile = write(tmp.getRoot(), "Makefile", "all:\n\techo built > out.txt\n");

		// The Makefile is copied into the project, and "make" becomes the build command stored in
		// .project.
		String out = run("com.ti.ccstudio.apps.projectCreate_stdMake", "-ccs.name", "mk1", "-ccs.copyFile",
				makefile.getPath(), "-ccs.buildCommand", "make");

		assertTrue(out, out.startsWith("0\n"));
		File project = new File(workspace(), "mk1");
		assertTrue(new File(project, "Makefile").isFile());
		String description = new String(Files.readAllBytes(new File(project, ".project").toPath()), StandardCharsets.UTF_8);
		assertTrue(description, description.contains("<nature>org.eclipse.cdt.make.core.makeNature</nature>"));
		assertTrue(description, description.contains("<value>make</value>"));
		assertTrue(new File(project, ".cproject").isFile());
	}

	@Test
	public void projectBuildRejectsAProjectWithoutManagedBuild() throws Throwable {
		// A standard make project has no managed build, so projectBuild must reject it with exit
		// value 1.
		run("com.ti.ccstudio.apps.projectCreate_stdMake", "-ccs.name", "mk2");

		String out = run("com.ti.ccstudio.apps.projectBuild", "-ccs.projects", "mk2");

		assertTrue(out, out.startsWith("1\n"));
		assertTrue(out, out.contains("Bad project: mk2"));
	}

	@Test
	public void missingArgsFileEndsTheApplicationWithTheErrorCode() throws Throwable {
		// The named args file doesn't exist, and the application must still end and return 1.
		String out = run("com.ti.ccstudio.apps.projectBuild", "-ccs.args", new File(tmp.getRoot(), "none.args").getPath());

		assertTrue(out, out.startsWith("1\n"));
	}

	@Test
	public void legacyProjectBecomesAProjectOfItsDeviceWithTheDiscoveredCompiler() throws Throwable {
		run("com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", compilerInstall().getPath());
		File folder = tmp.newFolder("old");
		write(folder, "main.c", "int main(void) { return 0; }\n");
		// ProjectDir is this folder, CPUFamily TMS470R2X picks the device, and the Debug compiler
		// options are "-g".
		File pjt = write(folder, "blink.pjt", "; Project File, Version 2.0\n\n[Project Settings]\nProjectDir=\""
				+ folder.getPath() + "/\"\nProjectType=Executable\nCPUFamily=TMS470R2X\nTool=\"Compiler\"\n"
				+ "Config=\"Debug\"\n\n[Source Files]\nSource=\"main.c\"\n\n[\"Compiler\" Settings: \"Debug\"]\nOptions=-g\n");

		// COMMON_ROOT names the temporary root as the root of the old project's paths.
		String out = run("com.ti.ccstudio.apps.legacyProjectImport", "-ccs.pjtFile", pjt.getPath(), "-ccs.commonRoot",
				"COMMON_ROOT", tmp.getRoot().getPath());

		// the old CPU family names a legacy device of the device model
		assertTrue(out, out.startsWith("0\n") && !out.contains("WARNING") && !out.contains("ERROR"));
		assertEquals(folder.getCanonicalPath(), Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "location", "blink"));
		String cproject = new String(Files.readAllBytes(new File(folder, ".cproject").toPath()), StandardCharsets.UTF_8);
		// The Debug configuration must use the 5.2 compiler, the definition that matches the
		// discovered 5.2.5.
		assertTrue(cproject, cproject.contains("com.ti.ccstudio.buildDefinitions.TMS470_5.2.exe.compilerDebug"));
		// The old "-g" option must come through as SYMDEBUG set to true.
		assertTrue(cproject, cproject.contains("SYMDEBUG") && cproject.contains("value=\"true\""));

		// without a common root, the project's own folder roots its sources
		File other = tmp.newFolder("other");
		// The same .pjt is reused, with its ProjectDir moved to the other folder.
		pjt = write(other, "blink2.pjt", new String(Files.readAllBytes(pjt.toPath()), StandardCharsets.UTF_8)
				.replace(folder.getPath(), other.getPath()));
		write(other, "main.c", "int main(void) { return 0; }\n");
		out = run("com.ti.ccstudio.apps.legacyProjectImport", "-ccs.pjtFile", pjt.getPath());
		assertTrue(out, out.startsWith("0\n") && !out.contains("ERROR"));
		assertEquals(other.getCanonicalPath(), Equinox.call("com.ti.ccstudio.apps.tests.AppScenarios", "location", "blink2"));
	}

	/**
	 * The timeout fails the test if the application doesn't end after the script.
	 */
	@Test(timeout = 60000)
	public void scriptRunsWithItsArgumentsAndTheApplicationEnds() throws Throwable {
		File script = write(tmp.getRoot(), "write.js", "var w = new java.io.FileWriter(arguments[0]);"
				+ "w.write(arguments[1] + ':' + arguments.length); w.close();");
		File out = new File(tmp.getRoot(), "out dir.txt");

		// The output path has a space and is quoted, and two spaces come before "hello". The
		// script must see exactly 2 arguments, so the quotes keep the path whole and the extra
		// space adds no empty argument.
		String result = run("com.ti.ccstudio.apps.runScript", "-ccs.script", script.getPath(), "-ccs.rhinoArgs",
				"\"" + out.getPath() + "\"  hello");

		assertTrue(result, result.startsWith("0\n"));
		assertEquals("hello:2", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void templatesBecomeProjectSpecsInTheFoldersOfTheirGroups() throws Throwable {
		File root = tmp.newFolder("ui");
		// g.root is the top group, and g.lib, "Driver Lib", is its child. The title and
		// description are %keys resolved from plugin.properties.
		write(root, "plugin.xml", "<?xml version=\"1.0\"?><plugin><extension point=\"x\">"
				+ "<templateGroup id=\"g.root\" name=\"Root\" description=\"all\"/>"
				+ "<templateGroup id=\"g.lib\" name=\"Driver Lib\" description=\"drivers\"><group id=\"g.root\"/></templateGroup>"
				+ "<templateSet><template id=\"a.b.blinky\" title=\"%blinky.title\" description=\"%blinky.desc\">"
				+ "<group id=\"g.lib\"/><file path=\"TOKEN/main.c\"/></template></templateSet>"
				+ "</extension></plugin>");
		write(root, "plugin.properties", "blinky.title=Blink LED\nblinky.desc=Blinks\n");
		// TOKEN in the template's file path is replaced by %OUTPUTDIR%/examples.
		File tokens = write(tmp.getRoot(), "tokens.properties", "TOKEN=%OUTPUTDIR%/examples\n");
		File outDir = new File(tmp.getRoot(), "specs");

		String out = run("com.ti.ccstudio.apps.templatesToProjectSpecs", root.getPath(), tokens.getPath(), outDir.getPath());

		assertTrue(out, out.startsWith("0\n"));
		// "Driver Lib" becomes the folder driverLib, and its dir.properties starts with the
		// group's name. The root group adds no folder.
		assertEquals("name = Driver Lib", Files.readAllLines(new File(outDir, "driverLib/dir.properties").toPath()).get(0));
		String spec = new String(Files.readAllBytes(new File(outDir, "driverLib/blinky.projectspec").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(spec, spec.contains("<projectSpec>"));
		assertTrue(spec, spec.contains("<project ") && spec.contains("title=\"Blink LED\""));
		// The token path comes out relative to the spec's folder, specs/driverLib, so it points to
		// specs/examples.
		assertTrue(spec, spec.contains("path=\"./../examples/main.c\""));
	}

	@Test
	public void templateOfANestedGroupLandsInTheFolderOfItsGroupUnderItsParentsFolder() throws Throwable {
		File root = tmp.newFolder("ui");
		write(root, "plugin.xml", "<?xml version=\"1.0\"?><plugin><extension point=\"x\">"
				+ "<templateGroup id=\"g.root\" name=\"Root\" description=\"all\"/>"
				+ "<templateGroup id=\"g.lib\" name=\"Driver Lib\" description=\"drivers\"><group id=\"g.root\"/></templateGroup>"
				+ "<templateGroup id=\"g.gpio\" name=\"Gpio\" description=\"pins\"><group id=\"g.lib\"/></templateGroup>"
				+ "<templateSet><template id=\"a.b.blinky\" title=\"%blinky.title\" description=\"%blinky.desc\">"
				+ "<group id=\"g.gpio\"/></template></templateSet></extension></plugin>");
		write(root, "plugin.properties", "blinky.title=Blink LED\nblinky.desc=Blinks\n");
		File outDir = new File(tmp.getRoot(), "specs");

		// An empty tokens file is enough here, since this template lists no files.
		String out = run("com.ti.ccstudio.apps.templatesToProjectSpecs", root.getPath(),
				write(tmp.getRoot(), "tokens.properties", "").getPath(), outDir.getPath());

		assertTrue(out, out.startsWith("0\n"));
		// g.gpio sits under g.lib, so its folder nests inside driverLib.
		assertTrue(new File(outDir, "driverLib/gpio/blinky.projectspec").isFile());
	}
}
