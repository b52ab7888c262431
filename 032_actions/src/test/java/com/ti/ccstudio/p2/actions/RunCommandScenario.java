package com.ti.ccstudio.p2.actions;

import java.util.HashMap;
import java.util.Map;

/** Runs in the platform: the runCmd action of an install, as p2's engine calls it. */
public class RunCommandScenario {

	/** @return the status of the action that runs the build file */
	public static String run(String buildFile, String installFolder) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The install folder and artifact.location are the same folder, where the test expects
		// ${eclipse.home} to point.
		parameters.put("buildfile", buildFile);
		parameters.put("installFolder", installFolder);
		parameters.put("artifact.location", installFolder);
		return new RunCommandAction().execute(parameters).toString();
	}
}
