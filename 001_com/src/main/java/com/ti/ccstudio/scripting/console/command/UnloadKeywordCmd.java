/*
 * Handles the "unloadKeyword" console command, which removes an auto-complete keyword file from
 * the semicolon-separated list in the plugin preference store under
 * USER_LOADED_DICTIONARY_PREFERENCE. It uses the same rebuild-and-write-back pattern as
 * unloadJSFile, but it matches entries as plain strings. It also answers to its name with
 * INTERNAL_COMMAND_SUFFIX appended.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mozilla.javascript.Context;

/**
 * Unload a loaded auto complete keyword file.
 */
public class UnloadKeywordCmd extends AbstractCommand
{

	@Override
	public JavaScriptDocParser.DocNode getHelpDoc()
	{
		return new JavaScriptDocParser.DocNode(getCommand(),
				new JavaScriptDocParser.Tag[]
				{ new JavaScriptDocParser.ParameterTag("file", "the keyword file.") },
				null, "Unload an auto complete keyword file, the file will be unloaded after the console view restart.");
	}

    @Override
    public String getCommand ()
    {
        return "unloadKeyword";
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
        // The suffixed internal name runs exactly the same logic as the plain name.
        if (command.equalsIgnoreCase(getCommand()) || command.equalsIgnoreCase(getCommand()+INTERNAL_COMMAND_SUFFIX))
        {
            if (arguments.size() == 1)
            {
                unload(arguments.get(0));
                return CMD_PROCESSED_NEWLINE;
            }
            Context.reportError("Invalid argument count.");
        }
        throw new UnsupportedOperationException();
    }

    private void unload(String file)
    {
        boolean removed = false;
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        String paths = store.getString(CommandHandler.USER_LOADED_DICTIONARY_PREFERENCE);
        // StringTokenizer skips empty tokens, so empty segments are dropped from the rebuilt
        // value.
        StringTokenizer st = new StringTokenizer(paths, ";");
        paths = "";

        while (st.hasMoreElements())
        {
        	String path = st.nextToken();
			// Matching is a case-insensitive string compare with no quote stripping or path
			// normalisation, so "\"k.txt\"" does not match k.txt and "./k.txt" does not match
			// k.txt. Every equal entry is removed.
			if (!path.equalsIgnoreCase(file))
			{
	            paths += path + ";";
			}
			else
			{
				removed = true;
			}
        }

        // The preference is rewritten only if at least one entry matched, so an unknown file
        // leaves the stored list untouched.
        if (removed)
        {
            store.setValue(CommandHandler.USER_LOADED_DICTIONARY_PREFERENCE, paths);
        }
        else
        {
        	Context.reportError(file + " (The system cannot find the file specified)");
        }
    }
}
