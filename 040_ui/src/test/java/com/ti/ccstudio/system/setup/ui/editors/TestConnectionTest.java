/*
 * Starts the platform with an empty target database and EditorApplication. Because neither
 * test.device nor test.advanced is set, the application runs the Test Connection scenario. The
 * test checks the text the result dialog showed when the test ended.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.system.setup.ui.InPlatform;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test Connection in the target configuration editor runs the connection's diagnostic command
 * through the debug server and shows its output, under the connection's name, until the test
 * ends.
 */
public class TestConnectionTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// An empty target database folder, with the debug server directory beside it under the
		// same root.
		new File(folder.getRoot(), "ccs_base/common/targetdb").mkdirs();
		System.setProperty("ccs.debugServerDir", new File(folder.getRoot(), "ccs_base/DebugServer").getPath());
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.ide,com.ti.ccstudio.system.setup",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"editor\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.system.setup.ui.tests.EditorApplication\"/></application></extension></plugin>",
				"com.ti.ccstudio.system.setup.ui.tests.editor");
	}

	@Test
	public void diagnosticOutputIsShown() throws Throwable {
		String shown = (String) InPlatform.runApplication();
		// "integrity" is the value of the configuration's DiagnosticCommand property.
		assertTrue(shown, shown.contains("integrity"));
		assertTrue(shown, shown.contains("[Result]"));
		// The output must name the connection at its start and report the configuration's CPU C0
		// of ISA_A.
		assertTrue(shown, shown.contains("Start: Probe A") && shown.contains("CPU C0 (ISA_A): responds")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
