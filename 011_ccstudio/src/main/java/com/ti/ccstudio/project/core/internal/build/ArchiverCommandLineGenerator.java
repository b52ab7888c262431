package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Generates command lines for the archiver tool.
 */
public class ArchiverCommandLineGenerator extends ACommandLineGenerator {

	/*
	 * Constants
	 */
	/** Concept: @ */
	private static final String OPT_AT = "@"; //$NON-NLS-1$

	/*
	 * State
	 */
	/** Indicates whether a commandFile has been specified by the user */
	private boolean cmdFileSpecified;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.project.core.internal.build.ACommandLineGenerator#processFlags(java.lang.String[],
	 *      org.eclipse.cdt.managedbuilder.core.ITool)
	 */
	@Override
	protected String[] processFlags(String[] flags, ITool tool) {
		/*
		 * 1. Check to see if the user has given a value for the command file option.
		 */
		// a. Add this command line attribute into flags anyway, since we need to report it to CDT.
		// Even if we tell CDT that the flag exists, we'll tell the user otherwise.
		StringBuilder flagBuilder = new StringBuilder();
		// The command file's flag is emitted even when it is set, and it replaces all other flags.
		// This field is instance state that processInputResources reads afterwards.
		this.cmdFileSpecified = flags_appendCmdFile(flagBuilder, tool);

		// b. If a command file has been specified, then don't add the normal flags into the list
		if (!cmdFileSpecified) {
			// Append all of the flags on to the return string
			for (String flag : flags) {
				// Each flag is followed by a space so that flags stay separate.
				flagBuilder.append(flag).append(STR_SPACE);
			}
		}

		// All flags are returned as one string element.
		return new String[] { flagBuilder.toString() };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.project.core.internal.build.ACommandLineGenerator#processInputResources(java.lang.String[],
	 *      org.eclipse.cdt.managedbuilder.core.ITool)
	 */
	@Override
	protected String[] processInputResources(String[] inputResources, ITool tool) {
		// if there is a command file specified by the user, then do not add the inputResources to the
		// input resources
		if (cmdFileSpecified) {
			// With a user command file, it supplies the inputs, so none are passed.
			return new String[0];
		}

		// Without a command file, inputs are rewritten the same way as for the linker.
		return LinkerCommandLineGenerator.processLinkerInputResources(inputResources);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.project.core.internal.build.ACommandLineGenerator#doGenerateCommandLineInfo(org.eclipse
	 *      .cdt.managedbuilder.core.ITool, java.lang.String, java.lang.String[], java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	protected IManagedCommandLineInfo doGenerateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix, String outputName,
			String[] inputResources, String commandLinePattern) {
		// If the user has specified a command file, drop the output name
		outputName = (cmdFileSpecified) ? STR_EMPTY : outputName;

		// Create the command line info, then tweak it into an options file if necessary
		IManagedCommandLineInfo cli = super.doGenerateCommandLineInfo(tool, commandName, flags,
				outputFlag, outputPrefix, outputName, inputResources, commandLinePattern);

		// We will be returning at this point if we know we don't need an options file.
		if (inputResources == null) {
			// Null inputs mean no options file can be needed, so the first command line is kept as
			// is.
			return cli;
		}

		// Determine if we should bother making the command file. If so, save it to the options file
		// instead of adding it to the command line.
		IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
		// This assumes the tool resolves to a configuration owned by a project that has a file
		// system location.
		IProject project = configuration.getOwner().getProject();
		IPath buildDir = project.getLocation().append(configuration.getName());
		// The length of the first command is used to decide whether an options file is needed.
		int commandLength = cli.getCommandLine().length();

		// Look for the ordered objects options file
		File objsOptfile = buildDir.append(CCSMakefileGenerator.OPTFILE_OBJS).toFile();
		// The ordered objects list is read from a file, so its size counts toward the length even
		// though it is not on the command line.
		if (objsOptfile.isFile()) {
			// Add in the length of the ordered objects
			commandLength = (int) (commandLength + objsOptfile.length());
		}

		// Over the limit, flags, output and inputs all move into the archiver options file, and
		// the command passes only "@file".
		if (commandLength > getMaxCommandLength()) {
			// Every file-writing step appends to sbCmd, so the first one truncates the options
			// file and the rest append.
			StringBuilder sbCmd = new StringBuilder();

			// Construct the mechanism to write out these flags
			genFlagsToFile(flags, CCSMakefileGenerator.OPTFILE_ARCHIVER, sbCmd);

			// Append the output name on to the archiver file.
			if (outputName != null && outputName.length() != 0) {
				// The output name goes after the flags and before the inputs, which keeps the
				// argument order of the normal command.
				genEchoToFile(CTIProjectCoreUtils.quote(outputName),
						CCSMakefileGenerator.OPTFILE_ARCHIVER, sbCmd);
			}

			// Process the input files
			for (String input : inputResources) {
				// The ordered objects reference is copied from its file rather than echoed, since
				// it is stored in a file instead of expanded inline.
				if (CCSMakefileGenerator.ref("ORDERED_OBJS").equals(input)) { //$NON-NLS-1$
					genCatToFile(CCSMakefileGenerator.OPTFILE_OBJS,
							CCSMakefileGenerator.OPTFILE_ARCHIVER, sbCmd);
				} else {
					// Other inputs are echoed; a make variable input is written only when it is
					// non-empty.
					genEchoToFile(input, CCSMakefileGenerator.OPTFILE_ARCHIVER, sbCmd);
				}
			}

			// Actually construct the archiver command
			sbCmd.append(commandName);

			// Regenerate the command line
			cli = super.doGenerateCommandLineInfo(tool, sbCmd.toString(),
					new String[] { OPT_AT
							+ CTIProjectCoreUtils
									.quote(CCSMakefileGenerator.OPTFILE_ARCHIVER.toString()) }, outputFlag,
					outputPrefix, STR_EMPTY, new String[0], commandLinePattern);
		}

		// When under the limit, the first command line is returned unchanged.
		return cli;
	}

	/**
	 * Appends the Archiver command file to a set of flags, returns whether commandFile was
	 * appended.
	 * 
	 * @param flagBuilder
	 *            The place to put in the flags
	 * @param tool
	 *            The archiver tool
	 */
	private static boolean flags_appendCmdFile(StringBuilder flagBuilder, ITool tool) {
		// No command file option on the tool means the normal flags are used.
		IOption cmdFileOption = ProjectCoreUtils.getCmdFileOption(tool);

		// If there is no command file option, then there is nothing to append to the flags
		if (cmdFileOption == null) {
			return false;
		}

		String value = (String) cmdFileOption.getValue();
		// Macros are expanded first, so a value that expands to empty counts as not set.
		value = CTIProjectCoreUtils.expandMacros(value, cmdFileOption, tool);

		// If there is no command file option or its value is empty, then we have nothing to do
		if (value == null || value.length() == 0) {
			return false;
		}

		// Append the entry on to the end of the flagBuilder
		flagBuilder.append(cmdFileOption.getCommand() + CTIProjectCoreUtils.quote(value)
				+ STR_SPACE);
		// A trailing space separates this flag from anything the caller appends.
		return true;

	}
}
