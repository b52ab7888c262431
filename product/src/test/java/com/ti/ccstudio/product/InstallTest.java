package com.ti.ccstudio.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import com.ti.dvt.profileanalysis.CoverageProfile;
import com.ti.dvt.util.install.Install;

/**
 * The program's own install, as start.sh lays it out: the target database, the startup installer,
 * the p2 profile and the project templates, each through a start of the program.
 */
public class InstallTest {

	private final File product = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
	private final File target = new File(product, "target");

	/** A device of the target database that the setup part ships gets a target configuration. */
	@Test
	public void targetConfigurationIsWrittenForADeviceOfTheTargetDatabase() throws Exception {
		File ccxml = new File(Files.createTempDirectory(target.toPath(), "ccxml").toFile(), "f5529.ccxml");
		start("-application", "com.ti.ccstudio.apps.createTargetConfiguration", "-ccs.device", "MSP430F5529",
				"-ccs.saveAs", ccxml.getPath());
		String written = new String(Files.readAllBytes(ccxml.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("common/targetdb/devices/MSP430F5529.xml"));
	}

	/** A target database bundle that runs as a folder (Eclipse-BundleShape: dir) still lays out its target database. */
	@Test
	public void targetDatabaseOfAFolderBundleIsLaidOut() throws Exception {
		File install = Files.createTempDirectory(target.toPath(), "install").toFile();
		new File(install, "plugins").mkdirs();
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", "com.ti.ccstudio.system.setup");
		mf.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		mf.getMainAttributes().putValue("Eclipse-BundleShape", "dir");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(install, "plugins/setup.jar")), mf)) {
			out.putNextEntry(new JarEntry("targetdb/devices/D.xml"));
			out.write("<device/>".getBytes(StandardCharsets.UTF_8));
		}
		Process configure = new ProcessBuilder("java", new File(product, "src/launcher/Configure.java").getPath(),
				install.getPath()).inheritIO().start();
		assertEquals(0, configure.waitFor());
		assertTrue(new File(install, "ccs_base/common/targetdb/devices/D.xml").isFile());
	}

	/** The coverage profile finds its solution in the tools' folder of the install (the program's install area). */
	@Test
	public void coverageSolutionIsInTheInstallsToolsFolder() {
		System.setProperty(Install.INSTALL_PROPERTY, target.getPath());
		assertTrue(new File(Install.getDVTDirectory(), CoverageProfile.SOLUTION_PATH).isFile());
	}

	/** A driver pending in downloads runs the updater of utils instead of the IDE. */
	@Test
	public void pendingUpdateRunsTheUpdaterInsteadOfTheIde() throws Exception {
		File downloads = new File(target, "downloads");
		File utils = new File(target, "utils");
		downloads.mkdirs();
		utils.mkdirs();
		try {
			new File(downloads, "msp430_manifest.xml").createNewFile();
			Files.write(new File(utils, "ccs_update_1.0.0.sh").toPath(),
					"#!/bin/sh\necho updated > \"$(dirname \"$0\")/ran\"\n".getBytes(StandardCharsets.UTF_8));
			assertEquals(0, start().exitValue);
			File ran = new File(downloads, "ran");
			for (int i = 0; i < 100 && !ran.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue("the updater ran", ran.exists());
		} finally {
			for (File folder : new File[] { downloads, utils }) {
				for (File file : folder.listFiles()) {
					file.delete();
				}
				folder.delete();
			}
		}
	}

	/** The initialization tags the running install's p2 profile. */
	@Test
	public void initializeTagsTheProfile() throws Exception {
		String tag = "tag" + System.nanoTime();
		start("-application", "com.ti.common.core.initialize", "-ccs.profileTag", tag);
		String states = new String(Files.readAllBytes(new File(target,
				"p2/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/state.properties").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(states, states.contains("org.eclipse.equinox.p2.state.tag=" + tag));
	}

	/**
	 * The install's profile holds the running Java runtime, whose execution environment and
	 * packages an app's bundle may require (Java 17's, javax.xml.parsers).
	 */
	@Test
	public void profileHoldsTheRunningJavaRuntime() throws Exception {
		start("-application", "com.ti.common.core.initialize");
		File[] states = new File(target, "p2/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile").listFiles((d, n) -> n.contains(".profile"));
		Arrays.sort(states);
		File state = states[states.length - 1];
		InputStream in = new FileInputStream(state);
		String profile = new String((state.getName().endsWith(".gz") ? new GZIPInputStream(in) : in).readAllBytes(), StandardCharsets.UTF_8);
		String jre = profile.substring(profile.indexOf("<unit id='a.jre.javase'"));
		jre = jre.substring(0, jre.indexOf("</unit>"));
		assertTrue(jre, jre.contains("name='JavaSE' version='17.0") && jre.contains("'java.package' name='javax.xml.parsers'"));
	}

	/**
	 * A project of the template with main.c gets the template's main.c, read from the project
	 * core's bundle (a compiler install whose armcl only answers its revision).
	 */
	@Test
	public void templateProjectGetsItsMainC() throws Exception {
		File tools = Files.createTempDirectory(target.toPath(), "tools").toFile();
		File armcl = new File(tools, "arm_5.2.5/bin/armcl");
		armcl.getParentFile().mkdirs();
		Files.write(armcl.toPath(), "#!/bin/sh\necho 5.2.5\n".getBytes(StandardCharsets.UTF_8));
		armcl.setExecutable(true);
		Files.write(new File(tools, "arm_5.2.5/options.xml").toPath(), ("<TOOLS><TOOL><TAG>Compiler</TAG><DEFINITIONS/></TOOL>"
				+ "<TOOL><TAG>Linker</TAG><DEFINITIONS/></TOOL></TOOLS>").getBytes(StandardCharsets.UTF_8));
		File workspace = Files.createTempDirectory(target.toPath(), "workspace").toFile();
		start(workspace, "-application", "com.ti.common.core.initialize", "-ccs.toolDiscoveryPath", tools.getPath());
		Run run = start(workspace, "-application", "com.ti.ccstudio.apps.projectCreate", "-ccs.name", "t1", "-ccs.device",
				"com.ti.ccstudio.deviceModel.TMS470.GenericARM9Device", "-ccs.template",
				"com.ti.common.project.core.emptyProjectWithMainTemplate");
		assertTrue(run.output, new File(workspace, "t1/main.c").isFile());
	}

	/**
	 * A bundle that p2 put in the bundle pool after the program's first start has its extensions at
	 * the next start (the registry's cache is renewed when the bundles change): its application runs.
	 */
	@Test
	public void bundleOfThePoolHasItsExtensionsAtTheNextStart() throws Exception {
		File workspace = Files.createTempDirectory(target.toPath(), "workspace").toFile();
		start(workspace, "-application", "com.ti.common.core.initialize");
		File jar = new File(target, "p2/pool/plugins/com.example.tag_1.0.0.jar");
		jar.getParentFile().mkdirs();
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", "com.example.tag;singleton:=true");
		mf.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		mf.getMainAttributes().putValue("Require-Bundle", "com.ti.common.core");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(("<plugin><extension id='app' point='org.eclipse.core.runtime.applications'><application>"
					+ "<run class='com.ti.common.core.internal.headless.Initialize'/></application></extension></plugin>")
					.getBytes(StandardCharsets.UTF_8));
		}
		String tag = "pool" + System.nanoTime();
		try {
			start(workspace, "-application", "com.example.tag.app", "-ccs.profileTag", tag);
		} finally {
			jar.delete();
			new File(target, "configuration/config.ini").delete();
		}
		String states = new String(Files.readAllBytes(new File(target,
				"p2/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/state.properties").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(states, states.contains("org.eclipse.equinox.p2.state.tag=" + tag));
	}

	static class Run {
		int exitValue;
		String output;
	}

	/** Starts the program with the arguments in a new workspace and waits for it to end. */
	Run start(String... args) throws Exception {
		return start(Files.createTempDirectory(target.toPath(), "workspace").toFile(), args);
	}

	/** Starts the program with the arguments in the workspace and waits for it to end. */
	Run start(File workspace, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("sh", new File(product, "start.sh").getPath(), "-data",
				workspace.getPath()));
		command.addAll(Arrays.asList(args));
		File log = new File(workspace.getPath() + ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		if (!process.waitFor(3, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		assertTrue("the program ended within 3 minutes", !process.isAlive());
		Run run = new Run();
		run.exitValue = process.exitValue();
		run.output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		return run;
	}
}
