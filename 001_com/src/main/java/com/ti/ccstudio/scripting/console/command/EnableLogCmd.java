/*
 * Implements the enableLog console command, which turns on file logging of the console streams. It
 * does this by calling logToFile on the console control with a file name, an append flag and a
 * stream mode. The argument count decides how the append flag and mode are filled in; anything not
 * given defaults to append true and mode 0. Parse and logging errors are passed to
 * Context.reportError with the exception's message.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.io.IOException;
import java.util.List;

import org.mozilla.javascript.Context;

/**
 * Start logging to file the stream in the Script Console
 * 
 * 
 */
public class EnableLogCmd extends AbstractCommand
{
    static public String COMMAND = "enableLog";

    @Override
    public String getCommand()
    {
        return "enableLog"; //$NON-NLS-1$
    }

    @Override
    public String getArguments()
    {
        // Comma-separated argument names in the order execute reads them: file first, then append,
        // then mode.
        return "file,append,mode"; //$NON-NLS-1$
    }

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] {
                        new JavaScriptDocParser.ParameterTag("file", //$NON-NLS-1$
                                "the log filename."), //$NON-NLS-1$
                        new JavaScriptDocParser.ParameterTag("append", //$NON-NLS-1$
                                "[optional] append to the existing file, default is true."), //$NON-NLS-1$
                        new JavaScriptDocParser.ParameterTag(
                                "mode", //$NON-NLS-1$
                                "[optional] the selected stream, bitwise: " + //$NON-NLS-1$
                                        "0 - all stream, 2 - input, 4 - output, 8 error") //$NON-NLS-1$
                }, null, "Enable logging to a file."); //$NON-NLS-1$
        return doc;
    }

    @Override
    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        if( command.equalsIgnoreCase(getCommand()) )
        {
            // One to three arguments are accepted; zero or more than three are reported as an
            // error and nothing is logged.
            if( arguments.size() > 3 || arguments.size() <= 0 )
                Context.reportError("Invalid argument count.");
            else
            {
                // With only a file name, logging appends to the file and uses mode 0, which the
                // help text describes as all streams.
                if( arguments.size() == 1 )
                {
                    try
                    {
                        context.textCtrl.getConsoleControl().logToFile(arguments.get(0), true, 0);
                    }
                    catch( IOException e )
                    {
                        Context.reportError(e.getMessage());
                    }
                }
                else if( arguments.size() == 2 )
                {
                    // With two arguments the second may be either the mode or the append flag. An
                    // integer, as in "enableLog log.txt 4", gives logToFile(log.txt, true, 4).
                    // Text such as "enableLog log.txt false" fails integer parsing and gives
                    // logToFile(log.txt, false, 0).
                    String modeArg = arguments.get(1);
                    int mode = 0;
                    boolean append = true;
                    boolean modeFlag = false;
                    boolean appendFlag = false;
                    try
                    {
                        mode = Integer.parseInt(modeArg);
                        modeFlag = true;
                    }
                    catch( Exception e )
                    {
                    }
                    if( !modeFlag )
                    {
                        try
                        {
                            // Boolean.parseBoolean does not throw; it yields true only for "true"
                            // in any letter case, so any other non-integer text turns appending
                            // off.
                            append = Boolean.parseBoolean(modeArg);
                            appendFlag = true;
                        }
                        catch( Exception e )
                        {
                        }
                    }
                    try
                    {
                        if( modeFlag )
                            context.textCtrl.getConsoleControl().logToFile(arguments.get(0), true, mode);
                        else if( appendFlag )
                            context.textCtrl.getConsoleControl().logToFile(arguments.get(0), append, 0);
                        else
                            Context.reportError("Invalid argument type.");
                    }
                    catch( Exception e )
                    {
                        Context.reportError(e.getMessage());
                    }
                }
                else
                {
                    try
                    {
                        // With three arguments the order is fixed as file, append, mode; for
                        // example "enableLog f.txt false 6" overwrites f.txt with mode 6. A
                        // non-integer mode throws NumberFormatException, whose message is
                        // reported.
                        boolean append = Boolean.parseBoolean(arguments.get(1));
                        int mode = Integer.parseInt(arguments.get(2));
                        context.textCtrl.getConsoleControl().logToFile(arguments.get(0), append, mode);
                    }
                    catch( Exception e )
                    {
                        Context.reportError(e.getMessage());
                    }
                }
            }
            // Reached after both the successful and the reported-failure paths; a name other than
            // enableLog instead throws UnsupportedOperationException to decline it.
            return CMD_PROCESSED_NEWLINE;
        }
        else
            throw new UnsupportedOperationException();
    }

}
