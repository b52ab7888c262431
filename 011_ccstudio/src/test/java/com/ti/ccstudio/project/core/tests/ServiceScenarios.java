package com.ti.ccstudio.project.core.tests;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectBuilder;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectImporter;
import com.ti.ccstudio.project.core.services.ProjectModifier;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.services.CommonServiceCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Runs the headless project services of the running program.
 */
public final class ServiceScenarios {

	private ServiceScenarios() {
	}

	/**
	 * Each message ends with ';'. No issues gives an empty string.
	 */
	private static String issues(CommonServiceCallback callback) {
		StringBuilder sb = new StringBuilder();
		for (IStatus s : callback.issues) {
			sb.append(s.getMessage()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Creates a project for the device with the tool of the given install, modifies its compiler
	 * options, imports a copy of it and builds the copy.
	 *
	 * @return what each service reported, then the command line that linked the copy
	 */
	public static String createModifyImportBuild(String name, String deviceId, String toolDirectory, String toolVersion,
			String copyLocation) throws Exception {
		// The install's parent goes on the discovery path, so tools/msp430_4.1.2 adds tools.
		CodegenToolDiscoveryManager.INSTANCE.addToToolDiscoveryPath(
				Collections.singleton(new Path(toolDirectory).removeLastSegments(1)), null);
		StringBuilder sb = new StringBuilder();

		ProjectCreator.CCSProjectCreationCommand create = new ProjectCreator.CCSProjectCreationCommand(name,
				Device.getInstance(deviceId));
		// Creation looks up the discovered tool by this version.
		create.toolVersion = Version.parseVersion(toolVersion);
		CommonServiceCallback callback = new CommonServiceCallback();
		IProject project = ProjectCreator.INSTANCE.createCCSProject(create, callback);
		sb.append("create:").append(issues(callback)).append(' ');

		ProjectModifier.CCSProjectModificationCommand modify = new ProjectModifier.CCSProjectModificationCommand(project);
		modify.toolVersion = create.toolVersion;
		// -g is the alias of --symdebug:dwarf in the install's options.xml, so the build line
		// shows the long form.
		modify.setCompilerBuildOptions("-g");
		callback = new CommonServiceCallback();
		ProjectModifier.INSTANCE.modifyCCSProject(modify, callback);
		sb.append("modify:").append(issues(callback)).append(' ');

		// a copy of the project under another name
		for (String file : new String[] { ".project", ".cproject", ".ccsproject" }) {
			// The copy folder must already exist, since Files.write does not create it.
			String text = new String(Files.readAllBytes(project.getLocation().append(file).toFile().toPath()),
					StandardCharsets.UTF_8);
			// Every "<name>" element holding the old name is rewritten. Everything else, paths
			// included, is copied as is.
			Files.write(Paths.get(copyLocation, file), text.replace("<name>" + name + "</name>", "<name>" + name
					+ "_copy</name>").getBytes(StandardCharsets.UTF_8));
		}

		callback = new CommonServiceCallback();
		IProject imported = ProjectImporter.INSTANCE.importProject(
				new ProjectImporter.ProjectImportCommand(Path.fromOSString(copyLocation)), callback);
		sb.append("import:").append(issues(callback)).append(imported.getName()).append(' ');

		// the imported project is built
		Files.write(Paths.get(copyLocation, "main.c"), "int main(void) { return 0; }\n".getBytes(StandardCharsets.UTF_8));
		// main.c is written only in the copy, after the import and before the build, so the build
		// has a source to compile into main.obj.
		callback = new CommonServiceCallback();
		ProjectBuilder.INSTANCE.buildProjects(new ProjectBuilder.ProjectBuildCommand(imported), callback, null);
		// The read below expects the output at Debug/<name>_copy.out. A missing file throws
		// NoSuchFileException rather than adding to the result.
		sb.append("build:").append(issues(callback));
		// the compiler of the install writes its command line into the files it makes
		sb.append(new String(Files.readAllBytes(Paths.get(copyLocation, "Debug", name + "_copy.out")),
				StandardCharsets.UTF_8).trim());
		return sb.toString();
	}
}
