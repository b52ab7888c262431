package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;

/**
 * The definition of the tool bar's interface.
 *
 */
public interface IToolBar extends IControl
{
    /**
     * Get the tool bar action with the specified ID.
     *
     * @param id The ID of the tool bar action we would like to access.
     *
     * @throws ScriptingException
     */
    public IToolbarAction getToolbarAction (String id) throws ScriptingException;
}
