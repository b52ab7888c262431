/*
 * Names the hex tool's single output from its output-file option. An empty or blank value falls
 * back to a file named after the build artifact's base name with a .hex extension. The value is
 * macro-expanded and then parsed as an OS path.
 */
package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class HexOutputNameProvider implements IManagedOutputNameProvider {
	/*
	 * TODO: Can we use ITool.getOutputExtension(String inputExtension) instead
	 * of hardcoding the default output file?
	 */
	public static final String DEFAULT_OUTPUT_FILE = "${BuildArtifactFileBaseName}.hex"; //$NON-NLS-1$

	@Override
	public IPath[] getOutputNames(final ITool tool, final IPath[] primaryInputNames) {
		IOption optOutputFile = ProjectCoreUtils.getOutputFileOption(tool);

		String outputFileString = (String) optOutputFile.getValue();
		// Only whitespace counts as empty, so "  " also takes the default.
		if (outputFileString == null || outputFileString.trim().isEmpty()) {
			outputFileString = DEFAULT_OUTPUT_FILE;
		}
		// Expansion happens after the default is chosen, so the default's
		// ${BuildArtifactFileBaseName} reference is also resolved.
		outputFileString = CTIProjectCoreUtils.expandMacros(outputFileString, optOutputFile, tool);

		return new IPath[] { Path.fromOSString(outputFileString) };
	}
}
