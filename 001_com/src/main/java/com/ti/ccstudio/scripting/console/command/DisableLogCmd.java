/*
 * Implements the disableLog console command, which closes one named log file or all of them
 * through the console control.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.ParameterTag;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.Tag;

import java.io.IOException;
import java.util.List;

import org.mozilla.javascript.Context;

public class DisableLogCmd extends AbstractCommand {
    public static String COMMAND = "disableLog";

    @Override
    public int execute(String command, List<String> arguments,
            CommandContext context) throws UnsupportedOperationException {
        if (command.equalsIgnoreCase(getCommand())) {
            // Zero arguments closes every log file and one argument closes the named file; more
            // than one is reported as an invalid count.
            if (arguments.size() <= 1) {
                try {
                    if (arguments.size() == 1) {
                        context.textCtrl.getConsoleControl().closeLogFile(
                                arguments.get(0));
                    } else
                        context.textCtrl.getConsoleControl()
                                .closeAllLogFiles();
                    return CMD_PROCESSED_NEWLINE;
                } catch (IOException e) {
                    // The IOException message is reported through Rhino's Context.reportError,
                    // which throws, so it leaves execute as a script error.
                    Context.reportError(e.getMessage());
                }
            } else {
                Context.reportError("Invalid argument count.");
            }
        }
        // Reached when the name is not disableLog, including the suffixed internal form, so that
        // the next command is tried.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getArguments() {
        // CommandHandler uses this argument text in the help key disableLog(file).
        return "file";
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @Override
    public DocNode getHelpDoc() {
        return new DocNode(getCommand(), new Tag[] { new ParameterTag("file",
                "[optional] the log filename, if not provide, than all log files will be disabled.") },
                null, "Disable logging to a file.");
    }
}
