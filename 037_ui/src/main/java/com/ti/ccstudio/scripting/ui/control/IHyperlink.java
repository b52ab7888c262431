package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the hyperlink interface.
 *
 */
public interface IHyperlink extends IControl
{
    /**
     * Click the hyperlink.
     *
     * @throws ScriptingException
     */
    public void click () throws ScriptingException;
}
