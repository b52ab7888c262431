package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/*
 * Condition based on a control.
 */
interface IControlCondition
{
    /**
     * Checks the condition, runs on UI thread.
     * 
     * @param parameters Extra parameter(s).
     * @return true if condition is met.
     * @throws ScriptingException If fail.
     */
    public boolean check(Object[] parameters) throws ScriptingException;
}
