/*
 * Checks the New Target Configuration wizard. A fake install layout is prepared in a temporary
 * folder and the platform is started. WizardScenarios.newConfiguration then runs inside the
 * platform, and its result line is compared.
 */
package com.ti.ccstudio.system.setup.ui.wizards;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.system.setup.ui.InPlatform;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The New Target Configuration wizard, started on a project, creates the configuration file the
 * page proposes in the project.
 */
public class SystemSetupNewWizardTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// The targetdb folder and the ccs.debugServerDir property are put in place before
		// InPlatform.start runs, so the platform starts with them present.
		new File(folder.getRoot(), "ccs_base/common/targetdb").mkdirs();
		System.setProperty("ccs.debugServerDir", new File(folder.getRoot(), "ccs_base/DebugServer").getPath());
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.swt,org.eclipse.jface,"
				+ "org.eclipse.ui", null);
	}

	@Test
	public void createsTheProposedConfigurationInTheProject() throws Throwable {
		// The parts are: the wizard finished, the proposed file name, the file exists in the
		// project, and its text contains a configurations element.
		assertEquals("true NewTargetConfiguration.ccxml true true",
				InPlatform.call("com.ti.ccstudio.system.setup.ui.tests.WizardScenarios", "newConfiguration"));
	}
}
