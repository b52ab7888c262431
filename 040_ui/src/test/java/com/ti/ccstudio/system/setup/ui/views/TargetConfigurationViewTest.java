/*
 * Checks the Target Configurations view. The test builds a user configuration folder on disk, runs
 * ViewScenarios.userConfigurations on it inside the started platform, and compares the one-line
 * description it returns.
 */
package com.ti.ccstudio.system.setup.ui.views;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.system.setup.ui.InPlatform;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Target Configurations view lists the user's target configurations, with folders that hold
 * some and without empty ones, and makes the selected one the default.
 */
public class TargetConfigurationViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start("org.eclipse.core.runtime,org.eclipse.swt,org.eclipse.jface,org.eclipse.ui,"
				+ "com.ti.ccstudio.core", null);
	}

	@Test
	public void listsTheUserConfigurationsAndSetsTheDefault() throws Throwable {
		File user = folder.newFolder("CCSTargetConfigurations");
		Files.write(new File(user, "board.ccxml").toPath(), "<configurations/>".getBytes("UTF-8"));
		// An empty subfolder, which the view should leave out of the tree.
		new File(user, "empty").mkdir();
		File sub = new File(user, "sub");
		sub.mkdir();
		Files.write(new File(sub, "cpu.ccxml").toPath(), "<configurations/>".getBytes("UTF-8"));
		// A file without the .ccxml extension, which should not be listed either.
		Files.write(new File(user, "notes.txt").toPath(), "x".getBytes("UTF-8"));

		// The tree is "User Defined(board.ccxml,sub(cpu.ccxml))", with no "empty" and no
		// "notes.txt". It is followed by true, because the set-default action is enabled for the
		// first child. The last part is board.ccxml, because that first child became the default
		// configuration.
		assertEquals("User Defined(board.ccxml,sub(cpu.ccxml)) true board.ccxml",
				InPlatform.call("com.ti.ccstudio.system.setup.ui.tests.ViewScenarios", "userConfigurations", user.getPath()));
	}
}
