/*
 * Implements the clearHistory console command, which empties the JLineAdapter's command history.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.Tag;

import java.util.List;

public class ClearHistoryCmd extends AbstractCommand {

    @Override
    public DocNode getHelpDoc() {
        return new DocNode(getCommand(), new Tag[0], null,
                "Clear the command history.");
    }

    @Override
    public String getCommand() {
        return "clearHistory";
    }

    @Override
    public String getArguments() {
        return "";
    }

    @Override
    public int execute(String command, List<String> arguments, CommandContext c)
            throws UnsupportedOperationException {
        // Only the exact name matches, ignoring case. Any arguments are ignored, and the suffixed
        // internal form is declined.
        if (command.equalsIgnoreCase(getCommand())) {
            c.jLineAdapter.clearHistory();
            // Returns CMD_PROCESSED_NEWLINE, unlike cls, which returns CMD_PROCESSED.
            return CMD_PROCESSED_NEWLINE;
        }
        throw new UnsupportedOperationException();
    }

}
