/*
 * Starts the platform once with an empty target database and EditorApplication as the application.
 * Setting test.advanced to 42 selects the Advanced page scenario, and the test checks the file
 * that scenario saves.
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
 * A user selects a CPU in the Advanced page's tree of the target configuration editor: the details
 * part shows the CPU's property, and the value typed there is saved.
 */
public class AdvancedPageTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// An empty target database folder under the temporary root, with the debug server
		// directory beside it.
		new File(folder.getRoot(), "ccs_base/common/targetdb").mkdirs();
		System.setProperty("ccs.debugServerDir", new File(folder.getRoot(), "ccs_base/DebugServer").getPath());
		// The value the scenario types into the CPU's Speed field; because this property is set,
		// the application picks this scenario.
		System.setProperty("test.advanced", "42");
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.app,org.eclipse.swt,"
				+ "org.eclipse.jface,org.eclipse.ui,org.eclipse.ui.ide,org.eclipse.ui.forms,com.ti.ccstudio.system.setup",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"editor\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.system.setup.ui.tests.EditorApplication\"/></application></extension></plugin>",
				"com.ti.ccstudio.system.setup.ui.tests.editor");
	}

	@Test
	public void selectedCpusPropertyIsShownAndSaved() throws Throwable {
		String saved = (String) InPlatform.runApplication();
		// Whitespace runs are collapsed to single spaces so the check does not depend on how the
		// saved XML is laid out; on failure the message is the whole saved text or the failure
		// description.
		assertTrue(saved, saved.replaceAll("\\s+", " ").contains("<property desc=\"Speed\" id=\"Speed\" value=\"42\"/>"));
	}
}
