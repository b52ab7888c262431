package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the scrollable interface.
 *
 */
public interface IScrollable extends IControl
{
    /**
     * Scrolls the control vertical by a given amount of pixel space.
     *
     * @param pixelCount
     *
     * @throws ScriptingException
     */
    public void scrollVertically (int pixelCount) throws ScriptingException;

    /**
     * Scrolls the control horizontal by a given amount of pixel space.
     *
     * @param pixelCount
     *
     * @throws ScriptingException
     */
    public void scrollHorizontally (int pixelCount) throws ScriptingException;
}
