package com.ti.ccstudio.project.ui.internal.wizards.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.testsupport.Equinox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/**
 * The New CCS Project wizard in the workbench of the program's bundles: with this machine's gcc
 * in a tools folder (as a GNU tool-chain of ARM), it refuses an empty project name and creates a
 * project whose compiler is that gcc.
 */
public class NewCCSProjectWizardTest {

	private static final String TEST_PLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
			+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
			+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension></plugin>";

	private static String tools;

	/**
	 * Starts the workbench of the program's bundles once, with a tools folder whose
	 * bin/arm-none-eabi-gcc answers as gcc 12 and runs this machine's gcc.
	 *
	 * @return the tools folder
	 */
	public static synchronized String startWithGcc() throws Throwable {
		if (tools != null) {
			return tools;
		}
		Process which = new ProcessBuilder("sh", "-c", "command -v gcc").start();
		String gcc = new String(which.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		Assume.assumeTrue(!gcc.isEmpty());
		File bin = new File("target/tools/gnu/bin").getAbsoluteFile();
		bin.mkdirs();
		File armGcc = new File(bin, "arm-none-eabi-gcc");
		Files.write(armGcc.toPath(), ("#!/bin/sh\n[ \"$1\" = -dumpversion ] && echo 12.2.0 && exit 0\nexec " + gcc
				+ " \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(armGcc.setExecutable(true));
		Files.deleteIfExists(new File(bin, "arm-none-eabi-ar").toPath());
		Files.createSymbolicLink(new File(bin, "arm-none-eabi-ar").toPath(), new File("/usr/bin/ar").toPath());

		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.jface,org.eclipse.ui,"
				+ "org.eclipse.ui.workbench,org.eclipse.ui.console,org.eclipse.core.resources,com.ti.ccstudio.project.core,"
				+ "org.eclipse.cdt.managedbuilder.core",
				TEST_PLUGIN, "com.ti.ccstudio.project.ui.tests.workbench", "com.ti.ccstudio.ui.product", true);
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");
		tools = bin.getParentFile().getParent();
		return tools;
	}

	@Test
	public void createsAProjectWithThisMachinesGcc() throws Throwable {
		String steps = (String) Equinox.call("com.ti.ccstudio.project.ui.tests.ProjectWizardScenarios", "createProject",
				startWithGcc(), "w1");

		assertEquals("false, Enter a project name., true, true", steps);
		String settings = new String(Files.readAllBytes(new File("target/osgi/workspace/w1/.ccsproject").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(settings, settings.contains("<codegenToolVersion value=\"GNU_12.2.0\"/>"));
	}
}
