/*
 * Builds a tool's command line by scanning a pattern for ${NAME} variables and replacing each one
 * with the matching argument passed to generateCommandLineInfo. The scan walks the pattern from
 * left to right with two cursors: prevPos marks the start of text not yet copied, and currentPos
 * marks the next dollar sign, so literal text between variables is copied as it is. Output and
 * input names go through CTIProjectCoreUtils.quote unless they begin with the make reference "$(".
 * The expanded line, the pattern used and the raw arguments are packed into a
 * ManagedCommandLineInfo, while getCommandLineGenerator hands out one shared instance kept in a
 * static field.
 */
package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * {@link ManagedCommandLineGenerator}
 * 
 *         Command-line generator that expands the command-line pattern
 *         variables and quotes output and input names that are not make
 *         variable references.
 * 
 */
public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator {

    /***************************************************************************
     * CONSTANTS
     **************************************************************************/
    private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG}" //$NON-NLS-1$
            + "${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

    private final String WHITESPACE = " "; //$NON-NLS-1$

    private final String EMPTY = ""; //$NON-NLS-1$

    private final String VAR_FIRST_CHAR = "$"; //$NON-NLS-1$

    private final char VAR_SECOND_CHAR = '{';

    private final String VAR_FINAL_CHAR = "}"; //$NON-NLS-1$

    private final String CMD_LINE_PRM_NAME = "COMMAND"; //$NON-NLS-1$

    private final String FLAGS_PRM_NAME = "FLAGS"; //$NON-NLS-1$

    private final String OUTPUT_FLAG_PRM_NAME = "OUTPUT_FLAG"; //$NON-NLS-1$

    private final String OUTPUT_PREFIX_PRM_NAME = "OUTPUT_PREFIX"; //$NON-NLS-1$

    private final String OUTPUT_PRM_NAME = "OUTPUT"; //$NON-NLS-1$

    private final String INPUTS_PRM_NAME = "INPUTS"; //$NON-NLS-1$

    /***************************************************************************
     * INITIALIZERS
     **************************************************************************/
    public ManagedCommandLineGenerator() {
        // Each construction clears the shared instance, so the next getCommandLineGenerator call
        // creates a fresh one.
        cmdLineGen = null;
    }

    /***************************************************************************
     * ACCESSORS
     **************************************************************************/
    public static ManagedCommandLineGenerator getCommandLineGenerator() {
        // The shared instance is created lazily on first request and reused by later calls.
        if (cmdLineGen == null)
            cmdLineGen = new ManagedCommandLineGenerator();
        return cmdLineGen;
    }

    /***************************************************************************
     * METHODS
     **************************************************************************/
    @Override
    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String flags[],
            String outputFlag, String outputPrefix, String outputName, String inputResources[],
            String commandLinePattern) {
        StringBuffer cmd = new StringBuffer();
        // A null or empty pattern falls back to DEFAULT_PATTERN, which is also the pattern
        // reported in the returned info.
        if (commandLinePattern == null || commandLinePattern.length() <= 0)
            commandLinePattern = DEFAULT_PATTERN;
        int currentPos = 0;
        int prevPos = 0;
        // indexOf returns -1 once no dollar sign remains, which ends the loop; text after the last
        // variable is appended after the loop.
        while ((currentPos = commandLinePattern.indexOf(VAR_FIRST_CHAR, currentPos)) >= 0) {
            // A dollar sign not followed by '{' is literal. For "a$b", the loop copies "a$" and
            // moves both cursors to 2, and the trailing "b" is added after the loop.
            if (commandLinePattern.charAt(currentPos + 1) != VAR_SECOND_CHAR) {
                // this isn't a variable, so stick it on the command-line
                // and keep chugging
                cmd.append(commandLinePattern.substring(prevPos, currentPos + 1));
                prevPos = currentPos + 1;
                // go to next char
                currentPos++;
                continue;
            }
            // found a variable
            if (currentPos > prevPos) {
                // Copies the literal text between the previous variable's closing brace and this
                // dollar sign.
                cmd.append(commandLinePattern.substring(prevPos, currentPos));
            }
            // prevPos briefly holds the index of the closing brace rather than the start of
            // uncopied text.
            prevPos = commandLinePattern.indexOf(VAR_FINAL_CHAR, currentPos + 1);
            if (prevPos < 0) {
                // unterminated variable: keep the rest of the pattern as it is
                prevPos = currentPos;
                break;
            }
            if (prevPos > 0 && prevPos <= commandLinePattern.length()) {
                try {
                    // value = the variable name with extraneous chars
                    // removed
                    String value = commandLinePattern.substring(currentPos + 2, prevPos).trim();
                    // A null argument for COMMAND, OUTPUT_FLAG, OUTPUT_PREFIX or OUTPUT throws
                    // inside this try and is caught below, so that variable expands to nothing.
                    // Unknown names, and INPUTS when inputResources is null, are written back as
                    // ${name}.
                    if (value.compareToIgnoreCase(CMD_LINE_PRM_NAME) == 0)
                        cmd.append(commandName.trim());
                    else if (value.compareToIgnoreCase(FLAGS_PRM_NAME) == 0)
                        cmd.append(stringArrayToString(flags));
                    else if (value.compareToIgnoreCase(OUTPUT_FLAG_PRM_NAME) == 0)
                        cmd.append(outputFlag.trim());
                    else if (value.compareToIgnoreCase(OUTPUT_PREFIX_PRM_NAME) == 0)
                        cmd.append(outputPrefix.trim());
                    else if (value.compareToIgnoreCase(OUTPUT_PRM_NAME) == 0) {
                        StringBuffer outBuf = new StringBuffer(EMPTY);
                        // An empty output name adds nothing, and a name starting with "$(" is a
                        // make reference left unquoted.
                        if (outputName.equals(EMPTY) == false) {
                            if (outputName.indexOf("$(") != 0) //$NON-NLS-1$
                                outBuf.append(CTIProjectCoreUtils.quote(outputName));
                            else
                                outBuf.append(outputName);
                        }
                        cmd.append(outBuf.toString().trim());
                    } else if (value.compareToIgnoreCase(INPUTS_PRM_NAME) == 0 && inputResources != null) {
                        // Each non-empty input gets a trailing space, and the result is trimmed
                        // once after the loop. With inputs {"a.c", "", "$(OBJS)"}, the empty entry
                        // is skipped and "$(OBJS)" stays unquoted.
                        StringBuffer inBuf = new StringBuffer(EMPTY);
                        for (int j = 0; j < inputResources.length; j++) {
                            if (inputResources[j].equals(EMPTY) == false) {
                                if (inputResources[j].indexOf("$(") != 0) //$NON-NLS-1$
                                    inBuf.append(CTIProjectCoreUtils.quote(inputResources[j]) + " "); //$NON-NLS-1$
                                else
                                    inBuf.append(inputResources[j] + " "); //$NON-NLS-1$
                            }
                        }
                        cmd.append(inBuf.toString().trim());
                    } else
                        cmd.append(VAR_FIRST_CHAR + VAR_SECOND_CHAR + value + VAR_FINAL_CHAR);
                } catch (Exception e) {
                    // just eat this exception and do nothing
                }
            }
            // advance past the closing brace for the next pass through loop
            prevPos++;
            // Both cursors now sit just past the closing brace; for a pattern starting with
            // "${COMMAND}", the brace is at 9, so both become 10.
            currentPos = prevPos;
        }
        // Appends whatever follows the last processed variable or literal dollar sign, including
        // an unterminated variable.
        if (prevPos < commandLinePattern.length()) {
            // need to add in the rest of the string that we ignored during
            // variable processing
            cmd.append(commandLinePattern.substring(prevPos));
        }
        // The info carries the expanded line trimmed at both ends and the pattern actually used.
        // Flags and inputs are joined with stringArrayToString and left unquoted.
        ManagedCommandLineInfo cmdLineInfo = new ManagedCommandLineInfo(cmd.toString().trim(), // command-Line
                commandLinePattern, // pattern
                commandName, stringArrayToString(flags), outputFlag, outputPrefix, outputName,
                stringArrayToString(inputResources));
        return cmdLineInfo;
    }

    /**
     * Joins the elements with single spaces and trims the ends; a null or empty array gives an
     * empty string.
     */
    private String stringArrayToString(String ary[]) {
        if (ary == null || ary.length <= 0)
            return new String();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ary.length; i++)
            sb.append(ary[i] + WHITESPACE);
        return sb.toString().trim();
    }

    /***************************************************************************
     * DATA
     **************************************************************************/
    private static ManagedCommandLineGenerator cmdLineGen;
}
