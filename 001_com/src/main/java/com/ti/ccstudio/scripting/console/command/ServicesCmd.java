/*
 * Implements the "services" console command, which prints the names of the scriptable objects held
 * in the command context into the console text control. execute checks the command name and
 * rejects any arguments, then listServices builds one comma-separated line and writes it character
 * by character on the display thread.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.control.StyledTextHelper;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;
import com.ti.common.ui.scripting.console.CTIScriptableObject;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class ServicesCmd extends AbstractCommand
{

    @Override
    public JavaScriptDocParser.DocNode getHelpDoc ()
    {
        return new JavaScriptDocParser.DocNode(getCommand(), new JavaScriptDocParser.Tag[0], null, "List available Script Services.");
    }

    @Override
    public String getCommand ()
    {
        return "services";
    }

    @Override
    public String getArguments ()
    {
        return "";
    }

    @Override
    public int execute (String command, List<String> arguments, CommandContext context)
            throws UnsupportedOperationException
    {
        // Matching ignores case, so "Services" also runs this command; any other name means the
        // wrong handler was asked, and it throws.
        if (command.equalsIgnoreCase(getCommand()))
        {
            if (arguments.size() != 0)
            {
                Context.reportError("Invalid argument count.");
            }
            else
            {
                listServices(context.textCtrl, context.scriptableObjects);
            }
            return CMD_PROCESSED;
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    public void listServices (StyledText ctrl, Set<CTIScriptableObject> scriptableObjs)
    {
        // The prefix also acts as an empty marker: if the loop appends nothing, output still
        // equals it, and the check below detects an empty set.
        String output = "Services: ";

        for (CTIScriptableObject object : scriptableObjs)
        {
            // output scriptable objects
            String name = object.getName();

            // Each name gets a trailing ", " that is cut off after the loop, so objects "a" and
            // "b" give "Services: a, b, " and then "Services: a, b\n"; the order follows the set's
            // iteration order.
            output += name + ", ";
        }
        if (output.equals("Services: "))
            output = "Services: not available.\n";
        else
            output = output.substring(0, output.length() - 2) + "\n";

        // The anonymous Runnable can only capture final locals, hence these copies.
        final String outText = output;
        final StyledText ctrl2 = ctrl;
        final Runnable r = new Runnable()
        {
            public void run ()
            {
                for (int i = 0; i < outText.length(); i++)
                    StyledTextHelper.putChar(ctrl2, outText.charAt(i));
            }
        };
        // syncExec runs the writer on the SWT UI thread and blocks until it finishes, because the
        // StyledText may only be touched from that thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
}
