/*
 * Defines the contract each console command meets: report its name, argument text and help, and
 * run or decline a parsed command line.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.Tag;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCommand {
	public static Tag[] fServices = new Tag[] { new Tag("Internal", "Scripting Console Commands") };

	public static int CMD_PROCESSED = 0;    	 // Command successfully processed without errors
	public static int CMD_PROCESSED_NEWLINE = 1; // Command successfully processed, followed by a new line
    public static int CMD_FAILED = -1;           // Command failed to process

    /**
     * Must throw UnsupportedOperationException when the name is not this command's, which tells
     * CommandHandler to try the next command.
     */
    public abstract int execute( String command, List<String> arguments,
                                 CommandContext c ) throws UnsupportedOperationException;
    public abstract DocNode getHelpDoc();

	public static String INTERNAL_COMMAND_SUFFIX = "_InternalCmd";
	public abstract String getCommand();
	public abstract String getArguments();

	/**
	 * Returns an empty list unless overridden, and CommandHandler forwards these after a matching
	 * execute.
	 */
	public List<Exception> getExecutionExceptions()
    {
        return new ArrayList<Exception>();
    }
}
