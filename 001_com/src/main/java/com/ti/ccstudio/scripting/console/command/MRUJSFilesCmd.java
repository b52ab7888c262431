/*
 * Implements the listJSFiles console command, which prints the most-recently-used JavaScript file
 * list kept by LoadJSFileCmd into the console. Each path goes on its own tab-indented line, and a
 * blank line follows the list.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.control.StyledTextHelper;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Dump a list of most recently loaded JavaScript files.
 * 
 * 
 */
public class MRUJSFilesCmd extends AbstractCommand
{

    static public String COMMAND = "listJSFiles"; //$NON-NLS-1$

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] {}, null,
                "List most recently loaded JavaScript file."); //$NON-NLS-1$
        return doc;
    }

    @Override
    public String getCommand()
    {
        return COMMAND;
    }

    @Override
    public String getArguments()
    {
        return ""; //$NON-NLS-1$
    }

    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        if( command.equalsIgnoreCase(getCommand()) || command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) )
        {
            // For a list [c:\a.js, c:\b.js] the output is a tab, c:\a.js, newline, tab, c:\b.js,
            // newline and a final newline; an empty list prints just the final newline.
            if( arguments.size() == 0 )
            {
                List<String> mru = LoadJSFileCmd.getMRU();
                for( int i = 0; i < mru.size(); i++ )
                {
                    print(context.textCtrl, context.scriptContext, context.scriptable, "\t" + mru.get(i) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                print(context.textCtrl, context.scriptContext, context.scriptable, "\n"); //$NON-NLS-1$
            }
            else
                Context.reportError("Invalid argument count.");

            // Returns CMD_PROCESSED, not CMD_PROCESSED_NEWLINE, on both the listing path and the
            // wrong-argument-count path.
            return CMD_PROCESSED;
        }
        else
            throw new UnsupportedOperationException();
    }

    private void print(final StyledText ctrl, Context context, ScriptableObject scriptableObj,
            final String msg)
    {
        // The message is written one character at a time through StyledTextHelper.putChar inside
        // syncExec. The widget is touched only on the display thread, and print returns once the
        // text is written.
        Runnable r = new Runnable()
        {
            public void run()
            {
                for( int i = 0; i < msg.length(); i++ )
                {
                    StyledTextHelper.putChar(ctrl, msg.charAt(i));
                }
            }

        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
}
