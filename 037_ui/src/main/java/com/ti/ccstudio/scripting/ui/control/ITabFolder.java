package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the tab folder interface.
 *
 */
public interface ITabFolder extends IControl
{
    /**
     * Get the text of the active tab.
     *
     * @throws ScriptingException
     */
    public String getActiveTabText () throws ScriptingException;

    /**
     * Activate the tab with the specified text.
     *
     * @param text The text of the tab that need to be activated.
     *
     * @throws ScriptingException
     */
    public void activateTab (String text) throws ScriptingException;

    /**
     * Activates the tab to the right of the current active tab.
     *
     * @throws ScriptingException
     */
    public void activateNextTab () throws ScriptingException;

    /**
     * Activates the tab to the left of the current active tab.
     *
     * @throws ScriptingException
     */
    public void activatePreviousTab () throws ScriptingException;
}
