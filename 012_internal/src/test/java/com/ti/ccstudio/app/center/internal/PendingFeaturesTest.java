package com.ti.ccstudio.app.center.internal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;

/**
 * The add-ons that the installer left in ccs_appcenter.properties of the install area are offered
 * when the workbench starts; answered with No, they stay pending in the App Center.
 */
public class PendingFeaturesTest {

	@Test
	public void pendingAddOnsAreOfferedAtStartAndNoKeepsThemPending() throws Throwable {
		Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.swt,org.eclipse.ui,org.eclipse.ui.workbench",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
						+ "<extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application>"
						+ "<run class=\"com.ti.ccstudio.testsupport.WorkbenchApplication\"/></application></extension></plugin>",
				"com.ti.ccstudio.app.center.tests.workbench", null, false);
		// Keys ius_1 and repos_1 describe one pending add-on. The file is written before the
		// workbench starts so startup finds it.
		File properties = new File("target/osgi/install/ccs_appcenter.properties");
		properties.getParentFile().mkdirs();
		Files.write(properties.toPath(), "ius_1=com.example.addon\nrepos_1=file:/nowhere\n".getBytes(StandardCharsets.UTF_8));
		Equinox.runWorkbench("com.ti.ccstudio.testsupport.WorkbenchApplication");

		// The pending entry must still hold the unit after the No answer.
		assertEquals("[com.example.addon]", Equinox.call("com.ti.ccstudio.app.center.internal.PendingScenario", "answerNo"));
	}
}
