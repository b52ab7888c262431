/*
 * Implements the loadKeyword console command, which hands a keyword file path to the JLine adapter
 * for auto-completion and stores that path as a preference through the command handler.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.internal.JLineAdapter;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;

import org.mozilla.javascript.Context;

/**
 * Load a text file that contains a list of keyword set by carriage return
 * 
 * 
 */
public class LoadKeywordCmd extends AbstractCommand
{
    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] { new JavaScriptDocParser.ParameterTag(
                        "file", "the keyword file.") //$NON-NLS-1$ //$NON-NLS-2$
                }, null, "Load an auto complete keyword file."); //$NON-NLS-1$
        return doc;
    }

    @Override
    public String getCommand()
    {
        return "loadKeyword";//$NON-NLS-1$
    }

    @Override
    public String getArguments()
    {
        return "file"; //$NON-NLS-1$
    }

    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        if( command.equalsIgnoreCase(getCommand()) || command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) )
        {
            if( arguments.size() != 1 )
                Context.reportError("Invalid argument count.");
            else
            {
                // Double quotes are stripped before both loading and storing, so a quoted path is
                // saved unquoted; the internal name variant behaves the same as the public one.
                this.load(arguments.get(0).replaceAll("\"", ""), context.jLineAdapter);
                context.handler.storePreference(
                        CommandHandler.USER_LOADED_DICTIONARY_PREFERENCE, arguments.get(0).replaceAll("\"", ""));
                return CMD_PROCESSED_NEWLINE;
            }
        }
        throw new UnsupportedOperationException();
    }

    public void load(String path, JLineAdapter jLineAdapter)
    {
        // The adapter receives only the path; this class never opens the file itself.
        jLineAdapter.appendKeywords(path);
    }
}
