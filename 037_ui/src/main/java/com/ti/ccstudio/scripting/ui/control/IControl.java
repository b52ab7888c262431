/*
 * Declares the base operations that every control wrapper in this package inherits: reading text
 * and enabled state, waiting, and sending SWT events or key presses.
 */
package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;

import org.eclipse.swt.widgets.Event;

/**
 * The definition of the control interface.
 *
 */
public interface IControl
{
    public String getText () throws ScriptingException;

    public boolean isEnabled () throws ScriptingException;

    public IMenuAction getContextMenuAction (String menuAction) throws ScriptingException;

    public void dumpContentToFile (String filename) throws ScriptingException;

    public void waitUntilEnabled (boolean waitUntilEnabled) throws ScriptingException;

    public void executeTraverseCommand () throws ScriptingException;

    public void sendKeyDownEvent (int keyCode, char keyCharacter) throws ScriptingException;

    public void sendEvent (Event event) throws ScriptingException;

    /**
     * The parent comes back as IComposite, so a script can move up a level and then search its
     * siblings with the findControl methods.
     */
    public IComposite getParent () throws ScriptingException;
}
