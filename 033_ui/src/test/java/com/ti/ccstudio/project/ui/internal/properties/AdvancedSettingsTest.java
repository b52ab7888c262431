/*
 * Creates a GCC project through the wizard scenario, then checks that the Properties dialog's view
 * mode link toggles between the short page list and the advanced one.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.ui.internal.wizards.project.NewCCSProjectWizardTest;
import com.ti.ccstudio.testsupport.Equinox;

import org.junit.Test;

/** The Properties dialog of a project that the New CCS Project wizard made, in the workbench. */
public class AdvancedSettingsTest {

	@Test
	public void showAdvancedSettingsShowsTheHiddenPagesAndHideHidesThem() throws Throwable {
		// startWithGcc starts the workbench only once, and the project must exist before its
		// dialog can open.
		Equinox.call("com.ti.ccstudio.project.ui.tests.ProjectWizardScenarios", "createProject",
				NewCCSProjectWizardTest.startWithGcc(), "adv");

		// The three lines hold the link and pages as the dialog opens, after one click and after
		// two.
		String[] shown = ((String) Equinox.call("com.ti.ccstudio.project.ui.tests.AdvancedSettingsScenarios",
				"clickViewModeLink", "adv")).split("\n");

		assertTrue(shown[1], shown[1].startsWith("<a>Hide Advanced Settings</a>:") && shown[1].contains(" Project References "));
		assertEquals("<a>Show Advanced Settings</a>: Resource Debug Project Natures Build General", shown[0]);
		// The second click brings back the state the dialog opened in.
		assertEquals(shown[0], shown[2]);
	}
}
