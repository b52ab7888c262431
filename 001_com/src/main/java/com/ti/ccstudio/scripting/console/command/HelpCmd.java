/*
 * Implements the help console command, which looks up documentation nodes in the help map carried
 * by the command context and writes formatted text to the console's styled text. execute decides
 * which symbol to look up, and getHelpString builds the text from every map key matching that
 * symbol. showHelpString then appends the result on the workbench display thread.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;

/**
 * Print the help information
 * 
 * 
 */
public class HelpCmd extends AbstractCommand
{
    @Override
    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(getCommand(), new JavaScriptDocParser.Tag[0],
                null, "Provide help topic for a command, e.g. help <command>. Type help and press the TAB key to "
                        + "see the available commands or enter the <command> /?."); //$NON-NLS-1$
        return doc;
    }

    @Override
    public String getCommand()
    {
        return "help";//$NON-NLS-1$
    }

    @Override
    public String getArguments()
    {
        return ""; //$NON-NLS-1$
    }

    @Override
    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        if( command.equalsIgnoreCase(getCommand()) )
        {
            // "help <name>" shows the topic for that name; "help" alone or with two or more
            // arguments shows help's own entry.
            if( arguments.size() != 1 )
                showHelpString("help", context.helpDoc, context.textCtrl); //$NON-NLS-1$
            else
                showHelpString(arguments.get(0), context.helpDoc, context.textCtrl);
            return CMD_PROCESSED_NEWLINE;
        }
        /* <command> /? */
        else if( arguments.size() == 1 && arguments.get(0).equals("/?") ) //$NON-NLS-1$
        {
            showHelpString(command, context.helpDoc, context.textCtrl);
            return CMD_PROCESSED_NEWLINE;
        }
        /* help input or help output */
        else if( command.startsWith(getCommand()) )
        {
            showHelpString("help", context.helpDoc, context.textCtrl); //$NON-NLS-1$
            return CMD_PROCESSED_NEWLINE;
        }
        else
            throw new UnsupportedOperationException();
    }

    private void showHelpString(final String symbol, final HashMap<String, JavaScriptDocParser.DocNode> helpDocument,
            final StyledText ctrl)
    {

        final String helpString = getHelpString(symbol, helpDocument);
        Runnable r = new Runnable()
        {
            public void run()
            {
                ctrl.append(helpString);
                ctrl.setCaretOffset(ctrl.getCharCount());
            }
        };
        // syncExec runs the append on the display thread and blocks until it finishes, because an
        // SWT widget may only be changed from that thread. Moving the caret to the character count
        // keeps it at the end of the new text.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

    }

    private String getHelpString(String symbol, HashMap<String, JavaScriptDocParser.DocNode> helpDocument)
    {
        ArrayList<String> helpKeys = new ArrayList<String>();
        /* 
         * retrieving matching help docs
         */
        Iterator<String> keyIterator = helpDocument.keySet().iterator();
        while( keyIterator.hasNext() )
        {
            String helpKey = keyIterator.next();
            // The symbol is used as a regular expression and must match the whole key, either
            // alone or followed by a parenthesised argument list; "print" matches both "print" and
            // "print(msg)" but not "printf".
            if( helpKey.matches(symbol + "\\(" + ".*" + "\\)") || helpKey.matches(symbol) ) //$NON-NLS-1$//$NON-NLS-2$
            {
                helpKeys.add(helpKey);
            }
        }
        String helpDoc = ""; //$NON-NLS-1$
        // Keys come from HashMap iteration, so several matches appear in no fixed order. Each
        // match yields a Description line and a Syntax line, an Arguments block only when tags
        // exist, and a Returns line only for a non-empty return value.
        for( int i = 0; i < helpKeys.size(); i++ )
        {
            String key = helpKeys.get(i);
            JavaScriptDocParser.DocNode node = helpDocument.get(key);
            helpDoc += "\nDescription: "; //$NON-NLS-1$
            helpDoc += node.getDescription() + "\n"; //$NON-NLS-1$
            helpDoc += "Syntax: " + key + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            JavaScriptDocParser.Tag[] arguments = node.getArguments();
            for( int j = 0; j < arguments.length; j++ )
            {
                if( j == 0 )
                    helpDoc += "Arguments: \n"; //$NON-NLS-1$
                String argName = arguments[j].getName();
                String argDesc = arguments[j].getValue();
                helpDoc += "  " + argName + " - " + argDesc + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            String returnValue = node.getReturnValue();
            if( returnValue != null && returnValue.length() > 0 )
                helpDoc += "Returns: " + returnValue + "\n"; //$NON-NLS-1$ //$NON-NLS-2$

        }
        // No matching key leaves the text empty, which is replaced by a not-found message naming
        // the symbol.
        if( helpDoc.length() == 0 )
            helpDoc = "Unable to find help topic for the command '" + symbol + "'."; //$NON-NLS-1$  //$NON-NLS-2$
        return helpDoc;
    }
}
