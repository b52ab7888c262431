/*
 * Implements the "setWindowBuffer" console command. With no argument it prints the current window
 * buffer size of the console. With one integer argument it clamps the value to the range 25 to
 * 5000 and applies it. Any other argument count reports an error. Both the query and the update
 * act only when the text control is a ConsoleText, and any other StyledText is silently ignored.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.control.StyledTextHelper;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;

import org.eclipse.swt.custom.ConsoleText;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class SetWindowBufferCmd extends AbstractCommand
{

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc ()
    {
        return new JavaScriptDocParser.DocNode(getCommand(), new JavaScriptDocParser.Tag[] { new JavaScriptDocParser.ParameterTag("line", "[optional] the new buffer size.") }, null,
                "Set the internal window buffer size of the display. Enter the command without the line parmeter to see the current buffer size.");
    }

    @Override
    public String getCommand ()
    {
        return "setWindowBuffer";
    }

    @Override
    public String getArguments ()
    {
        return "line";
    }

    @Override
    public int execute (String command, List<String> arguments, CommandContext context)
            throws UnsupportedOperationException
    {
        if (command.equalsIgnoreCase(getCommand()))
        {
            // Zero arguments means a query, not a reset.
            if (arguments.size() == 0)
            {
                printCurrentBuffer(context.textCtrl);
            }
            else if (arguments.size() == 1)
            {
                try
                {
                    // Non-numeric input throws NumberFormatException, handled below, so nothing is
                    // changed.
                    int line = Integer.parseInt(arguments.get(0));

                    boolean reportMinSizeError = false;
                    boolean reportMaxSizeError = false;

                    // Out-of-range values are clamped rather than rejected: 10 becomes 25, 9000
                    // becomes 5000, and 300 stays 300. The flags defer the warning until after the
                    // size is applied.
                    if (line < 25)
                    {
                        line = 25;
                        reportMinSizeError = true;
                    }

                    if (line > 5000)
                    {
                        line = 5000;
                        reportMaxSizeError = true;
                    }

                    // The clamped size is stored before any warning is reported, so an
                    // out-of-range request still leaves the console at the nearest allowed size.
                    setWindowBuffer(context.textCtrl, line);

                    if (reportMinSizeError)
                        Context.reportError("The provided size is smaller than the minimum size, the new size is set to 25.");

                    if (reportMaxSizeError)
                        Context.reportError("The provided size is larger than the maximum size, the new size is set to 5000.");
                }
                catch (final NumberFormatException e)
                {
                    Context.reportError("NumberFormatException for input " + arguments.get(0) + ".");
                }
            }
            else
            {
                Context.reportError("Invalid argument count.");
            }
            return CMD_PROCESSED_NEWLINE;
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    private void setWindowBuffer (StyledText ctrl, int line)
    {
        // Only ConsoleText has a window buffer size, so other controls are left unchanged without
        // any message.
        if (ctrl instanceof ConsoleText)
        {
            ((ConsoleText) ctrl).setWindowBufferSize(line);
            ((ConsoleText) ctrl).updateInternalBuffer();
        }
    }

    private void printCurrentBuffer (StyledText ctrl)
    {
        if (ctrl instanceof ConsoleText)
        {
            // The size is read on the calling thread; only the text output below is moved to the
            // UI thread.
            final int windowBufferSize = ((ConsoleText) ctrl).getWindowBufferSize();

            final StyledText ctrl2 = ctrl;
            final String outputMsg = "Current window buffer size: " + windowBufferSize;
            final Runnable r = new Runnable()
            {
                public void run ()
                {
                    for (int i = 0; i < outputMsg.length(); i++)
                        StyledTextHelper.putChar(ctrl2, outputMsg.charAt(i));
                }
            };
            // syncExec writes on the SWT UI thread and waits, so the message is shown before
            // execute returns.
            PlatformUI.getWorkbench().getDisplay().syncExec(r);
        }
    }
}
