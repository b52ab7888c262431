/*
 * Builds a small target database with one device, DEV1, whose only CPU has ISA_A. It also adds two
 * connections: Probe A lists ISA_A and Probe B lists ISA_B. The platform is then started with
 * EditorApplication, and test.device names the device, which selects the open-edit-save scenario.
 * The checks show that picking the device makes the editor dirty, and that the saved file holds
 * the one connection supporting the CPU's ISA, not the other.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.system.setup.ui.InPlatform;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user opens a new target configuration in its editor, picks the board's device on the basic
 * page and saves: the file holds the connection that supports the device, the device and its CPU.
 */
public class TargetConfigurationEditorTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		File db = new File(folder.getRoot(), "ccs_base/common/targetdb");
		new File(db, "devices").mkdirs();
		new File(db, "connections").mkdirs();
		new File(db, "boards").mkdirs();
		// The device whose CPU decides which connection fits.
		Files.write(new File(db, "devices/DEV1.xml").toPath(),
				"<device id=\"DEV1\" name=\"Device One\"><cpu id=\"C0\" name=\"Core0\" isa=\"ISA_A\"/></device>".getBytes("UTF-8"));
		Files.write(new File(db, "connections/A.xml").toPath(),
				"<connection id=\"A\" name=\"Probe A\"><isa name=\"ISA_A\"/></connection>".getBytes("UTF-8"));
		// A connection for a different ISA, which must not be chosen.
		Files.write(new File(db, "connections/B.xml").toPath(),
				"<connection id=\"B\" name=\"Probe B\"><isa name=\"ISA_B\"/></connection>".getBytes("UTF-8"));
		System.setProperty("ccs.debugServerDir", new File(folder.getRoot(), "ccs_base/DebugServer").getPath());
		// Its presence selects the edit scenario, and its value is the device name set on the
		// basic page.
		System.setProperty("test.device", "Device One");
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.ide,com.ti.ccstudio.system.setup",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"editor\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.system.setup.ui.tests.EditorApplication\"/></application></extension></plugin>",
				"com.ti.ccstudio.system.setup.ui.tests.editor");
	}

	@Test
	public void newConfigurationIsEditedAndSaved() throws Throwable {
		String saved = (String) InPlatform.runApplication();
		// The "dirty " prefix shows that setting the device marked the editor dirty before the
		// save.
		assertTrue(saved, saved.startsWith("dirty "));
		assertTrue(saved, saved.contains("name=\"Probe A\""));
		// Only the connection listing ISA_A may be written.
		assertTrue(saved, !saved.contains("Probe B"));
		// The CPU is saved with its ISA.
		assertTrue(saved, saved.contains("isa=\"ISA_A\""));
	}
}
