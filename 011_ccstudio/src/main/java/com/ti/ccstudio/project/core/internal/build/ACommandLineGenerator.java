package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.build.temp.ManagedCommandLineGenerator;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IGenericDelegate;
import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;
import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Abstract generator class to handle build command creation for native tools.
 */
abstract class ACommandLineGenerator extends ManagedCommandLineGenerator {

	/*******************************************************************************
	 * Constants
	 *******************************************************************************/
	/** Concept: @ */
	protected static final String OPT_AT            = "-@"; //$NON-NLS-1$
	/** OS newline character */
	protected static final String STR_NEWLINE       = System.getProperty("line.separator"); //$NON-NLS-1$
	/** The empty string */
	protected static final String STR_EMPTY         = ""; //$NON-NLS-1$
	/** The string: " " */
	protected static final String STR_SPACE         = " "; //$NON-NLS-1$
	/** The string: "_" */
	protected static final String STR_UNDERSCORE    = "_"; //$NON-NLS-1$
	/** The string: "\t" */
	protected static final String STR_TAB           = "\t"; //$NON-NLS-1$
	/** The string: "@" */
	protected static final String STR_AT            = "@"; //$NON-NLS-1$
	/** RegEx matching: .* */
	protected static final String RGX__ANY          = ".*"; //$NON-NLS-1$
	/** RegEx matching: $(.*) */
	protected static final String RGX__MAKE_VAR     = "\\$\\(.*\\)"; //$NON-NLS-1$

	/*******************************************************************************
	 * Constants
	 *******************************************************************************/
	/** Format: Make: $(shell {0} {1}) */
	private static final String FMT__SHELL     = "$(shell {0} {1})"; //$NON-NLS-1$
	/** Format: Make: $(if $(strip {0}), {1}) */
	private static final String FMT__IF        = "$(if $(strip {0}), {1})"; //$NON-NLS-1$
	/** Constant used to indicate we are clearing an output file */
	private static final String PIPE_CLEAR          = " > "; //$NON-NLS-1$
	/** Constant used to indicate we are appending to an output file */
	private static final String PIPE_APPEND         = " >> "; //$NON-NLS-1$
	/** Name of the echo program */
	private static final String CMD_ECHO         = "echo"; //$NON-NLS-1$
	/** Name of the windows type program */
	private static final String CMD_TYPE         = "type"; //$NON-NLS-1$
	/** Name of the cat program */
	private static final String CMD_CAT          = "cat"; //$NON-NLS-1$

	/*******************************************************************************
	 * Static fields
	 *******************************************************************************/
	/** The maximum command line length on this system */
	private static Integer maxCommandLength = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator#generateCommandLineInfo(org.eclipse
	 * .cdt.managedbuilder.core.ITool, java.lang.String, java.lang.String[], java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix, String outputName,
			String[] inputResources, String commandLinePattern) {
		// Check to see that this is a canonicalize command
		boolean isCanonicalizeCommandCall = false;
		// A null flags array leaves this false, so participants are only skipped when the flag is
		// actually present.
		if (flags != null) {
			for (String flag : flags) {
				if ("--canonicalize_options".equals(flag)) { //$NON-NLS-1$
					isCanonicalizeCommandCall = true;
					break;
				}
			}
		}

		// Process the flags
		if (flags != null) {
			// Subclass processing runs before any participant, so participants see the subclass's
			// edited flags, and each participant sees the output of the one before it.
			flags = processFlags(flags, tool);
			// Canonicalize calls skip participants, so only the subclass's own processing shapes
			// those flags.
			if (!isCanonicalizeCommandCall) {
				for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault()
								.getGenericDelegates()) {
					ICommandLineGenerationParticipant participant = delegate
							.getCommandLineGenerationParticipant();
					if (participant == null) {
						continue;
					}
					String[] editedFlags = participant.processFlags(flags, tool);
					// A null result means the participant made no change; the previous array is
					// kept rather than replaced by null.
					if (editedFlags == null) {
						continue;
					}
					flags = editedFlags;
				}
			}
		}

		// Process the input resources
		if (inputResources != null) {
			// Flags are processed before inputs; subclasses may rely on state set while processing
			// flags, as the archiver does with its command file.
			inputResources = processInputResources(inputResources, tool);
			if (!isCanonicalizeCommandCall) {
				for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault()
								.getGenericDelegates()) {
					ICommandLineGenerationParticipant participant = delegate
							.getCommandLineGenerationParticipant();
					if (participant == null) {
						continue;
					}
					String[] editedInputResources = participant.processInputResources(
							inputResources, tool);
					// As with flags, null keeps the current inputs unchanged.
					if (editedInputResources == null) {
						continue;
					}
					inputResources = editedInputResources;
				}
			}
		}

		// Null flags or inputs reach this call unchanged, since neither processing step runs for
		// null.
		return doGenerateCommandLineInfo(tool, commandName, flags, outputFlag, outputPrefix,
				outputName, inputResources, commandLinePattern);

	}

	/**
	 * Processes flags
	 * 
	 * @param flags
	 *            The flags to process
	 * @param tool
	 *            The tool that produced the flags
	 */
	protected String[] processFlags(String[] flags, ITool tool) {
		// Default is identity; subclasses override to rewrite flags before participants run.
		return flags;
	}

	/**
	 * Processes input resources
	 * 
	 * @param inputResources
	 *            The input resources to process
	 * @param tool
	 *            The tool that produced the input resources
	 */
	protected String[] processInputResources(String[] inputResources, ITool tool) {
		// Default is identity; subclasses override to rewrite inputs before participants run.
		return inputResources;
	}

	/**
	 * The super's generateCommandLineInfo implementation.
	 * 
	 * @param tool
	 *            The tool we are generating a command for
	 * @param commandName
	 *            The name of the command
	 * @param flags
	 *            The command line flags/options
	 * @param outputFlag
	 *            The output flag
	 * @param outputPrefix
	 *            The prefix added to the output flag
	 * @param outputName
	 *            The name of the output
	 * @param inputResources
	 *            The inputs for the command
	 * @param commandLinePattern
	 *            The pattern we are to follow
	 */
	protected IManagedCommandLineInfo doGenerateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix, String outputName,
			String[] inputResources, String commandLinePattern) {

		// Kept separate from generateCommandLineInfo so subclasses can post-process the result
		// after flags and inputs have been edited.
		return super.generateCommandLineInfo(tool, commandName, flags, outputFlag, outputPrefix,
				outputName, inputResources, commandLinePattern);
	}

	/**
	 * Generates code to echo the provided flags into a file
	 * 
	 * @param flags
	 *            The list of flags to convert into an optionsfile
	 * @param destFile
	 *            The destination options or order file
	 * @param sbCmd
	 *            The command that is to own the generated code to create the requested file
	 */
	protected static void genFlagsToFile(String[] flags, IPath destFile, StringBuilder sbCmd) {
		// Create the list of builders
		StringBuilder sb = new StringBuilder();
		// The list starts with one chunk, so even empty flags give one empty chunk, which
		// genEchoToFile then skips.
		List<StringBuilder> flagListChunks = new LinkedList<StringBuilder>();
		flagListChunks.add(sb);

		// Loop over the flags
		for (String flagGroup : flags) {
			for (String flagInstance : ToolArgumentParser.preParseLine(flagGroup)) {
				// Each flag gets a leading space, so a chunk always starts with a space;
				// genEchoToFile trims it.
				sb.append(STR_SPACE + flagInstance);

				// If the current chunk of flags is too large, then spill over into a new chunk of
				// flags
				if (sb.length() > getMaxCommandLength()) {
					// A chunk spills only after it passes the limit, so one chunk can exceed
					// getMaxCommandLength() by the last flag appended. On Windows XP or later, a
					// 7990-character chunk plus a 20-character flag grows to 8010 before the next
					// chunk starts.
					flagListChunks.add(sb = new StringBuilder());
				}
			}
		}

		// For each of the various chunks of options, append the command to echo into the options
		// file
		for (StringBuilder sbFlagChunk : flagListChunks) {
			// The first echo truncates the file only when sbCmd is still empty; later chunks
			// append.
			genEchoToFile(sbFlagChunk.toString(), destFile, sbCmd);
		}

		// Add a command to the command line to tell the user what options we are using
		if (BuildConsoleVerbosityPolicy.INSTANCE.echoToolCommand()) {
			// sb is reused here, so the flag chunks must be fully written out above first.
			sb = new StringBuilder();
			// Find the correct text to prefix the contents for the flagListChunks
			String label = CommonProjectCoreMessages.commandLineGenerator_flags;

			// For each of the chunks, append a silent echo of the labelled chunk followed by a tab
			for (StringBuilder sbFlagChunk : flagListChunks) {

				// Skip any flag chunks with no length
				if (sbFlagChunk.length() == 0) {
					// Skipping empties keeps the first label on the first non-empty chunk.
					continue;
				}

				// Now add the list of instructions line by line
				sb.append(STR_AT + GnuMakefileGenerator.escapedEcho(label + sbFlagChunk.toString())
						+ STR_TAB);

				// Save the label for future use
				label = CommonProjectCoreMessages.commandLineGenerator_flagsContinued;
			}

			// Write the echo commands to the sbCmd variable
			sbCmd.insert(0, sb);

		}

	}

	/**
	 * Generates code to echo text into a file
	 * 
	 * @param string
	 *            The string to echo
	 * @param destFile
	 *            The destination file
	 * @param sb
	 *            The command that is to receive the generated echo command
	 */
	protected static void genEchoToFile(String string, IPath destFile, StringBuilder sb) {
		// If the string is null or zero length, bail
		if (string == null || ((string = string.trim()).length() == 0)) {
			// Trimming here also removes the leading space that genFlagsToFile adds to each flag.
			return;
		}

		// Determine whether to clear the output variable or append to it
		String pipeOp = sb.length() == 0 ? PIPE_CLEAR : PIPE_APPEND;

		// Add the command to echo the string contents into the options file
		String cmd = fShell(CMD_ECHO, string + pipeOp + CTIProjectCoreUtils.quote(destFile
				.toString()));

		// If the string is a make variable reference, then we should only add the echo command
		// on to the builder if there is a non-trivial value to echo into the options file
		if (string.matches(RGX__MAKE_VAR)) {
			// A lone make variable reference could expand to nothing; the if wrapper stops an
			// empty echo from running.
			cmd = fIf(string, cmd);
		}
		// The newline-tab pair starts the next command on a new recipe line in the makefile.
		sb.append(cmd + STR_NEWLINE + STR_TAB);
	}

	/**
	 * Generates code to concatenate one file onto the end of another.
	 * 
	 * @param sourceFile
	 *            The file to concatenate
	 * @param destFile
	 *            The destination file
	 * @param sb
	 *            The command that is to receive the generated cat/type command
	 */
	protected static void genCatToFile(IPath sourceFile, IPath destFile, StringBuilder sb) {
		// Same truncate-or-append rule as genEchoToFile: the first command written into an empty
		// builder clears the file.
		String pipeOp = sb.length() == 0 ? PIPE_CLEAR : PIPE_APPEND;
		// Windows uses type, since cat may not be available there.
		String cmd = "win32".equals(Platform.getOS()) ? CMD_TYPE : CMD_CAT; //$NON-NLS-1$
		cmd = fShell(cmd, CTIProjectCoreUtils.quote(sourceFile.toString()) + pipeOp
				+ CTIProjectCoreUtils.quote(destFile.toString()));
		sb.append(cmd + STR_NEWLINE + STR_TAB);

	}

	/**
	 * Format an expression using the Make internal shell command.
	 * 
	 * @param cmd
	 *            The command to run
	 * @param arg
	 *            The single string argument to pass to the command
	 * @return the formatted make expression
	 */
	protected static String fShell(String cmd, String arg) {
		// MessageFormat treats single quotes and braces in its pattern specially. Arguments are
		// only substituted, so quotes inside cmd or arg pass through as text.
		return MessageFormat.format(FMT__SHELL, cmd, arg);
	}

	/**
	 * Wrap a command with an if block.
	 * 
	 * @param condition
	 *            The condition. Should match the independently overridable variable condition
	 *            existing in RGX__MAKE_VAR.
	 * @param cmd
	 *            The command to execute if the condition is not empty.
	 * @return the formatted make expression
	 */
	protected static String fIf(String condition, String cmd) {
		// The condition is stripped, so a variable holding only whitespace counts as empty.
		return MessageFormat.format(FMT__IF, condition, cmd);
	}

	/**
	 * Get the maximum command line length.
	 * 
	 * @return the value
	 */
	protected static int getMaxCommandLength() {
		// The value is computed once and cached for the life of the class. The check is not
		// synchronized, but every thread computes the same value.
		if (maxCommandLength == null) {
			if ("win32".equals(Platform.getOS())) {
				Version osVersion = Version.parse(System.getProperty("os.version")); //$NON-NLS-1$
				// An unparseable os.version gives null and falls back to the smaller limit.
				if (osVersion != null && !osVersion.isOlderThan(Version.parse("5.1"))) { // //$NON-NLS-1$
					// Windows XP or later: pick 8000
					maxCommandLength = 8000;
				} else {
					// Older or unknown versions: pick a conservative 1800
					maxCommandLength = 1800;
				}
			} else {
				// Just pick a big number as other systems don't have this problem
				maxCommandLength = 100000;
			}
		}
		// Auto-unboxing is safe here because every branch above sets the field.
		return maxCommandLength;
	}
}
