package com.ti.ccstudio.scripting.ui.control;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * The definition of the tree control interface.
 *
 */
public interface ITree extends IComposite, IScrollable
{
    /************************** Static Data *******************************/
    public final int singleClick = 3;

    /**
     * Interface fields are implicitly public, static and final, so singleClick (3) and
     * doubleClicks (8) are shared constants. Use the names rather than the literal numbers,
     * because the values are not the click counts 1 and 2.
     */
    public final int doubleClicks = 8;

    /************************** External Interface ************************/
    /**
     * getSelectedNodesText
     *
     * Get the text from the selected nodes.
     *
     * @return A String array containing the text from the selected node.
     *
     * @throws ScriptingException
     */
    public String[] getSelectedNodesText () throws ScriptingException;

    /**
     * getSelectedNodesPath
     *
     * Get the path from the selected nodes.
     *
     * @return A String array containing the path of the selected nodes.
     *
     * @throws ScriptingException
     */
    public String[] getSelectedNodesPath () throws ScriptingException;

    /**
     * getSelectedNodesText
     *
     * Get the text from the selected nodes.
     *
     * @param column The column from which to get the text from the selected nodes.
     *
     * @return A String array containing the text from the selected nodes in the column.
     *
     * @throws ScriptingException
     */
    public String[] getSelectedNodesText (int column) throws ScriptingException;

    /**
     * getFirstSelectedNodeText
     *
     * Get the text of the first selected nodes.
     *
     * @param column The column from which to get the text from the selected node.
     *
     * @return A String containing text from the selected node.
     *
     * @throws ScriptingException
     */
    public String getFirstSelectedNodeText (int column) throws ScriptingException;

    /**
     * getFirstNodeText
     *
     * Get the text in the first node whose path contains the specified path.
     *
     * @param nodePath The path to the node we are looking for text for.
     * @param column
     *
     * @return The text of the first node whose path contains nodePath
     *
     * @throws ScriptingException
     */
    public String getFirstNodeText (String nodePath, int column) throws ScriptingException;

    /**
     * getNodeText
     *
     * Get the text from the node.
     *
     * @param row The row from which to get the text from the node.
     * @param column The column from which to get the text from the node.
     *
     * @return A String containing text from the node.
     *
     * @throws ScriptingException
     */
    public String getNodeText (int row, int column) throws ScriptingException;

    /**
     * selectNode (By row index)
     *
     * Select the node from its row.
     *
     * @param row The row from which to select the node.
     * @param addSelection
     *
     * @throws ScriptingException
     */
    public void selectNode (int row, boolean addSelection) throws ScriptingException;

    /**
     * selectNode
     *
     * Select the node.
     *
     * @param path The path of the node need to be selected.
     * @param addSelection The flag to indicate if select the node in an additional selected mode.
     *
     * @throws ScriptingException
     */
    public void selectNode (String path, boolean addSelection) throws ScriptingException;

    /**
     * selectNode (With revealing the node)
     *
     * Select the node.
     *
     * @param path The path of the node need to be selected.
     * @param addSelection The flag to indicate if select the node in an additional selected mode.
     * @param doReveal Flag to indicate if the node should be revealed after selecting it.
     *
     * @throws ScriptingException
     */
    public void selectNode (String path, boolean addSelection, boolean doReveal) throws ScriptingException;

    /**
     * selectNodeByName
     *
     * Select the node.
     *
     * @param name The name label for the node.
     * @param addSelection The flag to indicate if select the node in an additional selected mode.
     * @param doReveal Flag to indicate if the node should be revealed after selecting it.
     *
     * @throws ScriptingException
     */
    public void selectNodeByName (String name, boolean addSelection, boolean doReveal) throws ScriptingException;

    /**
     * selectAllRootNodes
     *
     * Select all root nodes.
     *
     * @throws ScriptingException
     */
    public void selectAllRootNodes () throws ScriptingException;

    /**
     * getRootNodesCount
     *
     * Get the number of root nodes.
     *
     * @return int number of root nodes.
     *
     * @throws ScriptingException
     */
    public int getRootNodesCount () throws ScriptingException;

    /**
     * setNodeText (By row)
     *
     * Set the text for the node from its row.
     *
     * @param row The row of the text from which we need to set the node's new text.
     * @param column The column of the text from which we need to set the node's new text.
     * @param text The text need to be set to the node.
     *
     * @throws ScriptingException
     */
    public void setNodeText (int row, int column, String text) throws ScriptingException;

    /**
     * setNodeText
     *
     * Set the text for the node from its path.
     *
     * @param path The path of the node from which we need to set its new text.
     * @param column The column of the node from which we need to set its new text.
     * @param text The text need to be set to the node.
     *
     * @throws ScriptingException
     */
    public void setNodeText (String path, int column, String text) throws ScriptingException;

    /**
     * setNodeText
     *
     * Set the text for the node with a flag indicates if add "\n" the text end.
     *
     * @param path The path of the node we're setting text for.
     * @param column The tree column to set text for.
     * @param text The new text to set the node's value to.
     * @param addNewlineAtEnd boolean indicating whether a '\n' should be
     *        added at the end of the text.
     *
     * @throws ScriptingException
     */
    public void setNodeText (String path, int column, String text, boolean addNewlineAtEnd) throws ScriptingException;

    /**
     * expandNode (By row)
     *
     * Expand/collapse the node.
     *
     * @param row The row of the node need to be expanded/collapsed.
     * @param doExpand The flag to indicate if expand or collapse the node.
     *
     * @throws ScriptingException
     */
    public void expandNode (int row, boolean doExpand) throws ScriptingException;

    /**
     * expandNode
     *
     * Expand/collapse the node.
     *
     * @param path The path of the node need to be expanded/collapsed.
     * @param doExpand The flag to indicate if expand or collapse the node.
     *
     * @throws ScriptingException
     */
    public void expandNode (String path, boolean doExpand) throws ScriptingException;

    /**
     * expandAll
     *
     * Expand/collapse the entire tree recursively.
     *
     * @param doExpand The flag to indicate if expand or collapse the tree.
     *
     * @throws ScriptingException
     */
    public void expandAll (boolean doExpand) throws ScriptingException;

    /**
     * expandToLevel
     *
     * Expands tree to a specified level.
     *
     * @param level requested level to expand to.
     *
     * @throws ScriptingException
     */
    public void expandToLevel (int level) throws ScriptingException;

    /**
     * waitUntilNodeHasText (For the column start at 0)
     *
     * Wait until the node has the text in the column start at 0.
     *
     * @param row The row from which we are waiting until the node has text at.
     * @param column The column we are waiting on at the row.
     * @param text The text we are waiting for the node to have.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeHasText (int row, int column, String text) throws ScriptingException;

    /**
     * waitUntilNodeHasText
     *
     * Wait until the node has the text.
     *
     * @param path The path of the node.
     * @param column The column of the text for node.
     * @param text The text of the node we are waiting for.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeHasText (String path, int column, String text) throws ScriptingException;

    /**
     * waitUntilNodeHasText (For any of the texts)
     *
     * Wait until the node has one of the texts in its same column.
     *
     * @param paths The paths of the nodes.
     * @param column of nodes from which we need to wait for one of the texts to appear in.
     * @param text to check against that the node is looking for.
     *
     * @return String containing the path of the node that contains the text.
     *
     * @throws ScriptingException
     */
    public String waitUntilNodeHasText (String[] paths, int column, String[] text) throws ScriptingException;

    /**
     * waitUntilSelectedNodeHasText
     *
     * Wait until the selected node has the text.
     *
     * @param column The column from which we are waiting for the selected node to have the text at.
     * @param waitForText The text we are waiting for the selected node to have.
     *
     * @throws ScriptingException
     */
    public void waitUntilSelectedNodeHasText (int column, String waitForText) throws ScriptingException;

    /**
     * waitUntilAllSelectedNodesHaveText
     *
     * Wait until all the selected nodes have the text in the column.
     *
     * @param text The text to check for in the selected nodes.
     * @param column The column from which we are waiting for the selected node to have the text at.
     *
     * @throws ScriptingException
     */
    public void waitUntilAllSelectedNodesHaveText (String text, int column) throws ScriptingException;

    /**
     * waitUntilRootNodeCountEquals
     *
     * Wait until the root node count equals.
     *
     * @param count The number of root nodes.
     *
     * @throws ScriptingException
     */
    public void waitUntilRootNodeCountEquals (int count) throws ScriptingException;

    /**
     * waitUntilNodeCountEquals
     *
     * Wait until the node's count equals.
     *
     * @param path The path to the node.
     * @param count The number of nodes.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeCountEquals (String path, int count) throws ScriptingException;

    /**
     * waitUntilEmpty
     *
     * Wait until the tree is empty.
     *
     * @throws ScriptingException
     */
    public void waitUntilEmpty () throws ScriptingException;

    /**
     * waitUntilNotEmpty
     *
     * Wait until the tree not empty.
     *
     * @throws ScriptingException
     */
    public void waitUntilNotEmpty () throws ScriptingException;

    /**
     * revealNode (By row)
     *
     * Reveal the node.
     *
     * @param row The row of the node need to be reveal.
     *
     * @throws ScriptingException
     */
    public void revealNode (int row) throws ScriptingException;

    /**
     * revealNode
     *
     * Reveal the node.
     *
     * @param path The path of the node need to be reveal.
     *
     * @throws ScriptingException
     */
    public void revealNode (String path) throws ScriptingException;

    /**
     * getVisibleNodesCount
     *
     * Get the number of visible nodes in the tree.
     *
     * @return int The number of visible nodes.
     *
     * @throws ScriptingException
     */
    public int getVisibleNodesCount () throws ScriptingException;

    /**
     * getNodesCount
     *
     * Get the number of nodes under a specific node path.
     *
     * @param path The path of the node whose children are counted.
     *
     * @return int The number of nodes under the specified node.
     *
     * @throws ScriptingException
     */
    public int getNodesCount (String path) throws ScriptingException;

    /**
     * isChecked
     *
     * Return if the node has the check state.
     *
     * @param path The path of the node need to be checked.
     *
     * @return boolean that represents if the node has the check state.
     *
     * @throws ScriptingException
     */
    public boolean isChecked (String path) throws ScriptingException;

    /**
     * setChecked
     *
     * set if the node has the check state.
     *
     * @param path The path of the node need to be checked.
     * @param value represents if the node needs to have the check state.
     *
     * @throws ScriptingException
     */
    public void setChecked (String path, boolean value) throws ScriptingException;

    /**
     * waitUntilChecked
     *
     * Waits until the node's checked state equals the specified value.
     *
     * @param path The path of the node need to be checked.
     * @param value represents if the node needs to have the check state.
     *
     * @throws ScriptingException
     */
    public void waitUntilChecked (String path, boolean value) throws ScriptingException;

    /**
     * isNodeExist
     *
     * Checks the node is exist.
     *
     * @param path The path of the node need to be checked.
     *
     * @return boolean value indicating whether the node exists.
     *
     * @throws ScriptingException
     */
    public boolean isNodeExist (String path) throws ScriptingException;

    /**
     * doesNodeExist
     *
     * Checks whether the node exists and optionally whether the label of the
     * node matches exactly.  See behavior of startsWith().
     *
     * @param path The path of the node need to be checked.
     * @param exact Whether or not the text of the node needs to match exactly.
     *
     * @return boolean value indicating whether the node exists.
     *
     * @throws ScriptingException
     */
    public boolean doesNodeExist (String path, boolean exact) throws ScriptingException;

    /**
     * isNodeSelected
     *
     * Checks whether the node is currently selected.
     *
     * @param path The path of the node to query for selection state.
     *
     * @return true if the specified node is selected.
     *
     * @throws ScriptingException
     */
    public boolean isNodeSelected(String path) throws ScriptingException;

    /**
     * waitUntilNodeSelected
     *
     * Waits until the node is selected if not it throws an exception.
     *
     * @param path The path of the node need to be selected.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeSelected(String path) throws ScriptingException;

    /**
     * waitUntilNodeSelected
     *
     * Waits for a prioritized list of nodes to be selected and throws an exception if none of
     * the nodes in the list are selected.
     *
     * @param path The paths of the node need to be selected.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeSelected(String[] path) throws ScriptingException;

    /**
     * waitUntilNodeExpanded
     *
     * Waits until the node is expanded.
     *
     * @param path The path of the node need to be checked.
     *
     * @throws ScriptingException
     */
    public void waitUntilNodeExpanded(String path) throws ScriptingException;

    /**
     * getColumnHeaderText
     *
     * Gets the text of the header of the specified column.
     *
     * @param column The column for which to get the header text.
     *
     * @return The text contained within the header of the specified column.
     *
     * @throws ScriptingException
     */
    public String getColumnHeaderText(int column) throws ScriptingException;

    /**
     * activateCellEditor
     *
     * Activate the cell editor at the specified node, row, column.
     *
     * @param row The row of the node to be activated.
     * @param column The column of the node to be activated.
     * @param path The path of the node to be activated.
     *
     * @return IControl object referencing the created cell editor.
     *
     * @throws ScriptingException
     */
    public IControl activateCellEditor(String path, int row, int column) throws ScriptingException;


    /**
     * Will return true if the node itself is expanded
     * regardless if the children are also expanded or not.
     *
     * @param path
     *
     * @throws ScriptingException
     */
    public boolean isNodeExpanded(String path) throws ScriptingException;

    /**
     * Returns the text of the root nodes.
     *
     * @return String array containing text from all of the root nodes.
     *
     * @throws ScriptingException
     */
    public String[] getRootNodesText() throws ScriptingException;

    /**
     * Waits until a node has the specified node at specified
     * row and column.
     *
     * @param fullPath The full path to the child node for the text
     * @param row The row under the child node that should have text
     * @param text
     * @param column
     *
     * @throws ScriptingException
     */
    public void waitUntilChildNodeHasText(String fullPath, int row, String text,
                                          int column) throws ScriptingException;

    /**
     * getIndexOfLastSegment
     *
     * Return the index of the last segment in the path used to get
     * the text of the node.
     *
     * @param path The path of the node to inspect.
     *
     * @return integer index path used to get the text of the node.
     *
     * @throws ScriptingException
     */
    public int getIndexOfLastSegment(String path) throws ScriptingException;

    /**
     * isCheckboxPropertyDescriptor
     *
     * Return whether the property is an instance of <CODE>
     * CheckboxPropertyDescriptor</CODE>.
     *
     * @param path The path of the node to inspect.
     * @param column The column of the node to inspect.
     * @param properties Array of properties to inspect.
     *
     * @return boolean that represents whether the property is an instance of <CODE> CheckboxPropertyDescriptor</CODE>
     *
     * @throws ScriptingException
     */
    public boolean isCheckboxPropertyDescriptor(String path, int column, String[] properties)  throws ScriptingException;

    /**
     * getSelectedRows
     *
     * Get the rows of selected nodes.
     *
     * @return A Integer array containing the rows of selected nodes.
     *
     * @throws ScriptingException
     */
    public Integer[] getSelectedRows() throws ScriptingException;
}
