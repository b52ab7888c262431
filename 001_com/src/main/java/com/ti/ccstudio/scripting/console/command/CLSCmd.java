/*
 * Implements the cls console command, which empties the console text widget on the display thread.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.Tag;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class CLSCmd extends AbstractCommand {
    /**
     * ClearConsoleAction types this same text into the console input.
     */
    public static String COMMAND = "cls";

    @Override
    public DocNode getHelpDoc() {
        return new DocNode(getCommand(), new Tag[0], null,
                "Clear the screen.");
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @Override
    public String getArguments() {
        return "";
    }

    @Override
    public int execute(String command, List<String> arguments, CommandContext c)
            throws UnsupportedOperationException {
        // Accepts the plain name and the internal-suffixed form, ignoring case, so cls, CLS and
        // cls_InternalCmd all match.
        if (command.equalsIgnoreCase(getCommand())
                || command.equalsIgnoreCase(getCommand()
                        + AbstractCommand.INTERNAL_COMMAND_SUFFIX)) {
            if (arguments.size() == 0) {
                cls(c.textCtrl);
            } else {
                // Rhino's Context.reportError throws, so with any arguments the error leaves
                // execute and CMD_PROCESSED is not returned.
                Context.reportError("Invalid argument count.");
            }
            return CMD_PROCESSED;
        }
        throw new UnsupportedOperationException();
    }

    private void cls(final StyledText ctrl) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Replacing the range 0 to getCharCount() with an empty string removes all text,
                // and redraw stays off until the caret is back at 0.
                ctrl.setRedraw(false);
                int length = ctrl.getCharCount();
                ctrl.replaceTextRange(0, length, "");
                ctrl.setCaretOffset(0);
                ctrl.setRedraw(true);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
}
