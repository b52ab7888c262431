package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the combo interface.
 *
 */
public interface ICombo extends IControl
{
    /**
     * Get the contents of the combo items.
     *
     * @throws ScriptingException
     */
    public String[] getItemList () throws ScriptingException;

    /**
     * Select an item from the combo.
     *
     * @param item The item to be selected.
     *
     * @throws ScriptingException
     */
    public void selectItem (String item) throws ScriptingException;

    /**
     * Set the text for the combo.
     *
     * @param text The text to be set.
     *
     * @throws ScriptingException
     */
    public void setText (String text) throws ScriptingException;

    /**
     * Check the combo's read-only attribute.
     *
     * @return true: if the combo is read-only.
     *         false: otherwise.
     *
     * @throws ScriptingException
     */
    public boolean isReadOnly () throws ScriptingException;
}
