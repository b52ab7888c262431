package com.ti.ccstudio.buildDefinitions.GNU.tests;

import com.ti.ccstudio.buildDefinitions.GNU.tools.GNUToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.services.CommonServiceCallback;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The GNU tool-chains in the platform: the discovery of a tools folder and a project built with
 * the tool it found, through the project core's own services.
 */
public final class GNUScenarios {

	private GNUScenarios() {
	}

	/**
	 * Adds the folder to the tool discovery path.
	 *
	 * @return a line for each GNU tool found of the ARM and MSP430 families: family, tool version,
	 *         version of its build definition, location
	 */
	public static String discover(String toolsFolder) throws Exception {
		// The folder is added before the families are asked, so its installs are among the tools
		// listed below.
		CodegenToolDiscoveryManager.INSTANCE.addToToolDiscoveryPath(
				Collections.<IPath>singleton(new Path(toolsFolder)), null);
		StringBuilder found = new StringBuilder();
		// TMS470 is the family id under which the ARM installs are listed, as the expected "TMS470
		// ... gnu_arm" line shows.
		for (String family : new String[] { "TMS470", "MSP430" }) {
			for (CodegenToolDescriptor tool : CodegenToolDiscoveryManager.INSTANCE
					.getCodegenTools(ISAFamily.getInstance(family), false)) {
				// Tools of other chains found for these families are skipped, so only GNU installs
				// are reported.
				if (tool instanceof GNUToolDescriptor) {
					found.append(family).append(' ').append(tool.getVersion()).append(' ')
							.append(tool.getDefinition().getVersion()).append(' ').append(tool.getLocation().lastSegment())
							.append('\n');
				}
			}
		}
		return found.toString();
	}

	/**
	 * Creates a project of the device with the tool version, adds the source main.c and builds
	 * the project.
	 *
	 * @return the project's folder, or the problems of its creation
	 */
	public static String build(String name, String deviceId, String toolVersion, String source) throws Exception {
		ProjectCreator.CCSProjectCreationCommand cmd = new ProjectCreator.CCSProjectCreationCommand(name,
				Device.getInstance(deviceId));
		// A string such as "GNU_12.2.0" names the discovered tool the project is created with.
		cmd.toolVersion = Version.parse(toolVersion);
		CommonServiceCallback callback = new CommonServiceCallback();
		IProject project = ProjectCreator.INSTANCE.createCCSProject(cmd, callback, null);
		// Creation failed: the callback's issues are returned in place of a folder, so the
		// caller's file check fails with them as its message.
		if (project == null) {
			return callback.issues.toString();
		}
		// The source is added before the build so there is something to compile. true forces the
		// creation.
		project.getFile("main.c").create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
		// The build runs on this thread with no monitor and returns when it is done, so the caller
		// can check the object file at once.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return project.getLocation().toOSString();
	}
}
