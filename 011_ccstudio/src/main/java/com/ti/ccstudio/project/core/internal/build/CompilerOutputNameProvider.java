package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A {@link IManagedOutputNameProvider} for the Compiler tool.
 */
public class CompilerOutputNameProvider implements IManagedOutputNameProvider {

	@Override
	public IPath[] getOutputNames(final ITool tool, IPath[] primaryInputNames) {
		// With no inputs, nothing is produced.
		if (primaryInputNames.length == 0) {
			return new IPath[0];
		}

		/*
		 * Determine the output extension (if specified).
		 */
		String outputExtension = null;
		IOption objExtensionOption = ProjectCoreUtils.getObjExtensionOption(tool);

		if (objExtensionOption != null) {
			outputExtension = (String) objExtensionOption.getValue();

			if ((outputExtension != null) && (outputExtension.trim().length() == 0)) {
				outputExtension = null;
			}

			// A leading dot is stripped, so ".o" and "o" both give the extension "o".
			if ((outputExtension != null) && outputExtension.startsWith(".")) { //$NON-NLS-1$
				outputExtension = outputExtension.substring(1);
			}
		}

		/*
		 * In program-level optimization mode the output is named after
		 * 'CCSMakefileGenerator.state.getFirstInputFileName()' rather than the
		 * primary input, unless the current resource is exempt. If
		 * 'CCSMakefileGenerator.state' is null, then we don't know which is the
		 * first input.
		 */

		IPath inputName = null;
		List<IPath> secondaryInputNames = new LinkedList<IPath>();

		if (ProjectCoreUtils.isInProgramCompilationMode(tool)) {
			if (CCSMakefileGenerator.state == null) {
				// Without makefile generator state the first input is unknown, so no output is
				// named.
				return new IPath[0];
			}

			if (!ProjectCoreUtils.isFileExemptFromProgramCompilationMode((IFile) CCSMakefileGenerator.state
					.getCurrentResource())) {
				if (CCSMakefileGenerator.state.getFirstInputFileName() == null) {
					return new IPath[0];
				} else {
					inputName = new Path(CCSMakefileGenerator.state.getFirstInputFileName());

					/*
					 * Assembly source inputs are collected as secondary inputs.
					 */
					for (IPath primaryInputName : primaryInputNames) {
						// Only assembly inputs become secondary outputs; other inputs are folded
						// into the single output named after the first input.
						if (CommonCorePlugin.isFileOfContentType(primaryInputName.lastSegment(),
								"org.eclipse.cdt.core.asmSource")) { //$NON-NLS-1$
							secondaryInputNames.add(primaryInputName);
						}
					}

				}
			} else {
				inputName = primaryInputNames[0];
			}
		} else {
			inputName = primaryInputNames[0];
		}

		/*
		 * Post-process the values in order to determine the directory location.
		 */
		IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
		IProject project = configuration.getOwner().getProject();
		IPath buildDirectory = project.getLocation().append(configuration.getName());

		/*
		 * See if the user has explicitly specified an object directory.
		 */
		IPath objDirectory = getExplicitObjDirectoryPath(tool, buildDirectory, true);

		/*
		 * This block should only be run in program-level optimization mode.
		 */
		if (!secondaryInputNames.isEmpty()) {
			List<IPath> secondaryOutputNames = new LinkedList<IPath>();
			for (IPath secondaryInputName : secondaryInputNames) {
				secondaryOutputNames.add(convertToOutputName(secondaryInputName, tool, outputExtension, objDirectory,
						buildDirectory));
			}

			// This is reached only in program compilation mode, where state was already checked
			// non-null.
			CCSMakefileGenerator.state.setSecondaryOutputFilePaths(secondaryOutputNames);
		}

		return new IPath[] { convertToOutputName(inputName, tool, outputExtension, objDirectory, buildDirectory) };
	}

	/**
	 * Obtains the compiler's "obj_dir". This handles the decoding of absolute
	 * paths.
	 * 
	 * @param tool
	 *            The "Compiler" tool.
	 * @param buildDirectory
	 *            A file system location that is the build directory for the
	 *            current build configuration.
	 * @param createIfNecessary
	 *            Indicates that non-existent directories, as listed by the
	 *            returned value, will be created.
	 * 
	 * @return <code>null</code> if the object directory is in automatic mode;
	 *         otherwise, the path that is the "--obj_dir".
	 */
	public static IPath getExplicitObjDirectoryPath(final ITool tool, final IPath buildDirectory,
			final boolean createIfNecessary) {
		IPath objDirectory = null;

		if (!DirectoryOptionApplicabilityCalculator.inAutomaticMode(tool)) {
			IOption objDirectoryOption = ProjectCoreUtils.getObjDirectoryOption(tool);
			// The option is cast to String with no null check, so an object directory option must
			// exist when not in automatic mode.
			String value = (String) objDirectoryOption.getValue();
			value = CTIProjectCoreUtils.expandMacros(value, objDirectoryOption, tool);

			objDirectory = Path.fromOSString(value);

			IPath absoluteObjDirectory = objDirectory;

			/*
			 * Convert a value below the build directory of the current
			 * configuration into a build-directory-relative value.
			 */
			if (objDirectory.isAbsolute() && buildDirectory.isPrefixOf(objDirectory)) {
				// For build directory "/p/Debug", "/p/Debug/obj" becomes "obj" and then "./obj".
				objDirectory = objDirectory.removeFirstSegments(buildDirectory.segmentCount()).setDevice(null)
						.makeRelative();
			}

			if (!objDirectory.isAbsolute()) {
				absoluteObjDirectory = buildDirectory.append(objDirectory);

				// Paths starting with ".." are made absolute against the build directory; other
				// relative paths get a "./" prefix.
				if (objDirectory.isEmpty() || !objDirectory.segment(0).equals("..")) //$NON-NLS-1$
				{
					objDirectory = Path.fromOSString(".").append(objDirectory); //$NON-NLS-1$
				} else {
					objDirectory = absoluteObjDirectory;
				}
			}

			/*
			 * Create any missing directory indicated by the objDirectory value
			 * if so desired.
			 */
			if (createIfNecessary) {
				// Directories are created at the absolute location, even when the returned value
				// is relative.
				File objDirectoryFile = absoluteObjDirectory.toFile();

				if (!objDirectoryFile.isDirectory()) {
					objDirectoryFile.mkdirs();
				}
			}
		}

		return objDirectory;
	}

	/**
	 * Construct the object file location for an input source.
	 * <ul>
	 * <li>If '--objdir' was specified, use that and append the source file's
	 * name (with a proper extension) to that directory.</li>
	 * <li>If the <code>inputName</code> is an absolute path that is below
	 * the build directory, use the build-directory-relative directory with the
	 * source file's name (with a proper extension).</li>
	 * <li>Otherwise use the source file's name with the proper extension.</li>
	 * </ul>
	 * 
	 * @param inputName
	 *            The location of the input file.
	 * @param tool
	 *            A tool whose output extension is used if none is given.
	 * @param outputExtension
	 *            The extension for the converted value. If <code>null</code>
	 *            the extension of the tool, {@code tool}, will be used.
	 * @param objDirectory
	 *            The value of the '--objdir' flag as found via the
	 *            <code>tool</code> parameter; if not defined, <b>set
	 *            this to <code>null</code></b>.
	 * @param buildDirectory
	 *            A file system location that is the build directory for the
	 *            current build configuration.
	 * 
	 * @return A converted <code>inputName</code> with the output location and
	 *         extension.
	 */
	private static IPath convertToOutputName(IPath inputName, final ITool tool, final String outputExtension,
			final IPath objDirectory, final IPath buildDirectory) {
		IPath baseName = Path.fromOSString(inputName.removeFileExtension().lastSegment());
		String inputExtension = inputName.getFileExtension();

		String extension = outputExtension;

		if (extension == null) {
			// With no explicit extension, the tool chooses one from the input's extension.
			extension = tool.getOutputExtension(inputExtension);
		}

		if (objDirectory != null) {
			baseName = objDirectory.append(baseName);
		} else if (inputName.isAbsolute() && buildDirectory.isPrefixOf(inputName)) {
			// For build directory "/p/Debug", input "/p/Debug/gen/a.c" gives "gen/a" plus the
			// extension, and "/p/Debug/a.c" gives "./a" plus the extension.
			inputName = inputName.removeFirstSegments(buildDirectory.segmentCount()).setDevice(null).makeRelative();

			IPath relativePath = inputName.removeLastSegments(1);
			if (relativePath.isEmpty()) {
				relativePath = Path.fromOSString("."); //$NON-NLS-1$
			}

			baseName = relativePath.append(baseName);
		}

		return baseName.addFileExtension(extension);
	}
}
