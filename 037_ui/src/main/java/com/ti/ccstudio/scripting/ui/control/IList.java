package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the list interface.
 *
 */
public interface IList extends IControl
{
    /**
     * Select an item from the items of the list.
     * 
     * @param item The item that is to be selected.
     * 
     * @throws ScriptingException 
     */
    public void selectItem (String item) throws ScriptingException;

    /**
     * Get the selected items from the list.
     * 
     * @return a String array containing all of the selected items.
     * 
     * @throws ScriptingException 
     */
    public String[] getSelection() throws ScriptingException;
}
