/*
 * Checks that RunCommandAction refuses to run without a build file, and that inside the platform
 * it runs a build file with Ant.
 */
package com.ti.ccstudio.p2.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ti.ccstudio.testsupport.Equinox;

public class RunCommandActionTest {

	@Test
	public void buildFileIsRequired() {
		// An empty argument map has no buildfile entry, so the error message must name that key.
		IStatus status = new RunCommandAction().execute(new HashMap<String, Object>());
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains("buildfile"));
	}

	/** In the program, the action runs the build file with the Ant of the org.apache.ant bundle. */
	@Test
	public void buildFileRunsWithTheAntBundle() throws Throwable {
		Equinox.start("org.eclipse.core.runtime,org.eclipse.equinox.p2.engine", null, null, null, false);
		// The build writes ran under ${eclipse.home}, so the check below passes only if the
		// scenario makes that property point at this fresh folder.
		File folder = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "install").toFile();
		File buildFile = new File(folder, "build.xml");
		Files.write(buildFile.toPath(), ("<project default=\"run\"><target name=\"run\">"
				+ "<echo file=\"${eclipse.home}/ran\">${ant.version}</echo></target></project>").getBytes(StandardCharsets.UTF_8));

		String status = (String) Equinox.call("com.ti.ccstudio.p2.actions.RunCommandScenario", "run", buildFile.getPath(),
				folder.getPath());

		assertTrue(status, status.startsWith("Status OK"));
		// Ant's ant.version property holds text such as "Apache Ant ... version ...", so finding
		// "Ant" in the file shows that Ant ran the build.
		assertTrue(new String(Files.readAllBytes(new File(folder, "ran").toPath()), StandardCharsets.UTF_8).contains("Ant"));
	}
}
