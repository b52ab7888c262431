package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the button interface.
 *
 */
public interface IButton extends IControl
{
    /**
     * Click the button.
     *
     * @throws ScriptingException
     */
    public void click() throws ScriptingException;

    /**
     * Return whether the button is checked or not.
     *
     * @throws ScriptingException
     */
    public boolean isChecked() throws ScriptingException;

    /**
     * Check or uncheck the button.
     *
     * @param check The check state for the button.
     *
     * @throws ScriptingException
     */
    public void setChecked(boolean check) throws ScriptingException;
}
