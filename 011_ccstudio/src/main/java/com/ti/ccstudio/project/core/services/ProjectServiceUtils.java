/*
 * Imports a project's top-level macros.ini through MacroImporter, then renames it with an _initial
 * suffix, so later calls find no file and return at once; any exception is logged rather than
 * thrown.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.variables.MacroImporter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

class ProjectServiceUtils {

	static void migrateMacrosIniFile(IProject project) {
		IFile macrosIniFile = project.getFile("macros.ini");
		if (!macrosIniFile.exists())
			return;
		try {
			new MacroImporter(macrosIniFile.getLocation().toFile(), project)
					.run(null);
			macrosIniFile.move(
					new Path(macrosIniFile.getFullPath().toOSString()
							+ "_initial"), true, null);
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
		}
	}
}
