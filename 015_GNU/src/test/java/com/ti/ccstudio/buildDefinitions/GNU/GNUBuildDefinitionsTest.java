package com.ti.ccstudio.buildDefinitions.GNU;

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
 * The GNU build definitions that this part ships, in the platform: this machine's gcc, in a tools
 * folder under the ARM and the MSP430 prefixes and answering as gcc 12, is found as a GNU tool-chain
 * of both families, and a project of an ARM device built with it compiles its source with gcc.
 */
public class GNUBuildDefinitionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Points user.home into target so the platform's per-user files stay under the build
		// folder.
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		Equinox.start("org.eclipse.core.runtime,org.eclipse.core.resources,com.ti.common.project.core,"
				+ "com.ti.ccstudio.project.core", null, null, null, false);
	}

	private static String which(String tool) throws Exception {
		// command -v prints nothing for an absent tool. The empty result makes the test's
		// assumption skip it.
		Process p = new ProcessBuilder("sh", "-c", "command -v " + tool).start();
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	/** A GNU install: bin/<prefix>gcc runs this machine's gcc and says it is 12.2.0, bin/<prefix>ar is ar. */
	private void install(File tools, String folder, String prefix) throws Exception {
		File bin = new File(tools, folder + "/bin");
		bin.mkdirs();
		File gcc = new File(bin, prefix + "gcc");
		// The wrapper answers -dumpversion with 12.2.0 whatever gcc is installed, so GNU_12.2.0 is
		// expected on every machine. Every other call runs the real gcc with the same arguments.
		Files.write(gcc.toPath(), ("#!/bin/sh\n[ \"$1\" = -dumpversion ] && echo 12.2.0 && exit 0\nexec " + which("gcc")
				+ " \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(gcc.setExecutable(true));
		// ar is linked, not wrapped. The link needs a file system with symbolic links.
		Files.createSymbolicLink(new File(bin, prefix + "ar").toPath(), new File(which("ar")).toPath());
	}

	@Test
	public void gccIsFoundForArmAndMsp430AndBuildsAProject() throws Throwable {
		Assume.assumeTrue(!which("gcc").isEmpty() && !which("make").isEmpty());
		File tools = tmp.newFolder("tools");
		install(tools, "gnu_arm", "arm-none-eabi-");
		install(tools, "gnu_msp430", "msp430-elf-");

		String found = (String) Equinox.call("com.ti.ccstudio.buildDefinitions.GNU.tests.GNUScenarios", "discover",
				tools.getPath());
		// Each line holds family, tool version, definition version and install folder. The
		// definition version 12.0 is the major.minor of 12.2.0.
		assertEquals("TMS470 GNU_12.2.0 GNU_12.0 gnu_arm\nMSP430 GNU_12.2.0 GNU_12.0 gnu_msp430\n", found);

		String project = (String) Equinox.call("com.ti.ccstudio.buildDefinitions.GNU.tests.GNUScenarios", "build",
				"g1", "com.ti.ccstudio.deviceModel.TMS470.GenericARM9Device", "GNU_12.2.0",
				"int main(void) { return 0; }\n");
		// The project folder is the message, so a failed build or a creation problem shows in the
		// failure.
		assertTrue(project, new File(project, "Debug/main.obj").isFile());
	}
}
