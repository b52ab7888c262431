package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.rhino.SafeRunnable;
import com.ti.ccstudio.system.hotmenu.MenuCommand;
import com.ti.ccstudio.system.hotmenu.SystemHotMenuPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class is used to manage a Script menu command action
 * 
 */
public class ScriptCommandAction extends MenuCommandAction {
    
    /**
     * Constructor
     * 
     * @param item
     */
    public ScriptCommandAction(MenuCommand item) {
        super(item);
    }

    /**
     * Handler method for the user defined command
     * 
     */
    @Override
    public void run() {
        // Runs through the Rhino plugin's runner; exceptions from the script are logged, not
        // propagated.
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                try {
                    // The returned value is always an empty string, so this result carries no
                    // script output.
                    result = handleRhinoCommand(menuItem.getCommand());
                } catch (Exception e) {
                    Status status =
                        new Status(IStatus.ERROR, "org.eclipse.core.runtime", 0, menuItem.getCommand()
                            + " cannot be completed. " + e.getMessage(), null);
                    SystemHotMenuPlugin.log(status);
                }
            }
        };

        RhinoPlugin.execute(r);
    }

    /**
     * This method is used by the Command handler to handle the execution of Rhino commands
     * 
     * @param command Command to execute
     * @throws EvaluatorException
     */
    private String handleRhinoCommand(String command) throws EvaluatorException {
        Context fScriptingContext = RhinoPlugin.getScriptingContext();
        ScriptableObject fScriptableScope = RhinoPlugin.getScriptableScope();
        Object result =
            fScriptingContext.evaluateString(fScriptableScope, command, "Scripting Console", 0, null);
        String consoleOutput = Context.toString(result);

        // If the result text starts with "function " plus the command, the command named a
        // function without calling it, and this is treated as an evaluation error.
        if ((consoleOutput != null) && consoleOutput.trim().startsWith("function " + command)) {
            // The exception has a null message, so the logged status ends in "null".
            throw new EvaluatorException(null);
        }

        return "";
    }

}
