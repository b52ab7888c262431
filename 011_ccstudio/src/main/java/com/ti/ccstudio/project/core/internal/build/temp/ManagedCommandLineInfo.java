// Stands in for the Eclipse CDT managed build class of the same name (org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineInfo), of which this package holds a private fork.
package com.ti.ccstudio.project.core.internal.build.temp;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

/**
 * A generated command line together with the parts it was made of.
 */
public class ManagedCommandLineInfo implements IManagedCommandLineInfo {
    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String commandLine;
    private final String commandLinePattern;
    private final String commandName;
    private final String flags;
    private final String outputFlag;
    private final String outputPrefix;
    private final String output;
    private final String inputs;

    /**
     * Each part is stored as given, with no check or default, so a null part comes back as null
     * from its getter.
     */
    public ManagedCommandLineInfo(String commandLine, String commandLinePattern, String commandName, String flags,
            String outputFlag, String outputPrefix, String output, String inputs) {
        this.commandLine = commandLine;
        this.commandLinePattern = commandLinePattern;
        this.commandName = commandName;
        this.flags = flags;
        this.outputFlag = outputFlag;
        this.outputPrefix = outputPrefix;
        this.output = output;
        this.inputs = inputs;
    }

    public String getCommandLine() {
        return commandLine;
    }

    public String getCommandLinePattern() {
        return commandLinePattern;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getFlags() {
        return flags;
    }

    public String getOutputFlag() {
        return outputFlag;
    }

    public String getOutputPrefix() {
        return outputPrefix;
    }

    public String getOutput() {
        return output;
    }

    public String getInputs() {
        return inputs;
    }
}
