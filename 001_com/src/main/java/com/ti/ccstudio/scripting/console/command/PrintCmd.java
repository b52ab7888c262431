/*
 * Declares the print console command's name, its single msg argument and its help text, while
 * execute declines every invocation.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;

/**
 * Print a text message and an object
 * 
 * 
 */
public class PrintCmd extends AbstractCommand
{
    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] { new JavaScriptDocParser.ParameterTag(
                        "msg", "the text message or an object.") //$NON-NLS-1$ //$NON-NLS-2$
                }, null, "Print a text message in the console."); //$NON-NLS-1$
        return doc;
    }

    @Override
    public String getCommand()
    {
        return "print";//$NON-NLS-1$
    }

    @Override
    public String getArguments()
    {
        return "msg"; //$NON-NLS-1$
    }

    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        // Every call throws whatever the command name or arguments, so a caller that dispatches
        // print to this object receives the exception.
        throw new UnsupportedOperationException();
    }
}
