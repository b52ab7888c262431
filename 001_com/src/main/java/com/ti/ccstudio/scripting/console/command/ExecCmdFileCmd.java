/*
 * Implements the execCmdFile console command, which replays a text file of console commands by
 * feeding its characters into the console control's input stream as if they were typed. Each line
 * has a leading "js:> " prompt removed and surrounding spaces trimmed, then is queued with a
 * newline. The reader is closed in a finally block, and any open or read error is reported through
 * Context.reportError.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.control.ConsoleControl;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.mozilla.javascript.Context;

/**
 * Load a text file that contains a list of command and execute
 * 
 * 
 */
public class ExecCmdFileCmd extends AbstractCommand
{

    static public String COMMAND = "execCmdFile"; //$NON-NLS-1$

    @Override
    public String getCommand()
    {
        return COMMAND;
    }

    @Override
    public String getArguments()
    {
        return "file"; //$NON-NLS-1$
    }

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] {
                        new JavaScriptDocParser.ParameterTag("file", //$NON-NLS-1$
                                "the command filename.") //$NON-NLS-1$
                }, null,
                "Executes Scripting Console commands recorded in a text file. This command does not support loading of javascript files. Use loadJSFile for javascript files."); //$NON-NLS-1$
        return doc;
    }

    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        if( command.equalsIgnoreCase(getCommand()) )
        {
            if( arguments.size() != 1 )
            {
                Context.reportError("Invalid argument count.");
            }
            else
            {
                BufferedReader reader = null;
                try
                {
                    // One double quote is removed from each end, so a quoted path containing
                    // spaces is opened without its quotes.
                    String path = arguments.get(0);
                    if( path.startsWith("\"") ) //$NON-NLS-1$
                        path = path.substring(1);
                    if( path.endsWith("\"") ) //$NON-NLS-1$
                        path = path.substring(0, path.length() - 1);
                    reader = new BufferedReader(new FileReader(path));
                    final ConsoleControl control = context.textCtrl.getConsoleControl();
                    String line = "";//$NON-NLS-1$
                    // The loop body runs once with the empty initial line before anything is read,
                    // so a lone newline is queued ahead of the file's first line; an empty file
                    // therefore queues only that newline.
                    do
                    {
                        // replaceFirst takes a regular expression, but the prompt text has no
                        // special characters; for example "js:> print(1)  " becomes "print(1)" and
                        // is queued followed by a newline.
                        line = line.replaceFirst("js:> ", "").trim(); //$NON-NLS-1$//$NON-NLS-2$
                        line += "\n"; //$NON-NLS-1$
                        for( char ch : line.toCharArray() )
                        {
                            control.appendCharToInputStream(ch);
                        }
                        // A null from readLine marks end of file and ends the loop after the last
                        // line has been queued.
                        line = reader.readLine();
                    }
                    while( line != null );
                }
                catch( Exception e )
                {
                    Context.reportError(e.getMessage());
                }
                finally
                {
                    if( reader != null )
                    {
                        try
                        {
                            reader.close();
                        }
                        catch( IOException e )
                        {
                        }
                    }
                }
                return CMD_PROCESSED_NEWLINE;
            }
        }
        throw new UnsupportedOperationException();
    }

}
