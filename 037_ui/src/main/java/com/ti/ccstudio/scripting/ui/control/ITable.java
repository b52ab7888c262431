package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the table interface.
 *
 */
public interface ITable extends IControl, IScrollable
{
    // Set the text for the table cell
    public void setText (int row, int column, String text) throws ScriptingException;

    // Get the text of the table cell
    public String getText (int row, int column) throws ScriptingException;

    // Wait until the table cell contains a certain text
    public void waitUntilCellHasText (int row, int column, String waitForText) throws ScriptingException;

    // Wait until the table is not empty
    public void waitUntilNotEmpty () throws ScriptingException;

    // Get the number of rows of the table
    public int getRowCount () throws ScriptingException;

    // Get the number of columns of the table
    public int getColumnCount () throws ScriptingException;

    // Find a row containing the text in the column starting at 0
    public int findRow (String text, int column) throws ScriptingException;

    // Select the row from the index
    public void selectRow (int index, boolean additionSelect) throws ScriptingException;

    // Select the row from the label
    public void selectRow (String label, boolean additionSelect) throws ScriptingException;

    // Get the table item's label that has the checkbox checked.
    public String getCheckedItemLabel (int column) throws ScriptingException;
    
    // Check or uncheck the table item
    public void setChecked (int row, boolean checked) throws ScriptingException;
    
    // Check or uncheck the table item
    public void setChecked (String label, boolean checked) throws ScriptingException;
    
    // Return whether the table item is checked
    public boolean isChecked (int row) throws ScriptingException;
    
    // Return whether the table item is checked
    public boolean isChecked (String label) throws ScriptingException;

    // Wait until a certain number of rows exists
    public void waitUntilRowCountEquals (int rowCount) throws ScriptingException;

    // Wait until the selected row's cells contains the following texts (the number of array elements in <text>
    // specifies the number of cells that are checked)
    public void waitUntilSelectedCellsHaveText (String[] text) throws ScriptingException;
}
