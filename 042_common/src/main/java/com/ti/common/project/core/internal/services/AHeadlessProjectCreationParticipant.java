package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Participant in the headless project creation service.
 * <p>
 * Participants are responsible for converting data from type-specific headless
 * project creation tools into standard data that is set on an
 * {@link IProjectModificationCommand} instance.
 */
public abstract class AHeadlessProjectCreationParticipant {

    /**
     * Prefix and delimiter strings for subclasses that build help or command-line text; they are
     * never used in this class.
     */
    protected static final String TAB = "\t"; //$NON-NLS-1$
    protected static final String QUOTE = "\""; //$NON-NLS-1$

    /**
     * The padding lines up the colons of ERROR, WARNING and NOTE lines in the output; the message
     * is placed at {0} by MessageFormat, so single quotes in a message are consumed as quoting.
     */
    private static final String FMT__ERROR = "  !ERROR: {0}"; //$NON-NLS-1$
    private static final String FMT__WARNING = "!WARNING: {0}"; //$NON-NLS-1$
    private static final String FMT__NOTE = "    NOTE: {0}"; //$NON-NLS-1$

    /**
     * Processes the command line arguments and sets the resulting data on the
     * given command.
     * <p>
     * If the returned value is <code>false</code>, execution will be halted
     * because of errors which should have been reported to the specified
     * callback.
     * 
     * @param arguments
     *            The command line arguments to process
     * @param cmd
     *            The command object whose data will be used to drive
     *            execution
     * @param callback
     *            The callback to use to report errors/warnings/status
     * @return <code>true</code> if processing succeeded and execution can
     *         continue, or <code>false</code> if processing has failed and the
     *         program should exit.
     */
    public abstract boolean processArguments(Map<String, List<String>> arguments, IProjectModificationCommand cmd, IServiceCallback callback);
    
    /**
     * Performs any validation of the arguments that is relevant for this
     * project type.
     * <p>
     * If the returned value is <code>false</code>, execution will be halted
     * because of errors which should have been reported to the specified
     * callback.
     * 
     * @param arguments
     *            The command line arguments to validate
     * @param cmd
     *            The filled-in command object whose data will be used to drive
     *            execution
     * @param callback
     *            The callback to use to report errors/warnings/status
     * @return <code>true</code> if validation succeeded and execution can
     *         continue, or <code>false</code> if validation has failed and the
     *         program should exit.
     */
    public abstract boolean validateArguments(Map<String, List<String>> arguments, IProjectModificationCommand cmd, IServiceCallback callback);

    /**
     * Returns the {@link ITool} instances that are applicable to projects
     * created by the headless creation tool.
     */
    public abstract Set<ITool> getApplicableTools();
    
    /**
     * Prints help for the arguments handled by this participant.
     */
    public abstract void printHelp();

    /**
     * Returns the number of additional parameters that this argument expects; 
     * <code>0</code> by default.
     */
    public int getNumRequiredParameters(String arg) {
        // A subclass that takes values after a flag must override this, or the values are read as
        // separate arguments.
        return 0;
    }
    
    /**
     * Maps a legacy argument onto its current name. By default the argument is
     * returned unchanged.
     */
    public String mapLegacyArgument(String arg) {
        return arg;
    }

    /**
     * Returns only the first value given for an argument; null if it is absent or has no values.
     */
    protected static String getStringArg(String arg, Map<String, List<String>> args) {
        List<String> vals = args.get(arg);
        if (vals != null && !vals.isEmpty()) {
            return vals.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * True when the argument is present at all, even with values attached.
     */
    protected static boolean getFlagArg(String arg, Map<String, List<String>> args) {
        return args.containsKey(arg);
    }

    protected static void printError(String msg) {
        printError(msg, null);
    }
    
    /**
     * A blank line follows either directly or after the note, so every error ends with one blank
     * line.
     */
    protected static void printError(String msg, String note) {
        printLine(MessageFormat.format(FMT__ERROR, msg));
        if (note != null) {
            printNote(note);
        }
        else {
            printLine();
        }
    }

    protected static void printWarning(String msg) {
        printLine(MessageFormat.format(FMT__WARNING, msg));
        printLine();
    }

    protected static void printNote(String msg) {
        printLine(MessageFormat.format(FMT__NOTE, msg));
        printLine();
    }
    
    protected static void printLine() {
        System.out.println();
    }

    protected static void printLine(String msg) {
        System.out.println(msg);
    }
}
