/*
 * Handles the "unloadJSFile" console command, which removes a script path from the
 * semicolon-separated list stored in the plugin preference store under
 * USER_LOADED_COMMAND_PREFERENCE. unload rebuilds that list without the matching entries and
 * writes it back only if something was removed; otherwise it reports that the file was not found.
 * Only the stored preference changes here, not any script already running in the console.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mozilla.javascript.Context;

/**
 * Unload loaded user JavaScript(s).
 */
public class UnloadJSFileCmd extends AbstractCommand
{

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc ()
    {
        return new JavaScriptDocParser.DocNode(getCommand(), new JavaScriptDocParser.Tag[] { new JavaScriptDocParser.ParameterTag("path", "the JavaScript file or a directory.") }, null,
                "Unload a JavaScript file or all JavaScript files belong to the directory, the file(s) will be unloaded after the console view restart. This command will fail if the JavaScript(s) wasn't loaded with the optional \"store\" parameter.");
    }

    @Override
    public String getCommand ()
    {
        return "unloadJSFile";
    }

    @Override
    public String getArguments ()
    {
        return "file";
    }

    @Override
    public int execute (String command, List<String> arguments, CommandContext context)
            throws UnsupportedOperationException
    {
        if (command.equalsIgnoreCase(getCommand()))
        {
            // Exactly one argument, the path, is accepted.
            if (arguments.size() == 1)
            {
                unload(arguments.get(0));
                return CMD_PROCESSED_NEWLINE;
            }
            Context.reportError("Invalid argument count.");
        }
        throw new UnsupportedOperationException();
    }

    public void unload (String file)
    {
        boolean removed = false;
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        String paths = store.getString(CommandHandler.USER_LOADED_COMMAND_PREFERENCE);
        // StringTokenizer skips empty tokens, so stray ";;" separators vanish from the rebuilt
        // list.
        StringTokenizer st = new StringTokenizer(paths, ";");
        // The same variable is reused to collect the entries that are kept.
        paths = "";

        while (st.hasMoreElements())
        {
            String path = st.nextToken();
            // Both sides are compared as Eclipse Path objects with quotes stripped, so
            // "\"C:/s/a.js\"" matches C:/s/a.js. Every matching entry is dropped, duplicates
            // included, while kept entries keep their original text with any quotes.
            if (!new Path(removeQuotes(path)).equals(new Path(removeQuotes(file))))
                paths += path + ";";
            else
                removed = true;
        }

        // The store is written only when something matched; the new value ends in ";" unless it is
        // empty because the last entry was removed.
        if (removed)
        {
            store.setValue(CommandHandler.USER_LOADED_COMMAND_PREFERENCE, paths);
        }
        else
        {
            Context.reportError(file + " (The system cannot find the file specified)");
        }
    }

    static String removeQuotes (String path)
    {
        // Every double quote is removed, not just the outer pair: "\"a\"b" becomes ab.
        return path.replaceAll("\"", "");
    }
}
