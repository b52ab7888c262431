package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * This class represents a scripting console view to get the output as required.
 */
public interface IScriptingConsoleView extends IView {
    
    /* View identifier for the Scripting console view  */
    public final String ID = "com.ti.ccstudio.scripting.console.ConsoleView";
    
    /**
     * Get the control of the console view
     * @return Returns the IText representing this control. 
     */
    public IText getControl() throws ScriptingException;
    
    /**
     * Send a command to the scripting console.
     * @param command Command to be passed.
     */
    public void sendCommand(String command) throws ScriptingException;

}
